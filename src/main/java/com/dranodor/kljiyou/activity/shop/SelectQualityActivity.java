/*
 * Shows the quality subset of the tag list and is started for a result with the caller's request
 * code. It uses the same static Tag cache as SelectCategoryActivity. When the cache is filled, the
 * list is built from it at once. Otherwise the full tag list is fetched, stored, and then filtered
 * through Tag.getQualityList.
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
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.tag.QualityAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

import retrofit2.Call;

public class SelectQualityActivity extends BaseActivity<SelectQualityActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private QualityAdapter qualityAdapter;

    public static void goActivity(Activity from, int request) {
        Intent intent = new Intent(from, SelectQualityActivity.class);
        from.startActivityForResult(intent, request);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_select_quality;
    }

    @Override
    protected void initView() {
        initTopBack("选择品相");
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        qualityAdapter = new QualityAdapter(mActivity);
        rvContent.setAdapter(qualityAdapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // A cache filled by the category screen is reused here, so no request is sent.
        if (Tag.isCache()) {
            setData();
        } else {
            Call<List<Tag>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).tag();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Tag>>() {
                @Override
                public void onSuccess(List<Tag> result) {
                    // A null result leaves the cache empty, so a later visit requests again.
                    if (result != null && rvContent != null) {
                        Tag.setAllList(result);
                        setData();
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    // On failure nothing is cached and the list stays empty.
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    private void setData() {
        // Reads the subset from the shared cache, whichever screen filled it.
        List<Tag> qualityList = Tag.getQualityList();
        AdapterUtils.newData(qualityAdapter, qualityList);
    }
}
