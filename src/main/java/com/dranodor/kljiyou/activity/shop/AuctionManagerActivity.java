/*
 * Lists a shop's auctions twenty at a time and links to the application form. The list reloads
 * from offset zero on every onResume, so it refreshes after the user returns from the form. The
 * load-more callback fetches further pages, using the adapter's current size as the offset. It
 * stops once that size reaches the total count last reported by the server.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.auction.AuctionShowAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class AuctionManagerActivity extends BaseActivity<AuctionManagerActivity> {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    private AuctionShowAdapter auctionShowAdapter;
    private String shopId;
    /**
     * offset is the start index of the page being requested. total is the count from the last
     * response and stays 0 until a response arrives.
     */
    private int offset;
    private int total;

    public static void goActivity(Activity from, String shopId) {
        Intent intent = new Intent(from, AuctionManagerActivity.class);
        intent.putExtra("shopId", shopId);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        shopId = mIntent.getStringExtra("shopId");
        return R.layout.activity_auction_manager;
    }

    @Override
    protected void initView() {
        initTopBackMessage("竞买管理");
        auctionShowAdapter = new AuctionShowAdapter(mActivity, shopId);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvContent, new LinearLayoutManager(mActivity), auctionShowAdapter, emptyView, () -> {
            int current = auctionShowAdapter.getData().size();
            // Example: with total 45 and 40 rows loaded, the next request starts at offset 40;
            // with 45 rows loaded, the adapter is told loading has ended. Before the first
            // response total is 0, so this branch also ends loading.
            if (current >= total) {
                auctionShowAdapter.loadMoreEnd(true);
            } else {
                getAuctionList(true);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAuctionList(false);
    }

    @OnClick(R.id.tvAdd)
    public void onViewClicked() {
        ApplyAuctionActivity.goActivity(mActivity);
    }

    private void getAuctionList(boolean more) {
        if (more) {
            offset = auctionShowAdapter.getData().size();
        } else {
            offset = 0;
        }

        Call<TotalList<Auction>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).auction(null, shopId, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Auction>>() {
            @Override
            public void onSuccess(TotalList<Auction> result) {
                // Skips the update when the body is null or the view field is null, so a late
                // response does not touch a missing RecyclerView.
                if (result != null && rvContent != null) {
                    total = result.getTotalCount();
                    // The more flag given to the request is passed on together with the page.
                    AdapterUtil.data(auctionShowAdapter, result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
