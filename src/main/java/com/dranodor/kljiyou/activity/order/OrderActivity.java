/*
 * Shows the user's orders as a paged list filtered by status tabs, with badge counts for pending,
 * processing and after-sales orders. Selecting a tab maps its position to a status code and
 * reloads from offset 0, and scrolling to the end loads the next page starting at the current row
 * count. Each fresh load increments requestId, and responses carrying an older id are dropped, so
 * a slow reply for a previous tab cannot overwrite the current one. An orderRefresh event raised
 * elsewhere reloads the current tab.
 */
package com.dranodor.kljiyou.activity.order;

import android.content.Context;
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

public class OrderActivity extends BaseActivity<OrderActivity> {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.tvPendingIndex)
    TextView tvPendingIndex;
    @BindView(R.id.tvProcessingIndex)
    TextView tvProcessingIndex;
    @BindView(R.id.tvRefundIndex)
    TextView tvRefundIndex;

    private OrderAdapter orderAdapter;
    /**
     * Status code sent to the server; 0 means all orders and is sent as null.
     */
    private int filterStatus;
    private QuickManager quickManager;
    /**
     * Start index of the page being requested.
     */
    private int offset;
    /**
     * Incremented on each fresh load; responses compare their captured copy against it to discard
     * stale results.
     */
    private int requestId;

    private Observable<String> observable;

    /**
     * 进入
     *
     * @param context activity/fragment
     */
    public static void goActivity(Context context) {
        Intent intent = new Intent(context, OrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Registered here so refresh events reach this screen from creation on; onDestroy
        // unregisters it.
        observable = RxUtils.get().register(RxEvent.ID.orderRefresh, s -> getOrder(false));

        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        initTopBackMessage(getString(R.string.all_order));

        orderAdapter = new OrderAdapter(mActivity, true);
        // QuickManager wires the list, the empty view and load-more, and load-more calls
        // getOrder(true).
        quickManager = new QuickManager(mActivity).initRecycler(rvContent).initLayoutManager(new LinearLayoutManager(mActivity)).initAdapter(orderAdapter)
                .viewEmpty(R.layout.view_adapter_empty).listenerMore(position -> getOrder(true));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order in which the tabs are added below: 0, 10, 50, 99 and
                // 100 in turn.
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
        // The listener is attached before the tabs are added, so adding the first tab, which
        // TabLayout selects, triggers the initial load; for that reason initData is empty.
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("待付款"));
        tabLayout.addTab(tabLayout.newTab().setText("进行中"));
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        tabLayout.addTab(tabLayout.newTab().setText("退款/售后"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.get().unregister(RxEvent.ID.orderRefresh, observable);
    }

    private void getOrder(final boolean isMore) {
        if (!isMore) {
            loading.show();
            offset = 0;
            // Only fresh loads change requestId, so a tab switch also invalidates load-more pages
            // still in flight.
            requestId++;
        } else
            offset = orderAdapter.getData().size();
        final int id = requestId;

        Call<TotalList<Order>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getOrderList(null, filterStatus == 0 ? null : filterStatus, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Order>>() {
            @Override
            public void onSuccess(TotalList<Order> result) {
                // Response from an earlier fresh load; the loading dialog is left for the newer
                // request to dismiss.
                if (id != requestId)
                    return;
                loading.dismiss();
                if (null != rvContent) {
                    // The response's shop data goes to the adapter before the rows are set.
                    orderAdapter.setMapShop(result.getShops());
                    if (isMore) {
                        // Appends the page and passes the total count along with it.
                        quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    } else {
                        quickManager.dataNew(result.getObjects(), result.getTotalCount());
                    }

                    setNumber(result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Each badge is hidden at zero. The processing badge adds the pending-ship and shipping
     * counts, so 2 and 3 show 5.
     */
    private void setNumber(TotalList<Order> result) {
        if (result.getPendingPaymentCount() == 0)
            tvPendingIndex.setVisibility(View.GONE);
        else {
            tvPendingIndex.setVisibility(View.VISIBLE);
            tvPendingIndex.setText(String.valueOf(result.getPendingPaymentCount()));
        }
        if (result.getPendingShipCount() + result.getShippingCount() == 0)
            tvProcessingIndex.setVisibility(View.GONE);
        else {
            tvProcessingIndex.setVisibility(View.VISIBLE);
            tvProcessingIndex.setText(String.valueOf(result.getPendingShipCount() + result.getShippingCount()));
        }
        if (result.getAftersalesCount() == 0)
            tvRefundIndex.setVisibility(View.GONE);
        else {
            tvRefundIndex.setVisibility(View.VISIBLE);
            tvRefundIndex.setText(String.valueOf(result.getAftersalesCount()));
        }
    }
}
