/*
 * Lists the auctions of one shop, chosen by the "shopId" extra, in a vertical list. goActivity
 * starts it for a result with the caller's request code. initData sends one request with 0, the
 * shop id and two nulls, and a successful response replaces the adapter's data with the response's
 * objects. This class never calls setResult itself.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.auction.AuctionAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class SelectAuctionActivity extends BaseActivity<SelectAuctionActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private AuctionAdapter auctionAdapter;

    private String shopId;

    public static void goActivity(Activity from, String shopId, int request) {
        Intent intent = new Intent(from, SelectAuctionActivity.class);
        intent.putExtra("shopId", shopId);
        from.startActivityForResult(intent, request);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        shopId = mIntent.getStringExtra("shopId");
        return R.layout.activity_select_auction;
    }

    @Override
    protected void initView() {
        initTopBack("选择专场");
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        auctionAdapter = new AuctionAdapter(mActivity);
        rvContent.setAdapter(auctionAdapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // Uses the token header. One request fills the list, and the code here loads no further
        // pages.
        Call<TotalList<Auction>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).auction(0, shopId, null, null);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Auction>>() {
            @Override
            public void onSuccess(TotalList<Auction> result) {
                // A null body, or a list view that is already gone, leaves the adapter unchanged.
                if (result != null && rvContent != null) {
                    AdapterUtils.newData(auctionAdapter, result.getObjects());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // On failure the list stays empty, and MyUtils.httpFailure handles the code and
                // message.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
