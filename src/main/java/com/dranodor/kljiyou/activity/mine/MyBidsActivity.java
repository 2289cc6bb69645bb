/*
 * Shows a paged list of the user's won bids, as Product records from the getBids endpoint.
 * initView wraps the RecyclerView and MyBidsAdapter in a QuickManager. initData asks for the first
 * page, and QuickManager's load-more listener asks for each later page. Both requests go through
 * getBids, which sets offset, fetches 20 items with the token header and hands the page and the
 * server total to QuickManager, which either replaces the rows or appends to them.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.mine.MyBidsAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

/**
 * 我中标的
 */

public class MyBidsActivity extends BaseActivity<MyBidsActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private MyBidsAdapter myBidsAdapter;
    /**
     * Index of the first item to request: 0 for a fresh load, otherwise the number of rows the
     * adapter already holds.
     */
    private int offset;
    private QuickManager quickManager;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, MyBidsActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_my_bids;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我中标的");

        myBidsAdapter = new MyBidsAdapter(mActivity);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(myBidsAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // currentCount is ignored; getBids works out the next offset from the
                        // adapter's own data size.
                        getBids(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getBids(false);
    }

    /**
     * 获取我的中标
     */
    private void getBids(final boolean isMore) {
        if (isMore) {
            // The next page starts right after the rows already shown: with 40 rows loaded, the
            // request asks for 20 items starting at index 40.
            offset = myBidsAdapter.getData().size();
        } else {
            offset = 0;

            // The loading dialog is shown only for a first-page load, though both callbacks
            // dismiss it on every response.
            loading.show();
        }

        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getBids(offset, 20);

        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                loading.dismiss();
                // The response arrives asynchronously; if the bound view field is null by then,
                // the page is dropped.
                if (rvContent != null) {
                    if (isMore) {
                        // dataAdd appends this page to the existing rows and dataNew replaces
                        // them; each call also receives the server's total count.
                        quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    } else {
                        quickManager.dataNew(result.getObjects(), result.getTotalCount());
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                // Error display is delegated to MyUtils with the HTTP code and message.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
