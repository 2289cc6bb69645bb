/*
 * Shows a shop's product, order and rating figures taken from the Shop extra, plus a paged list of
 * the shop's reviews. initData fills the three counters and requests the first page. The
 * QuickManager more listener requests further pages of 20 while fewer than total reviews are
 * shown. Each reply either replaces or appends rows, depending on isMore.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Review;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.ProductReviewAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class TransactionRecordActivity extends BaseActivity<TransactionRecordActivity> {

    @BindView(R.id.tvProductNum) TextView tvProductNum;
    @BindView(R.id.tvTransactionNum) TextView tvTransactionNum;
    @BindView(R.id.tvFavorableRate) TextView tvFavorableRate;
    @BindView(R.id.rvContent) RecyclerView rvContent;

    private Shop mShop;
    private int offset;
    private int total;
    private QuickManager quickManager;

    /**
     * Starts the screen with the shop under the "shop" key, which initLayout reads back.
     */
    public static void goActivity(Activity from, Shop shop) {
        Intent intent = new Intent(from, TransactionRecordActivity.class);
        intent.putExtra("shop", shop);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Read before the layout is returned so initData and getShopReview can use mShop.
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        return R.layout.activity_transaction_record;
    }

    @Override
    protected void initView() {
        initTopBackMessage("交易记录");

        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(new ProductReviewAdapter(mActivity))
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // For example, with 20 reviews shown and total 35, the page at offset 20
                        // is requested; at 35, nothing is.
                        if (currentCount < total) getShopReview(true);
                    }
                });
    }

    @Override
    protected void initData() {
        tvProductNum.setText(String.valueOf(mShop.getOnlineProductQuantity()));
        tvTransactionNum.setText(String.valueOf(mShop.getOrdersCount()));
        tvFavorableRate.setText(mShop.getReviewPointDisplay());

        getShopReview(false);
    }

    /**
     * A fresh load resets offset and total and shows the spinner; a "more" load advances offset by
     * the page size of 20.
     */
    private void getShopReview(boolean isMore) {
        if (isMore) {
            offset += 20;
        } else {
            offset = 0;
            total = 0;
            loading.show();
        }

        Call<TotalList<Review>> call = HttpUtils
                .call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getShopReview(mShop.getId(), offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Review>>() {
            @Override
            public void onSuccess(TotalList<Review> result) {
                loading.dismiss();

                // A null rvContent means the bound views are gone, so the reply is not applied.
                if (rvContent == null) return;

                total = result.getTotalCount();
                ProductReviewAdapter adapter = (ProductReviewAdapter) quickManager.getAdapter();
                // The users are handed over together with isMore, and before the rows are set, so
                // the adapter can bind them to the rows that follow.
                adapter.users(result.getUsers(), isMore);

                if (isMore)
                    quickManager.dataAdd(result.getObjects(), total);
                else
                    quickManager.dataNew(result.getObjects(), total);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                // Undoes the advance so the next scroll retries the same page; e.g. an offset
                // moved from 20 to 40 goes back to 20.
                if (isMore) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
