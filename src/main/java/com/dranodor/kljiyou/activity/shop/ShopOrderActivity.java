/*
 * Lists the shop's orders in a paged list filtered by tab, and shows badge counts per order state.
 * Selecting a tab sets filterStatus and reloads from offset 0. Reaching the end of the list asks
 * for the next page of 20 while fewer than total rows are shown. requestId tags each fresh load so
 * replies to superseded loads are dropped. An orderRefresh event registered in initData also
 * reloads the list, and onDestroy unregisters it.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.order.OrderAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

import rx.Observable;

public class ShopOrderActivity extends BaseActivity<ShopOrderActivity> {

    @BindView(R.id.tabLayout) TabLayout tabLayout;
    @BindView(R.id.tvPendingIndex) TextView tvPendingIndex;
    @BindView(R.id.tvProcessingIndex) TextView tvProcessingIndex;
    @BindView(R.id.tvRefundIndex) TextView tvRefundIndex;
    @BindView(R.id.rvContent) RecyclerView rvContent;

    private QuickManager quickManager;
    private OrderAdapter orderAdapter;
    /**
     * 0 means no filter and is sent to the server as null; other values come from the tab mapping
     * below.
     */
    private int filterStatus;
    private int offset;
    /**
     * Incremented on each fresh load; callbacks compare against it to detect that a newer load has
     * started.
     */
    private int requestId;
    /**
     * Total order count reported by the server; reset to 0 on a fresh load until the reply
     * arrives.
     */
    private int total;

    private Observable<String> observable;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, ShopOrderActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_shop_order;
    }

    @Override
    protected void initView() {
        initTopBackMessage("店铺订单");

        orderAdapter = new OrderAdapter(mActivity, false);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(orderAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(currentCount -> {
                    // With 20 rows shown and total 45, this loads the page at offset 20; once all
                    // rows are shown, nothing is requested.
                    if (currentCount < total) getOrder(true);
                });

        // Registered before the tabs are added because adding the first tab selects it and fires
        // onTabSelected, which performs the initial load; there is no separate first getOrder
        // call.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab position maps to a status code; a position outside 0..4 keeps the
                // previous filterStatus.
                switch (tab.getPosition()) {
                    case 0:
                        filterStatus = 0;
                        break;
                    case 1:
                        filterStatus = 10;
                        break;
                    case 2:
                        filterStatus = 50;
                        break;
                    case 3:
                        filterStatus = 99;
                        break;
                    case 4:
                        filterStatus = 100;
                        break;
                }
                getOrder(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("待付款"));
        tabLayout.addTab(tabLayout.newTab().setText("进行中"));
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        tabLayout.addTab(tabLayout.newTab().setText("退款/售后"));
    }

    @Override
    protected void initData() {
        observable = RxUtils.get().register(RxEvent.ID.orderRefresh, s -> getOrder(false));
    }

    private void getOrder(boolean isMore) {
        // A fresh load shows the spinner, resets paging and bumps requestId; a "more" load only
        // advances offset by the page size of 20 before requesting.
        if (!isMore) {
            loading.show();
            offset = 0;
            requestId++;
            total = 0;
        } else {
            offset += 20;
        }

        // Snapshots taken at send time so the callbacks can tell whether offset or requestId moved
        // while the request was in flight.
        final int requestOffset = offset;
        final int id = requestId;
        Call<TotalList<Order>> call = HttpUtils
                .call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getShopOrderList(null, filterStatus == 0 ? null : filterStatus, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Order>>() {
            @Override
            public void onSuccess(TotalList<Order> result) {
                // Drops stale replies; if a tab switch bumps requestId from 3 to 4 mid-request,
                // the reply tagged 3 is ignored and the newer load dismisses the spinner.
                if (id != requestId) return;
                loading.dismiss();

                // A null rvContent means the bound views are gone, so the reply is not applied.
                if (rvContent == null) return;

                total = result.getTotalCount();
                // Users are given to the adapter before the rows, so the new rows bind with the
                // matching user data.
                orderAdapter.setMapUser(result.getUsers());
                if (isMore)
                    quickManager.dataAdd(result.getObjects(), total);
                else
                    quickManager.dataNew(result.getObjects(), total);

                setNumber(result);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                // Rolls back the page advance only if no later request moved offset; e.g. a failed
                // load at 40 returns offset to 20, so the next scroll retries 40.
                if (isMore && offset == requestOffset) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.get().unregister(RxEvent.ID.orderRefresh, observable);
    }

    /**
     * Each badge is hidden when its count is zero; the processing badge sums pending-ship and
     * shipping counts, so 2 and 3 show 5.
     */
    private void setNumber(TotalList<Order> result) {
        if (result.getPendingPaymentCount() == 0) {
            tvPendingIndex.setVisibility(View.GONE);
        } else {
            tvPendingIndex.setVisibility(View.VISIBLE);
            tvPendingIndex.setText(String.valueOf(result.getPendingPaymentCount()));
        }

        if (result.getPendingShipCount() + result.getShippingCount() == 0) {
            tvProcessingIndex.setVisibility(View.GONE);
        } else {
            tvProcessingIndex.setVisibility(View.VISIBLE);
            tvProcessingIndex.setText(String.valueOf(result.getPendingShipCount() + result.getShippingCount()));
        }

        if (result.getAftersalesCount() == 0) {
            tvRefundIndex.setVisibility(View.GONE);
        } else {
            tvRefundIndex.setVisibility(View.VISIBLE);
            tvRefundIndex.setText(String.valueOf(result.getAftersalesCount()));
        }
    }
}
