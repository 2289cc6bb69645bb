/*
 * Shows one auction, given by id, with its paged list of products and a share action. initData
 * fetches the auction, and on the first successful response resetView sets the title, builds the
 * adapter and header, and loads the first product page before the header is filled from the
 * auction. onResume reloads the first page only while no later page has been requested. The
 * collect button shares a summary of the auction's time range and item count.
 */
package com.dranodor.kljiyou.activity.product;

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
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.dranodor.kljiyou.widget.AuctionItemWidget;

import java.util.Locale;

import retrofit2.Call;

public class AuctionDetailActivity extends BaseActivity<AuctionDetailActivity> {

    @BindView(R.id.rvProduct)
    RecyclerView rvProduct;

    private ProductAdapter productAdapter;
    private AuctionItemWidget head;

    /**
     * Offset of the last product page requested, moved in steps of 20 and rolled back when a
     * load-more fails.
     */
    private int offset;
    private int total;
    /**
     * Makes resetView run only once, so the adapter and header are built on the first successful
     * auction response alone.
     */
    private boolean firstLoad = true;

    private String auctionId;
    private Auction mAuction;

    public static void goActivity(Activity from, String auctionId) {
        Intent intent = new Intent(from, AuctionDetailActivity.class);
        intent.putExtra("auctionId", auctionId);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        auctionId = mIntent.getStringExtra("auctionId");

        return R.layout.activity_auction;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        getAuction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because the adapter is created only after the auction
        // arrives. Later resumes refresh the first page unless a load-more has moved offset past
        // 0.
        if (offset == 0 && productAdapter != null) {
            getAuctionProductList(false);
        }
    }

    private void getAuction() {
        Call<Auction> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getAuction(auctionId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Auction>() {
            @Override
            public void onSuccess(Auction result) {
                if (result != null && rvProduct != null) {
                    mAuction = result;
                    // resetView must run before setData because it creates head. On any later
                    // success only the header data is refreshed.
                    if (firstLoad) {
                        resetView();
                        firstLoad = false;
                    }
                    head.setData(mAuction, 1);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void resetView() {
        String title = "";
        // Status 1 to 3 picks the title, and any other value leaves it empty. The same status is
        // also passed to ProductAdapter.
        switch (mAuction.getAuctionStatus()) {
            case 1:
                title = "预展";
                break;
            case 2:
                title = "竞买中";
                break;
            case 3:
                title = "往期竞买";
                break;
        }
        initTopBackShare(title);

        productAdapter = new ProductAdapter(mActivity, mAuction.getAuctionStatus(), null);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvProduct, new LinearLayoutManager(mActivity), productAdapter,
                emptyView, () -> {
                    int current = productAdapter.getData().size();
                    if (current >= total) {
                        productAdapter.loadMoreEnd(true);
                    } else {
                        getAuctionProductList(true);
                    }
                });

        // Inflated against the list to get layout params but not attached; headView adds it to the
        // adapter.
        head = (AuctionItemWidget) LayoutInflater.from(mActivity).inflate(R.layout.item_auction_show, rvProduct,
                false);
        AdapterUtil.headView(productAdapter, head);
        getAuctionProductList(false);
    }

    @OnClick(R.id.ivCollect)
    public void onViewClicked() {
        if (mAuction != null) {
            long beginTime = mAuction.getBeginTime();
            long endTime = mAuction.getEndTime();
            int productQuantity = mAuction.getOnlineProductQuantity();

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("竞买时间：");
            // When allDay is 1 the two times show dates only, otherwise dates with hours and
            // minutes. Either way they are joined by 至 and followed by the online item count, e.g.
            // 12 items append " 共12件拍品".
            if (mAuction.getAllDay() == 1) {
                stringBuilder.append(TimeUtils.getString(beginTime, "yyyy-MM-dd"))
                        .append("至")
                        .append(TimeUtils.getString(endTime, "yyyy-MM-dd"));
            } else {
                stringBuilder.append(TimeUtils.getString(beginTime, "yyyy-MM-dd HH:mm"))
                        .append("至")
                        .append(TimeUtils.getString(endTime, "yyyy-MM-dd HH:mm"));
            }

            stringBuilder.append(String.format(Locale.getDefault(), " 共%d件拍品", productQuantity));

            // Shares the auction title, this summary, a page address built from the auction id and
            // an image address built from the auction image path.
            ShareUtils.showShareCollect(mActivity, mAuction.getTitle(), stringBuilder.toString(),
                    String.format("https://www.shop.example/web/auction/detail/%s?forShare=true", mAuction.getId()),
                    "http://cdn.shop.example/" + mAuction.getImage(), 0, null, 0);
        }
    }

    private void getAuctionProductList(boolean more) {
        if (more) {
            // The next page starts 20 further on, e.g. offset 0 becomes 20. A refresh resets it to
            // 0 and replaces the list.
            offset += 20;
        } else {
            offset = 0;
        }
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .productAuctionList(auctionId, null, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // The total drives the load-more callback. A null list view means the data arrived
                // late and is not applied.
                if (result != null && rvProduct != null) {
                    total = result.getTotalCount();
                    AdapterUtil.data(productAdapter, result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Undoes the step so the next load-more asks for the same page again, e.g. a
                // failed request at 40 returns offset to 20.
                if (more) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
