/*
 * Lists the user's coupon codes in pages of 20 from the userCouponCode endpoint. Tapping a row
 * opens the detail page of the coupon's shop. initView builds the adapter, the QuickManager and
 * the click listener. initData loads the first page and the load-more listener loads later ones.
 * Both go through getCoupon, which sets offset and passes the result to QuickManager. This screen
 * shows no loading dialog.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.adapter.CouponAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import retrofit2.Call;

/**
 * 我的优惠券
 */

public class MyCouponActivity extends BaseActivity<MyCouponActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private CouponAdapter couponAdapter;
    /**
     * Start index for the next request; reset to 0 on a fresh load, otherwise taken from the
     * adapter's row count.
     */
    private int offset;
    private QuickManager quickManager;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, MyCouponActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我的优惠券");

        couponAdapter = new CouponAdapter(mActivity, 1, null);

        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(couponAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // The count QuickManager supplies is not used; getCoupon takes the offset
                        // from couponAdapter.
                        getCoupon(true);
                    }
                });

        // position indexes the adapter's rows. A shop coupon opens that shop's detail page; a
        // platform coupon (type 4099) has no shop.
        AdapterUtils.setClickListener(rvContent, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows whose coupon has no shop do nothing on tap; otherwise the shop id and a
                // false flag go straight to ShopDetailActivity.
                CouponCode couponCode = couponAdapter.getItem(position);
                if (couponCode.getShop() != null)
                    ShopDetailActivity.goActivity(mActivity, false, couponCode.getShop().getId());
            }
        });
    }

    @Override
    protected void initData() {
        getCoupon(false);
    }

    /**
     * 获取优惠券
     */
    private void getCoupon(final boolean isMore) {
        // A fresh load starts at 0; load-more continues after the rows already shown, so with 20
        // rows the next request starts at index 20.
        if (!isMore)
            offset = 0;
        else
            offset = couponAdapter.getData().size();

        // The trailing null argument is passed unchanged to userCouponCode, alongside offset and a
        // page size of 20.
        Call<TotalList<CouponCode>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .userCouponCode(offset, 20, null);

        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<CouponCode>>() {
            @Override
            public void onSuccess(TotalList<CouponCode> result) {
                // The callback is asynchronous, so a null view field by then means the result is
                // discarded rather than applied.
                if (rvContent != null) {
                    if (isMore) {
                        quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    } else {
                        quickManager.dataNew(result.getObjects(), result.getTotalCount());
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // A failure leaves the list unchanged and only reports the error through MyUtils.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
