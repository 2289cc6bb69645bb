/*
 * Lists the user's coupons, 20 at a time, so one can be picked for an order total. The shop id and
 * total come in as extras and are also given to the adapter. A tap checks the total against the
 * coupon's minimum order amount. It then posts the coupon as an RxUtils event and closes, and the
 * event id depends on whether a shop id was given. The paging state lives in offset and total:
 * getCoupon resets them on a first load and moves offset forward for each load-more.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.CouponAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.math.BigDecimal;

import retrofit2.Call;

public class SelectCouponActivity extends BaseActivity<SelectCouponActivity> {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    private String shopId;
    private BigDecimal totalPrice;
    private QuickManager quickManager;
    private CouponAdapter couponAdapter;
    /**
     * offset is the start index of the last page requested. total is the count reported by the
     * server, and it stops load-more once all items are shown.
     */
    private int offset, total;

    public static void goActivity(Activity activity, String shopId, BigDecimal totalPrice) {
        Intent intent = new Intent(activity, SelectCouponActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("totalPrice", totalPrice);
        activity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        shopId = mIntent.getStringExtra("shopId");
        totalPrice = (BigDecimal) mIntent.getSerializableExtra("totalPrice");
        return R.layout.activity_select_coupon;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我的优惠券");
        // The adapter gets the order total, so it can use it when showing each coupon.
        couponAdapter = new CouponAdapter(mActivity, 4, totalPrice);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(couponAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // Example: total is 45 and pages at offsets 0 and 20 show 40 rows. Since
                        // 40 < 45, offset 40 is requested. After that, 45 rows are shown and no
                        // request is sent.
                        if (currentCount < total)
                            getCoupon(true);
                    }
                });
        AdapterUtils.setClickListener(rvContent, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                CouponCode couponCode = (CouponCode) couponAdapter.getItem(i);
                // If no total was passed, a tap does nothing and the screen stays open.
                if (totalPrice != null) {
                    // Equal amounts pass. A total of 100 is accepted for a minimum of 100 and
                    // refused for a minimum of 100.01.
                    if (totalPrice.compareTo(couponCode.getMinOrderAmount()) >= 0) {
                        // A null or empty shop id posts the service-order coupon event. Any other
                        // shop id posts the order coupon event.
                        if(TextUtils.isEmpty(shopId)){
                            RxUtils.get().post(new RxEvent(RxEvent.ID.orderServiceCoupon, couponCode));
                        }else {
                            RxUtils.get().post(new RxEvent(RxEvent.ID.orderCoupon, couponCode));
                        }
                        finish();
                    } else {
                        ToastUtils.toast("您当前订单额度不满足此优惠券的可用条件");
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        getCoupon(false);
    }

    private void getCoupon(final boolean isMore) {
        if (!isMore) {
            // A first load starts paging again from zero, so a reload never carries over an old
            // offset or count.
            offset = 0;
            total = 0;
        } else {
            // The offset moves forward before the request and is rolled back if the request
            // fails, so the next load-more asks for the same page again.
            offset += 20;
        }
        Call<TotalList<CouponCode>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).userCouponCode(offset, 20, shopId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<CouponCode>>() {
            @Override
            public void onSuccess(TotalList<CouponCode> result) {
                if (rvContent != null) {
                    // total is read from every response, so a count that changes on the server is
                    // picked up by the next load-more check.
                    total = result.getTotalCount();
                    // Load-more pages are appended and a first load replaces the list. Both calls
                    // also pass the count for the manager.
                    if (isMore)
                        quickManager.dataAdd(result.getObjects(), total);
                    else
                        quickManager.dataNew(result.getObjects(), total);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                if (isMore) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
