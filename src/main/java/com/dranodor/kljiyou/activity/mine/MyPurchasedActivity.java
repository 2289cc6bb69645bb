/*
 * Shows a paged list of the user's purchased auction items, as Product records from the
 * getPurchased endpoint. initView connects the RecyclerView and PurchasedAdapter through a
 * QuickManager. initData loads the first page and QuickManager's load-more callback loads the next
 * ones. getPurchased sets the offset, requests 20 items with the token header, and replaces or
 * appends rows according to isMore.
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
import com.dranodor.kljiyou.adapter.mine.PurchasedAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

/**
 * 我买入的
 */

public class MyPurchasedActivity extends BaseActivity<MyPurchasedActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private PurchasedAdapter purchasedAdapter;
    /**
     * Start index sent to the server; 0 for a fresh load, otherwise equal to the adapter's current
     * row count.
     */
    private int offset;
    private QuickManager quickManager;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, MyPurchasedActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_my_purchased;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我买入的");

        purchasedAdapter = new PurchasedAdapter(mActivity);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(purchasedAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // currentCount is unused; the offset is taken from purchasedAdapter
                        // instead.
                        getPurchased(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getPurchased(false);
    }

    /**
     * 获取我买入的竞拍品
     */
    private void getPurchased(final boolean isMore) {
        if (isMore) {
            // With 60 rows already loaded, the request asks for 20 items starting at index 60.
            offset = purchasedAdapter.getData().size();
        } else {
            offset = 0;

            // The dialog appears only for the first page; both callbacks dismiss it whichever load
            // ran.
            loading.show();
        }

        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getPurchased(offset, 20);

        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                loading.dismiss();
                // The callback is asynchronous, so if the view field is null when it arrives, the
                // result is discarded.
                if (rvContent != null) {
                    if (isMore) {
                        // Appends this page; dataNew in the other branch replaces the list. Both
                        // calls also receive the server's total count.
                        quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    } else {
                        quickManager.dataNew(result.getObjects(), result.getTotalCount());
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                // Shared error reporting, given the HTTP status and the server message.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
