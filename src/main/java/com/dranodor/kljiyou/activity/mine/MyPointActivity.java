/*
 * Shows the user's point balance in a header and a paged point history from the point endpoint
 * below it. The balance comes from the User passed in the launch Intent. The list is reloaded from
 * offset 0 each time the screen resumes, and the load-more listener fetches further pages of 20.
 * Both kinds of request go through getPoint, which hands the results to QuickManager.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Point;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.mine.PointAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

/**
 * 我的积分
 */

public class MyPointActivity extends BaseActivity<MyPointActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    /**
     * Inflated in initLayout, because initView reads tvPoint from it and then attaches it to the
     * list as a header.
     */
    private View headerView;
    private TextView tvPoint;
    private User mUser;
    private PointAdapter pointAdapter;
    private int offset;
    private QuickManager quickManager;

    public static void goActivity(Activity from, User user) {
        Intent intent = new Intent(from, MyPointActivity.class);
        // User is sent as a Serializable extra under "user"; initLayout reads it back with the
        // same key.
        intent.putExtra("user", user);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // The caller must pass a user: mUser is later dereferenced in initData without a null
        // check.
        mUser = (User) mIntent.getSerializableExtra("user");
        // Inflated with no parent; it is attached to the list later through
        // QuickManager.viewHeader.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_point_header, null);
        return R.layout.activity_my_point;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我的积分");

        tvPoint = (TextView) headerView.findViewById(R.id.tvPoint);
        pointAdapter = new PointAdapter(mActivity);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(pointAdapter)
                .viewHeader(headerView)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getPoint(true);
                    }
                });
    }

    @Override
    protected void initData() {
        // The balance is set once from the launch-time User; getPoint reloads the history but
        // never updates this text.
        tvPoint.setText(String.valueOf(mUser.getPoint()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, including the first start, initData does not fetch
        // the list itself.
        getPoint(false);
    }

    /**
     * 获取积分榜
     */
    private void getPoint(final boolean isMore) {
        if (!isMore) {
            offset = 0;

            loading.show();
        } else {
            // Load-more continues after the loaded rows and shows no dialog; the dismiss in the
            // callbacks then has nothing new to close.
            offset = pointAdapter.getData().size();
        }

        Call<TotalList<Point>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .point(offset, 20);

        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Point>>() {
            @Override
            public void onSuccess(TotalList<Point> result) {
                loading.dismiss();
                // If the bound view field is null when the response arrives, the page is not
                // applied.
                if (rvContent != null) {
                    if (isMore) {
                        quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    } else {
                        quickManager.dataNew(result.getObjects(), result.getTotalCount());
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
