/*
 * Lets the user file an after-sales refund request for one order. The order comes from the intent,
 * and its subtotal prefills the amount field. The latest after-sales log is fetched to show an
 * earlier reason if one exists. The reason category is picked in RefundReasonActivity and comes
 * back through onActivityResult. commit() checks the input, posts the request, and on success
 * sends orderRefresh so the open order lists reload.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.OrderHistory;
import com.dranodor.base.domain.Reason;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.filter.Length2Filter;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class RefundActivity extends BaseActivity<RefundActivity> {
    /**
     * Request code used to start RefundReasonActivity and to match its result in onActivityResult.
     */
    public static final int SELECT_REASON = 1;
    private Order mOrder;
    /**
     * Stays null until a reason is picked; commit() refuses to submit without it.
     */
    private Reason mReason;

    @BindView(R.id.rvRefund101)
    RadioButton rvRefund101;
    @BindView(R.id.rbRefund102)
    RadioButton rbRefund102;
    @BindView(R.id.llReason)
    LinearLayout llReason;
    @BindView(R.id.tvReason)
    TextView tvReason;
    @BindView(R.id.tvReasonType)
    TextView tvReasonType;
    @BindView(R.id.etRefundAmount)
    EditText etRefundAmount;
    @BindView(R.id.etReason)
    EditText etReason;

    public static void goActivity(Activity from, Order order) {
        Intent intent = new Intent(from, RefundActivity.class);
        intent.putExtra("order", order);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mOrder = (Order) mIntent.getSerializableExtra("order");
        return R.layout.activity_refund;
    }

    @Override
    protected void initView() {
        initTopBackMessage("申请退款");
        // Length2Filter is applied to what the user types into the amount field.
        etRefundAmount.setFilters(new InputFilter[]{new Length2Filter()});
    }

    @Override
    protected void initData() {
        if (mOrder != null) {
            // The amount field is prefilled from the subtotal, but commit() checks the entered
            // amount against getTotal().
            etRefundAmount.setText(String.format("%s", BigDecimalHelp.price2Str2(mOrder.getSubtotal())));
        }
        getReason();
    }

    /**
     * Only the first object of the latest after-sales log is shown; an empty or missing list
     * leaves llReason hidden.
     */
    private void getReason() {
        Call<TotalList<OrderHistory>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .afterSalesLogLatest(mOrder.getId());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<OrderHistory>>() {
            @Override
            public void onSuccess(TotalList<OrderHistory> result) {
                if (result != null && result.getObjects() != null && result.getObjects().size() > 0) {
                    // The response can arrive after the views are gone, so the UI update is
                    // skipped when tvReason is null.
                    if (tvReason != null) {
                        tvReason.setText(result.getObjects().get(0).getReason());
                        llReason.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick({R.id.llReasonType, R.id.btnCancel, R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llReasonType:
                RefundReasonActivity.goActivity(mActivity, SELECT_REASON);
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnCommit:
                commit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without RESULT_OK, so any previously chosen reason is kept.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_REASON:
                    mReason = (Reason) data.getSerializableExtra("reason");
                    if (mReason != null) {
                        tvReasonType.setText(mReason.getValue());
                    }
                    break;
            }
        }
    }

    /**
     * Checks run in this order: reason picked, amount above zero, amount not above the order
     * total. Only the first failing check is reported.
     */
    private void commit() {
        String amount = etRefundAmount.getText().toString().trim();
        String reason = etReason.getText().toString().trim();
        if (mReason == null) {
            // The field's hint is reused as the toast text, so no separate message is needed.
            ToastUtils.toast(tvReasonType.getHint());
        } else if (!BigDecimalHelp.gtZero(amount)) {
            etRefundAmount.requestFocus();
            etRefundAmount.setError("退款金额必须大于0");
        } else if (!BigDecimalHelp.compareLe(amount, mOrder.getTotal())) {
            etRefundAmount.requestFocus();
            etRefundAmount.setError("退款金额不能大于支付金额");
        } else {
            Map<String, Object> map = new HashMap<>();
            // The request type is 102 when rbRefund102 is checked and 101 otherwise, so the 101
            // button is the default even if neither is checked.
            if (rbRefund102.isChecked()) {
                map.put("type", 102);
            } else {
                map.put("type", 101);
            }
            // The amount is sent as the trimmed string the user entered.
            map.put("refundAmount", amount);
            map.put("reasonType", mReason.getKey());
            // The free-text reason is optional and left out of the body when blank.
            if (!TextUtils.isEmpty(reason)) {
                map.put("reason", reason);
            }

            loading.show();
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                    .afterSales(mOrder.getId(), map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    // OrderSingleActivity listens for this event and reloads its first page, so
                    // the refunded order's new state shows after this screen closes.
                    RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                    ToastUtils.toast("申请成功");
                    loading.dismiss();
                    finish();
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }
}
