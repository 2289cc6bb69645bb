/*
 * Lets the user pick product categories for a shop and returns the picks to the caller. goActivity
 * passes the shop id and any earlier selection as extras, and initLayout reads them before the
 * layout id is returned. initView hands the earlier selection to the adapter, and initData fetches
 * the shop's tag tree. setData flattens that tree into one list in which each first-level row is
 * followed by its second-level rows. The confirm button turns the adapter's selection map into the
 * "shopClassify" result extra.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.SelectClassifyAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 选择商品分类
 */
public class SelectShopClassifyActivity extends BaseActivity<SelectShopClassifyActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private SelectClassifyAdapter selectClassifyAdapter;
    private String shopId;
    private List<Classify> selectList;

    /**
     * The caller gets the picked categories back in onActivityResult under the given request code,
     * read from the "shopClassify" extra.
     */
    public static void goActivity(Activity activity, int request, String shopId, ArrayList<Classify> select) {
        Intent intent = new Intent(activity, SelectShopClassifyActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("select", select);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        shopId = mIntent.getStringExtra("shopId");
        // Raw cast of the serialized extra; this is the list the caller passed as "select", and
        // initView gives it to the adapter.
        selectList = (List) mIntent.getSerializableExtra("select");

        return R.layout.activity_select_shop_classify;
    }

    @Override
    protected void initView() {
        initTopBack("选择商品分类");

        selectClassifyAdapter = new SelectClassifyAdapter(mActivity, selectList);
        AdapterUtil.initNormal(rvContent, new LinearLayoutManager(mActivity), selectClassifyAdapter);
    }

    @Override
    protected void initData() {
        getShopTag();
    }

    private void getShopTag() {
        Call<List<Classify>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getShopTag(shopId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Classify>>() {
            @Override
            public void onSuccess(List<Classify> result) {
                // Drops the response when the server sent no list or the view reference is null.
                if(rvContent != null && result != null) {
                    setData(result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });

    }

    /**
     * Example: result [A with subTags [a1, a2], B with null subTags] becomes A(type 1), a1(type 2,
     * parent A), a2(type 2, parent A), B(type 1). A null subTags list just contributes no rows.
     */
    private void setData(List<Classify> result) {
        List<Classify> list = new ArrayList<>();
        for (Classify one : result) {
            // 一级分类
            one.setItemType(1);
            list.add(one);
            List<Classify> twoList = one.getSubTags();
            if(twoList != null) {
                for (Classify two : twoList) {
                    // The flat list loses the nesting, so each second-level row records its
                    // parent's id instead.
                    two.setParentId(one.getId());
                    // 二级分类
                    two.setItemType(2);
                    list.add(two);
                }
            }
        }
        AdapterUtil.dataNew(selectClassifyAdapter, list);
    }

    @OnClick(R.id.tvSure)
    public void onViewClicked() {
        // Values are copied in the map's iteration order. An empty selection still returns
        // RESULT_OK with an empty list.
        Map<String, Classify> select = selectClassifyAdapter.getSelectMap();
        ArrayList<Classify> list = new ArrayList<>();

        for (Map.Entry<String, Classify> entry : select.entrySet()) {
            list.add(entry.getValue());
        }

        // Reuses the launching Intent, so the result also still carries the "shopId" and "select"
        // extras.
        Intent intent = getIntent();
        intent.putExtra("shopClassify", list);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
