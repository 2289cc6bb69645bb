/*
 * Shows one auction of a shop: a header widget with the auction details above a paged list of its
 * products. The auction and shop id come from the launching Intent and are read in initLayout,
 * before initView needs them. Every resume refetches the auction into the header and reloads the
 * first product page, and the list's load-more callback asks for later pages of 20 tracked by
 * offset. The commit button shows only while the auction status is 0 and opens the product form
 * for this auction.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.AuctionItemWidget;

import retrofit2.Call;

public class ShopAuctionDetailActivity extends BaseActivity<ShopAuctionDetailActivity> {

    @BindView(R.id.rvProduct)
    RecyclerView rvProduct;

    /**
     * Starts as the copy passed in the Intent and is replaced by each getAuction response.
     */
    private Auction auction;
    private String shopId;
    private QuickManager quickManager;
    /**
     * Offset of the last product page that loaded successfully; it changes only in the success
     * callback.
     */
    private int offset;
    private AuctionItemWidget head;

    @BindView(R.id.btnCommit)
    Button btnCommit;

    public static void goActivity(Activity from, Auction auction, String shopId) {
        Intent intent = new Intent(from, ShopAuctionDetailActivity.class);
        intent.putExtra("auction", auction);
        intent.putExtra("shopId", shopId);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Read here, ahead of initView, which uses the auction's title and status right away.
        shopId = mIntent.getStringExtra("shopId");
        auction = (Auction) mIntent.getSerializableExtra("auction");
        return R.layout.activity_auction;
    }

    @Override
    protected void initView() {
        initTopBackMessage(auction.getTitle());
        int auctionStatus = auction.getAuctionStatus();
        // Submitting products is offered only for auction status 0; any other status hides the
        // button.
        if (auctionStatus == 0) {
            btnCommit.setVisibility(View.VISIBLE);
        } else {
            btnCommit.setVisibility(View.GONE);
        }
        // The adapter receives the same status and shop id, so rows are built knowing the auction
        // state.
        ProductAdapter adapter = new ProductAdapter(mActivity, auctionStatus, shopId);
        quickManager = new QuickManager(mActivity).initRecycler(rvProduct)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .setAdapter(adapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getAuctionProductList(true);
                    }
                });

        // Inflated against rvProduct for layout params but not attached, then handed to
        // QuickManager as the list header; getAuction later fills it with setData.
        head = (AuctionItemWidget) LayoutInflater.from(mActivity).inflate(R.layout.item_auction_show, rvProduct, false);
        quickManager.viewHeader(head);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getAuction();
        getAuctionProductList(false);
    }

    @OnClick(R.id.btnCommit)
    public void onViewClicked() {
        // Opens the product form for this shop in mode 1 with the current auction object.
        AddProductActivity.goActivity(mActivity, shopId, null, 1, auction, false);
    }


    private void getAuction() {
        Call<Auction> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getAuctionShop(auction.getId());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Auction>() {
            @Override
            public void onSuccess(Auction result) {
                // Responses that arrive after the bound views are gone are dropped, so neither
                // auction nor the header changes.
                if (rvProduct != null) {
                    auction = result;
                    head.setData(auction, 3);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getAuctionProductList(boolean more) {
        // A fresh load asks for offset 0, and a more load asks for offset + 20. For example, after
        // pages at 0 and 20 the next request uses 40. Because offset moves only on success, a
        // failed page is asked for again at the same offset.
        final int requestOffset = more ? offset + 20 : 0;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson)
                .productAuctionList(auction.getId(), shopId, requestOffset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                if (result != null && rvProduct != null) {
                    offset = requestOffset;
                    // Passes the page, the server total and the more flag, so QuickManager can
                    // tell an appended page from a refresh.
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
