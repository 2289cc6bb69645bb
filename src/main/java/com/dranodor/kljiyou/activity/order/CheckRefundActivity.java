/*
 * Shows the latest after-sales request of one order to the shop and lets the shop agree to it or
 * reject it. initData fetches the newest log entry and fills the refund type, reason type, amounts
 * and reason text from it. Agreeing submits at once, while rejecting first opens the dialog from
 * ViewUtils.showRefund and submits the text it returns. Both paths go through shopAfterSales,
 * which on success posts an orderRefresh event and closes the screen.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.OrderHistory;
import com.dranodor.base.domain.Reason;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 退款审核
 */
public class CheckRefundActivity extends BaseActivity<CheckRefundActivity> {


    @BindView(R.id.tvRefundType)
    TextView tvRefundType;
    @BindView(R.id.tvReasonType)
    TextView tvReasonType;
    @BindView(R.id.tvRefundAmount)
    TextView tvRefundAmount;
    @BindView(R.id.tvPlatRefund)
    TextView tvPlatRefund;
    @BindView(R.id.tvReason)
    TextView tvReason;

    /**
     * Order id from the launching intent, used both to load the log and to submit the decision.
     */
    private String orderId;

    public static void goActivity(Activity from, String orderId) {
        Intent intent = new Intent(from, CheckRefundActivity.class);
        intent.putExtra("orderId", orderId);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        orderId = mIntent.getStringExtra("orderId");
        return R.layout.activity_check_refund;
    }

    @Override
    protected void initView() {
        initTopBackMessage("退款审核");
    }

    @Override
    protected void initData() {
        getReason();
    }

    private void getReason() {
        Call<TotalList<OrderHistory>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shopAfterSalesLogLatest(orderId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<OrderHistory>>() {
            @Override
            public void onSuccess(TotalList<OrderHistory> result) {
                // Only the first entry of the list is shown. An empty or missing list leaves every
                // view untouched, and the tvReason null check skips rendering when that view is
                // not bound.
                if (result != null && result.getObjects() != null && result.getObjects().size() > 0 && tvReason != null) {
                    OrderHistory orderHistory = result.getObjects().get(0);
                    // Type 101 is shown as return-and-refund; every other value is shown as
                    // refund-only.
                    if (orderHistory.getType() == 101) {
                        tvRefundType.setText("退货并退款");
                    } else {
                        tvRefundType.setText("仅退款");
                    }
                    List<Reason> list = result.getReasonTypes();
                    // reasonType is compared as text against each key, so key "3" matches
                    // reasonType 3. With no match the label keeps its layout text, and with
                    // several matches the last one wins.
                    for (Reason reason : list) {
                        if (reason.getKey().equals(""+orderHistory.getReasonType())) {
                            tvReasonType.setText(reason.getValue());
                        }
                    }
                    tvRefundAmount.setText(String.format(Locale.getDefault(), "%.2f", orderHistory.getRefundAmount()));
                    // The first figure is the refund amount minus the platform share. For example,
                    // a refund of 100.00 with a platform share of 30.00 shows "70.00（平台承担￥30.00）".
                    tvPlatRefund.setText(String.format(Locale.getDefault(), "%.2f（平台承担￥%.2f）", orderHistory.getRefundAmount().subtract(orderHistory.getPlatRefundAmount()), orderHistory.getPlatRefundAmount()));
                    tvReason.setText(orderHistory.getReason());
                }
            }
            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // A failed load is only reported, and the fields keep their layout defaults.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick({R.id.btnAgree, R.id.btnReject})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReject:
                reject();
                break;
            case R.id.btnAgree:
                agree();
                break;
        }
    }

    /**
     * 拒绝申请
     */
    private void reject() {
        // The request is sent from inside the listener, so nothing is submitted until the dialog
        // calls refund with the entered text.
        ViewUtils.showRefund(mActivity, new ViewUtils.RefundListener() {
            @Override
            public void refund(String refund) {
                shopAfterSales(0, refund);
            }
        });
    }

    /**
     * 同意申请
     */
    private void agree() {
        // Agreeing needs no reason, so null keeps the reason key out of the request body.
        shopAfterSales(1, null);
    }

    /**
     * 商家售后（同意/拒绝）
     */
    private void shopAfterSales(final int type, String reason) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        // A null or empty reason is left out of the body rather than sent as an empty field.
        if (!TextUtils.isEmpty(reason)) {
            map.put("reason", reason);
        }

        loading.show();
        Call<ResponseBody> call = HttpUtils.call( HttpUtils.Head.token, HttpUtils.Factory.gson).shopAfterSales(orderId, map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh,""));//刷新订单列表
                if (type == 0) {
                    ToastUtils.toast("已拒绝");
                } else {
                    ToastUtils.toast("已同意");
                }
                loading.dismiss();
                finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // The screen stays open on failure, so the shop can agree or reject again.
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
