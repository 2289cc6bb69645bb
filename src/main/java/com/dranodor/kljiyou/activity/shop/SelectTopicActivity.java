/*
 * Lets the user pick one or more topic tags and returns them to the caller. The tag list comes
 * from Tag's cache when Tag.isCache() is true. Otherwise it is fetched with the common header and
 * stored through Tag.setAllList. In both cases setData shows Tag.getTopicList() in the adapter.
 * Confirm refuses an empty selection with a toast, and otherwise returns the selected tags as the
 * "topicTag" extra.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.tag.TopicAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 选择专题分类
 */
public class SelectTopicActivity extends BaseActivity<SelectTopicActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private TopicAdapter topicAdapter;

    /**
     * Passes no extras; the result arrives in onActivityResult under requestCode.
     */
    public static void goActivity(Activity from, int requestCode) {
        Intent intent = new Intent(from, SelectTopicActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_select_topic;
    }

    @Override
    protected void initView() {
        initTopBack("选择专题分类");
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        topicAdapter = new TopicAdapter(mActivity);
        rvContent.setAdapter(topicAdapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // With a cached tag list the screen fills without a network call.
        if (Tag.isCache()) {
            setData();
        } else {
            Call<List<Tag>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).tag();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Tag>>() {
                @Override
                public void onSuccess(List<Tag> result) {
                    // A null result or a null view reference returns before anything is cached, so
                    // the next visit tries the network again.
                    if (result == null || rvContent == null) return;
                    // Must come before setData, because setData reads from Tag rather than from
                    // result.
                    Tag.setAllList(result);
                    setData();
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });

        }
    }

    private void setData() {
        List<Tag> topicList = Tag.getTopicList();

        AdapterUtils.newData(topicAdapter, topicList);
    }

    @OnClick(R.id.tvSure)
    public void onClick() {
        // With nothing selected the screen stays open and nothing is returned.
        if (topicAdapter.getSelectMap().size() == 0) {
            ToastUtils.toast("请选择专题分类");
        } else {
            ArrayList<Tag> topicTag = new ArrayList<>();
            for (Map.Entry<String, Tag> entry : topicAdapter.getSelectMap().entrySet()) {
                topicTag.add(entry.getValue());
            }
            // Reuses the launching Intent as the result, so any extras it carried are returned as
            // well.
            Intent intent = getIntent();
            intent.putExtra("topicTag", topicTag);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
