/*
 * Lists the user's orders for one status code, loading them in pages of 20 from the order-list
 * endpoint. The status comes from the launching intent and picks both the screen title and the
 * server filter. A QuickManager drives the RecyclerView and asks for the next page when the user
 * scrolls to the end. The `offset` and `total` fields carry paging state between requests. An
 * orderRefresh RxEvent, posted for example after a refund or review succeeds, reloads the list
 * from the first page.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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

public class OrderSingleActivity extends BaseActivity<OrderSingleActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private Observable<String> observable;
    private OrderAdapter orderAdapter;
    private QuickManager quickManager;

    /**
     * Server filter value; the initView switch shows 20, 50 and 98 as known codes, and any other
     * value, including the default 1, gets the last title.
     */
    private int status;
    /**
     * Start index of the most recently requested page; it is a multiple of 20.
     */
    private int offset;
    /**
     * Total number of matching orders reported by the last successful response; it is 0 while a
     * fresh load is pending, so no load-more starts then.
     */
    private int total;

    public static void goActivity(Activity from, int status) {
        Intent intent = new Intent(from, OrderSingleActivity.class);
        intent.putExtra("status", status);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        status = mIntent.getIntExtra("status", 1);
        // The subscription is kept in a field so onDestroy can unregister exactly this observable;
        // without that, refresh events would keep calling into a finished activity.
        observable = RxUtils.get().register(RxEvent.ID.orderRefresh, s -> getOrder(false));
        return R.layout.activity_order_single;
    }

    @Override
    protected void initView() {
        String title;
        switch (status) {
            case 20:
                title = "待发货";
                break;
            case 50:
                title = "待收货";
                break;
            case 98:
                title = "待评价";
                break;
            default:
                title = "待付款";
                break;
        }
        initTopBackMessage(title);

        orderAdapter = new OrderAdapter(mActivity, true);

        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(orderAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(currentCount -> {
                    // Stops paging once all orders are shown; for example, with total 45 the pages
                    // start at 0, 20 and 40, and after 45 rows no further request is sent.
                    if (currentCount < total) {
                        getOrder(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getOrder(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.get().unregister(RxEvent.ID.orderRefresh, observable);
    }

    /**
     * isMore=false restarts from offset 0 with a loading indicator and replaces the list, and
     * isMore=true advances one page and appends.
     */
    private void getOrder(boolean isMore) {
        if (!isMore) {
            loading.show();
            offset = 0;
            total = 0;
        } else {
            offset += 20;
        }

        // Captures the offset this request used, so the failure handler can tell whether a later
        // call has already moved offset.
        final int requestOffset = offset;
        Call<TotalList<Order>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getOrderList(status, null, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Order>>() {
            @Override
            public void onSuccess(TotalList<Order> result) {
                loading.dismiss();
                if (rvContent != null) {
                    // The shops are set on the adapter before the rows are added or replaced.
                    total = result.getTotalCount();
                    orderAdapter.setMapShop(result.getShops());
                    // The isMore flag is captured from the outer call, so each response appends or
                    // replaces according to the request that produced it.
                    if (isMore) {
                        quickManager.dataAdd(result.getObjects(), total);
                    } else {
                        quickManager.dataNew(result.getObjects(), total);
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                // A failed page rolls offset back by 20 so the next scroll asks for the same page
                // again; if another request has moved offset since, it is left alone.
                if (isMore && offset == requestOffset) {
                    offset -= 20;
                }
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
