/*
 * Shows auctions for one of three status tabs as a paged list with an optional banner header.
 * Selecting a tab reloads the first page for its status. Scrolling to the end appends the next
 * page until the server's total is reached, and requestId discards responses that belong to a tab
 * that is no longer current.
 */
package com.dranodor.kljiyou.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.auction.AuctionShowAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.BannerWidget;

import retrofit2.Call;

public class AuctionActivity extends BaseActivity<AuctionActivity> {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.rvCompete)
    RecyclerView rvCompete;

    private AuctionShowAdapter auctionShowAdapter;

    /**
     * Status sent to the auction request, 1 to 3, matching tab positions 0 to 2. It defaults to 1
     * when the launcher gives none.
     */
    private int selectTab;
    private int offset;
    /**
     * Bumped on every first-page load. A response whose captured id differs from it is dropped.
     */
    private int requestId;
    /**
     * Server total for the current tab. The load-more callback stops once the adapter holds this
     * many items.
     */
    private int total;

    public static void goActivity(Context from, int selectTab) {
        Intent intent = new Intent(from, AuctionActivity.class);
        intent.putExtra("selectTab", selectTab);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        selectTab = mIntent.getIntExtra("selectTab", 1);
        return R.layout.activity_compete;
    }

    @Override
    protected void initView() {
        initTopBackMessage(getString(R.string.compete_buy));

        auctionShowAdapter = new AuctionShowAdapter(mActivity, null);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvCompete, new LinearLayoutManager(mActivity), auctionShowAdapter,
                emptyView, () -> {
                    int current = auctionShowAdapter.getData().size();
                    if (current >= total) {
                        auctionShowAdapter.loadMoreEnd(true);
                    } else {
                        getCompeteList(true);
                    }
                });

        // The listener is attached before the tabs are added, so adding the tab whose flag is true
        // selects it, which fires the first getCompeteList.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        selectTab = 1;
                        break;
                    case 1:
                        selectTab = 2;
                        break;
                    case 2:
                        selectTab = 3;
                        break;
                }
                // A tab change always starts again from offset 0 and replaces the list.
                getCompeteList(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.addTab(tabLayout.newTab().setText("预展"), selectTab == 1);
        tabLayout.addTab(tabLayout.newTab().setText("竞买中"), selectTab == 2);
        tabLayout.addTab(tabLayout.newTab().setText("往期竞买"), selectTab == 3);
    }

    @Override
    protected void initData() {
        getBanner();
    }

    private void getCompeteList(boolean more) {
        if (more) {
            // Offset is the number of rows already shown, e.g. 20 items give offset 20 for the
            // next page of 20. A failed page leaves the count unchanged, so a retry asks for the
            // same offset.
            offset = auctionShowAdapter.getData().size();
        } else {
            offset = 0;
            // Appending loads keep the current id, so a page still in flight when the tab changes
            // is discarded too. Example: tab 1 starts id 1, a quick switch to tab 2 makes id 2,
            // and the late tab-1 response is ignored.
            requestId++;
        }
        final int id = requestId;
        Call<TotalList<Auction>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .auction(selectTab, "", offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Auction>>() {
            @Override
            public void onSuccess(TotalList<Auction> result) {
                if (id != requestId) return;
                // A null list view means the views are gone, so late results are not applied.
                if (result != null && rvCompete != null) {
                    total = result.getTotalCount();
                    AdapterUtil.data(auctionShowAdapter, result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getBanner() {
        View head = LayoutInflater.from(mActivity).inflate(R.layout.view_banner_widget, rvCompete, false);
        BannerWidget bannerWidget = (BannerWidget) head.findViewById(R.id.cwBanner);
        MyUtils.getBannerList(mActivity, 1, banners -> {
            // The header is added only when at least one banner comes back; otherwise the list has
            // no banner.
            if (banners != null && banners.size() > 0 && rvCompete != null) {
                bannerWidget.initInRecycler(mActivity);
                bannerWidget.setData(banners);
                AdapterUtil.headView(auctionShowAdapter, head);
            }
        });
    }

}
