/*
 * Shows the category subset of the tag list and is started for a result with the caller's request
 * code. Tags sit in a static cache on Tag that SelectQualityActivity shares. When the cache is
 * filled, the list is built from it with no request. Otherwise the full tag list is fetched,
 * stored with Tag.setAllList, and then filtered through Tag.getCategoryList.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.tag.ShopCategoryAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

import retrofit2.Call;

public class SelectCategoryActivity extends BaseActivity<SelectCategoryActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private ShopCategoryAdapter shopCategoryAdapter;

    public static void goActivity(Activity from, int request) {
        Intent intent = new Intent(from, SelectCategoryActivity.class);
        from.startActivityForResult(intent, request);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_select_category;
    }

    @Override
    protected void initView() {
        initTopBack("选择分类");
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        shopCategoryAdapter = new ShopCategoryAdapter(mActivity);
        rvContent.setAdapter(shopCategoryAdapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // Whichever of these screens loads the tags first fills the cache for the other.
        if (Tag.isCache()) {
            setData();
        } else {
            // Uses the common header, not the token header.
            Call<List<Tag>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).tag();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Tag>>() {
                @Override
                public void onSuccess(List<Tag> result) {
                    // A null result stores nothing, so the next visit fetches again; the check on
                    // the view avoids filling a list that is gone.
                    if (result != null && rvContent != null) {
                        Tag.setAllList(result);
                        setData();
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    private void setData() {
        List<Tag> categoryList = Tag.getCategoryList();
        // Logs the category list as JSON before showing it.
        LogUtils.json(GsonUtils.get().toJson(categoryList));
        AdapterUtils.newData(shopCategoryAdapter, categoryList);
    }
}
