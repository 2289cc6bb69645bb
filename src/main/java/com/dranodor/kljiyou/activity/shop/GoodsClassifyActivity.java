/*
 * Shows a shop's goods classifications in a vertical list. goActivity passes the Shop as the
 * "shop" extra, and initLayout reads it back into mShop. initData then requests that shop's
 * classifications by its id, and a successful response replaces the adapter's data. The class also
 * holds a selected Classify and exposes it, with the shop, through public accessors for other code
 * to read and set.
 */
package com.dranodor.kljiyou.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.GoodsClassifyAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

import retrofit2.Call;

public class GoodsClassifyActivity extends BaseActivity<GoodsClassifyActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private GoodsClassifyAdapter classifyAdapter;

    private Shop mShop;

    /**
     * Holds a selection that only the accessors below read or write; nothing else in this class
     * uses it.
     */
    private Classify selectClassify;

    public static void goActivity(Context context, Shop shop) {
        Intent intent = new Intent(context, GoodsClassifyActivity.class);
        intent.putExtra("shop", shop);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // getShopTag calls mShop.getId() without a null check, so this extra must hold a Shop.
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        return R.layout.activity_goods_classify;
    }

    @Override
    protected void initView() {
        initTopBackMessage("商品分类");
        classifyAdapter = new GoodsClassifyAdapter(mActivity);
        AdapterUtil.initNormal(rvContent, new LinearLayoutManager(mActivity), classifyAdapter);
    }

    @Override
    protected void initData() {
        getShopTag();
    }

    private void getShopTag() {
        // The request carries the token header. On failure, MyUtils.httpFailure reports the HTTP
        // code and message.
        Call<List<Classify>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getShopTagFront(mShop.getId());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Classify>>() {
            @Override
            public void onSuccess(List<Classify> result) {
                // Skips the update when the bound list is null, for example when the response
                // arrives after the screen's views are gone.
                if (rvContent != null)
                    AdapterUtil.dataNew(classifyAdapter, result);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    public Classify getSelectClassify() {
        return selectClassify;
    }

    public void setSelectClassify(Classify selectClassify) {
        this.selectClassify = selectClassify;
    }

    public Shop getmShop() {
        return mShop;
    }
}
