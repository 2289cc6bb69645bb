/*
 * Lists the claimable coupons of the shop passed in as shopId, in pages of 20. The first page is
 * requested when the screen starts and replaces the list. Each scroll-to-end request appends the
 * next page, with offset tracking where that page starts.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.CouponAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

/**
 * 领取优惠券
 */

public class ShopGetCouponActivity extends BaseActivity<ShopGetCouponActivity> {

    public static void goActivity(Activity from, String shopId) {
        Intent intent = new Intent(from, ShopGetCouponActivity.class);
        intent.putExtra("shopId", shopId);
        from.startActivity(intent);
    }

    @BindView(R.id.rvContent) RecyclerView rvContent;

    private CouponAdapter couponAdapter;
    private QuickManager quickManager;

    /**
     * Start index of the next page. It is 0 for the first page, goes up by 20 for each more-load,
     * and goes back down by 20 when that load fails so the page can be retried; for example, 20
     * goes to 40 and back to 20.
     */
    private int offset;
    private String shopId;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        shopId = mIntent.getStringExtra("shopId");
        return R.layout.activity_get_shop_coupon;
    }

    @Override
    protected void initView() {
        initTopBackMessage("领取优惠券");
        // The adapter receives the fixed value 3 and null; the list items and their layout are up
        // to CouponAdapter.
        couponAdapter = new CouponAdapter(mActivity, 3, null);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(couponAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getCoupon(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getCoupon(false);
    }

    private void getCoupon(final boolean isMore) {
        if (!isMore) {
            // A fresh load always restarts at 0, whatever pages were loaded before.
            offset = 0;
        }else {
            offset += 20;
        }
        Call<TotalList<CouponCode>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getCouponCodeList(shopId, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<CouponCode>>() {
            @Override
            public void onSuccess(TotalList<CouponCode> result) {
                // A null result, or a reply that arrives once rvContent is null, is ignored. The
                // first page replaces the list and later pages append, both passing the server's
                // total count.
                if (result != null && rvContent != null) {
                    if (isMore) quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    else quickManager.dataNew(result.getObjects(), result.getTotalCount());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // The rollback applies only to more-loads, since a failed first load already
                // requested offset 0.
                if (isMore) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
