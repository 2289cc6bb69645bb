/*
 * Lists the user's bids in three tabs, 20 deals per page. Each tab's position also serves as the
 * filterStatus sent to myBid. Each onResume rebuilds the tabs and selects the one for
 * filterStatus, which fires onTabSelected and a fresh first-page load. Scrolling to the end asks
 * for the next page until the held count reaches total. requestId ties each response to the latest
 * fresh load. The pay button shows only on tab 1 and passes the adapter's payable products to
 * ConfirmOrderActivity.
 */
package com.dranodor.kljiyou.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Deal;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.adapter.product.DealAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class DealFragment extends BaseFragment<DealFragment> {

    @BindView(R.id.rvShop)
    RecyclerView rvShop;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.btnPay)
    Button btnPay;

    private DealAdapter dealAdapter;
    /**
     * Count reported by the last accepted response. The load-more callback compares the adapter's
     * size against it.
     */
    private int total;
    /**
     * Index of the first row to request: 0 for a fresh load, otherwise the number of rows already
     * held.
     */
    private int offset;
    /**
     * Bumped on each fresh load. A success response is applied only if this still equals the value
     * captured when its request was sent.
     */
    private int requestId;

    /**
     * Index of the selected tab, also sent as the status filter. It is kept across onResume so the
     * same tab is reselected.
     */
    private int filterStatus;

    public static DealFragment newFragment() {
        return newInstance(DealFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_deal;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        initTopMessage("我的竞买");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions map one-to-one onto filterStatus. A position outside 0 to 2 would
                // leave the previous value in place.
                switch (tab.getPosition()) {
                    case 0:
                        filterStatus = 0;
                        break;
                    case 1:
                        filterStatus = 1;
                        break;
                    case 2:
                        filterStatus = 2;
                        break;
                }
                if (filterStatus == 1) {
                    btnPay.setVisibility(View.VISIBLE);
                } else {
                    btnPay.setVisibility(View.GONE);
                }
                // A tab change always starts again from the first page, and the bump of requestId
                // discards older responses still in flight.
                getMyBidList(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        dealAdapter = new DealAdapter(mFragment);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        // Load-more callback. For example, with 20 rows held and total 45 it requests offset 20.
        // Once the held count reaches 45 or more, it ends load-more instead of requesting.
        AdapterUtil.initEmptyMore(rvShop, new LinearLayoutManager(mActivity), dealAdapter, emptyView, () -> {
            int current = dealAdapter.getData().size();
            if (current >= total) {
                dealAdapter.loadMoreEnd(true);
            } else {
                getMyBidList(true);
            }
        });
    }

    /**
     * Left empty because loading starts from the tab selection in onResume. Loading here as well
     * would send a second request.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs are re-added unselected (the false argument), so the select() below changes from no
        // selection and fires onTabSelected, which reloads the list on every resume. If
        // filterStatus lies outside 0 to 2, getTabAt returns null and nothing loads.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("参拍的"), false);
        tabLayout.addTab(tabLayout.newTab().setText("已结束"), false);
        tabLayout.addTab(tabLayout.newTab().setText("订单"), false);
        TabLayout.Tab tabItem = tabLayout.getTabAt(filterStatus);
        if (tabItem != null) {
            tabItem.select();
        }
    }

    @OnClick(R.id.btnPay)
    public void onViewClicked() {
        pay();
    }

    private void pay() {
        List<Product> list = dealAdapter.getPayProduct();
        // A null or empty list stops here with a toast and never opens the order screen.
        if (list == null || list.size() == 0) {
            ToastUtils.toast("您没有未支付的商品");
            return;
        }
        // The cast requires getPayProduct to return an ArrayList; any other List type would throw
        // ClassCastException.
        ConfirmOrderActivity.goAuction(mActivity, (ArrayList<Product>) list);
    }

    private void getMyBidList(boolean more) {
        // Load-more leaves requestId unchanged, so a page response still counts unless a fresh
        // load started after it was sent.
        if (more) {
            offset = dealAdapter.getData().size();
        } else {
            offset = 0;
            requestId++;
        }
        // Captured for the callback. For example, switching tabs raises requestId from 3 to 4, and
        // a late response tagged 3 is then ignored.
        final int id = requestId;
        Call<TotalList<Deal>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .myBid(filterStatus, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Deal>>() {
            @Override
            public void onSuccess(TotalList<Deal> result) {
                if (id != requestId) return;
                // A null rvShop is taken as the view being gone, and the update is skipped.
                if (result != null && rvShop != null) {
                    total = result.getTotalCount();
                    // Tab 0 edits the adapter's list in place instead of going through
                    // AdapterUtil.data, so that it can reorder the combined list after appending.
                    if (filterStatus == 0) {
                        List<Deal> list = dealAdapter.getData();
                        if (!more) {
                            list.clear();
                        }
                        list.addAll(result.getObjects());
                        // deals with status -1 go to the end of the list
                        Collections.sort(list, (o1, o2) -> Integer.compare(o1.getStatus() == -1 ? 1 : 0,
                                o2.getStatus() == -1 ? 1 : 0));
                        // Collections.sort is stable, so both groups keep their relative order. It
                        // reorders the whole list, earlier pages included, so after a second page
                        // the -1 deals from page one sit after page two's other deals.
                        dealAdapter.notifyDataSetChanged();
                        if (more) {
                            dealAdapter.loadMoreComplete();
                        }
                    } else {
                        // The other tabs hand paging to AdapterUtil.data, passing the more flag
                        // along with the page.
                        AdapterUtil.data(dealAdapter, result.getObjects(), more);
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    public int getFilterStatus() {
        return filterStatus;
    }

    /**
     * Takes effect at the next onResume, which selects the matching tab. It does not reload
     * anything by itself.
     */
    public void setFilterStatus(int filterStatus) {
        this.filterStatus = filterStatus;
    }

}
