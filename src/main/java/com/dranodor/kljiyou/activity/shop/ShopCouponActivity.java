/*
 * Lists the shop's coupon codes in pages of 20 through a QuickManager, restarting at the first
 * page on each resume. Each request's offset is the adapter's current item count. The response
 * goes to dataNew for a refresh or to dataAdd for a further page. A click handler opens the
 * add-coupon screen, and the list reloads when this screen resumes.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.CouponAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class ShopCouponActivity extends BaseActivity<ShopCouponActivity> {


    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    private CouponAdapter couponAdapter;

    private QuickManager quickManager;
    private int offset;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, ShopCouponActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_shop_coupon;
    }

    @Override
    protected void initView() {
        initTopBackMessage("优惠管理");
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The same RecyclerView and adapter are also handed to QuickManager below, together with a
        // new LinearLayoutManager.
        couponAdapter = new CouponAdapter(mActivity, 2, null);
        rvContent.setAdapter(couponAdapter);

        quickManager = new QuickManager(mActivity).initRecycler(rvContent)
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

    }

    @Override
    protected void onResume() {
        super.onResume();
        getCoupon(false);
    }

    @OnClick(2131230781)
    public void onClick() {
        // Returning from the add screen triggers onResume, which reloads from the first page so a
        // new coupon appears.
        AddCouponActivity.goActivity(mActivity);
    }

    private void getCoupon(final boolean isMore) {
        // A refresh starts at 0. A further page starts after the items already shown, so 20 shown
        // gives offset 20.
        if (!isMore)
            offset = 0;
        else
            offset = couponAdapter.getData().size();
        Call<TotalList<CouponCode>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .couponCode(offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<CouponCode>>() {
            @Override
            public void onSuccess(TotalList<CouponCode> result) {
                if (rvContent != null) {
                    // dataNew replaces the list with the first page and dataAdd appends a later
                    // one; both also receive the server total.
                    if (isMore)
                        quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    else
                        quickManager.dataNew(result.getObjects(), result.getTotalCount());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
