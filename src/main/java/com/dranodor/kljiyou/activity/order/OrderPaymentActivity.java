/*
 * Shows the combined amount due for a batch of orders and pays it with the method the user picks.
 * initData sums the order totals for display and sends the order ids to the prepare endpoint,
 * keeping the returned Payment in a field. The radio rows only set `type` and redraw the check
 * marks. The pay button then sends the stored Payment to the handler for that type. Until the
 * prepare call succeeds, `payment` stays null and the pay button does nothing.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.Payment;
import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.PayUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The four PAY_ constants are the values `type` can take; each maps to one row and one check-mark
 * ImageView in resetPay.
 */
public class OrderPaymentActivity extends BaseActivity<OrderPaymentActivity> {
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_BALANCE = 3;
    public static final int PAY_REMITTANCE = 4;

    @BindView(R.id.tvTotalPrice)
    TextView tvTotalPrice;
    @BindView(R.id.tvBalance)
    TextView tvBalance;
    @BindView(R.id.ivAlipay)
    ImageView ivAlipay;
    @BindView(R.id.ivWechat)
    ImageView ivWechat;
    @BindView(R.id.ivBalance)
    ImageView ivBalance;
    @BindView(R.id.ivRemittance)
    ImageView ivRemittance;

    /**
     * Read from the "orders" extra put by goActivity; may be null if the activity is started
     * without it, in which case initData does nothing.
     */
    private List<Order> orders;
    private Payment payment;
    /**
     * Alipay is preselected, so pay() works even if the user never taps a row.
     */
    private int type = PAY_ALIPAY;

    /**
     * The list is passed as an ArrayList because Intent.putExtra needs a Serializable, and
     * initLayout reads it back with getSerializableExtra.
     */
    public static void goActivity(Activity from, ArrayList<Order> orders) {
        Intent intent = new Intent(from, OrderPaymentActivity.class);
        intent.putExtra("orders", orders);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        //noinspection unchecked
        orders = (List<Order>) mIntent.getSerializableExtra("orders");
        return R.layout.activity_order_payment;
    }

    @Override
    protected void initView() {
        initTopBackMessage("选择付款方式");
    }

    @Override
    protected void initData() {
        Map<String, Object> map = new HashMap<>();
        // Both the displayed total and the prepare request depend on the order list, so neither
        // runs without it.
        if (orders != null) {
            List<String> orderIdList = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (Order order : orders) {
                orderIdList.add(order.getId());
                // BigDecimal keeps the sum exact; for example, totals 10.50 and 5.00 give 15.50,
                // which the next line formats as "￥15.50".
                total = total.add(order.getTotal());
            }
            tvTotalPrice.setText(String.format("￥%.2f", total));
            map.put("orderIdList", orderIdList);

            // The server builds one Payment for all listed order ids; its id is later used by
            // payBalance.
            Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).prepare(map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<Payment>() {
                @Override
                public void onSuccess(Payment result) {
                    // A null result leaves any earlier payment in place and keeps pay() disabled.
                    if (result != null) {
                        payment = result;
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }

    }

    @OnClick({R.id.llAlipay, R.id.llWechat, R.id.llBalance, R.id.llRemittance, R.id.tvGoPay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAlipay:
                type = PAY_ALIPAY;
                resetPay();
                break;
            case R.id.llWechat:
                type = PAY_WECHAT;
                resetPay();
                break;
            case R.id.llBalance:
                type = PAY_BALANCE;
                resetPay();
                break;
            case R.id.llRemittance:
                type = PAY_REMITTANCE;
                resetPay();
                break;
            case R.id.tvGoPay:
                pay();
                break;
        }
    }

    /**
     * Clearing all four icons first is what removes the previous selection; setting only the new
     * one would leave two rows checked.
     */
    private void resetPay() {
        ivAlipay.setImageResource(R.mipmap.btn_rb);
        ivWechat.setImageResource(R.mipmap.btn_rb);
        ivBalance.setImageResource(R.mipmap.btn_rb);
        ivRemittance.setImageResource(R.mipmap.btn_rb);

        switch (type) {
            case PAY_ALIPAY:
                ivAlipay.setImageResource(R.mipmap.btn_rb_pre);
                break;
            case PAY_WECHAT:
                ivWechat.setImageResource(R.mipmap.btn_rb_pre);
                break;
            case PAY_BALANCE:
                ivBalance.setImageResource(R.mipmap.btn_rb_pre);
                break;
            case PAY_REMITTANCE:
                ivRemittance.setImageResource(R.mipmap.btn_rb_pre);
                break;
        }
    }

    private void pay() {
        // Nothing happens while the prepare request is pending or after it failed, because payment
        // is still null then.
        if (payment != null) {
            switch (type) {
                case PAY_ALIPAY:
                    PayUtils.alipay(mActivity, loading, payment, new PayUtils.PayCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                    break;
                case PAY_WECHAT:
                    PayUtils.wechat(mActivity, loading, payment);
                    break;
                // PAY_REMITTANCE has no case here, so choosing it and tapping pay does nothing.
                case PAY_BALANCE:
                    payBalance();
                    break;
            }
        }
    }

    /**
     * Asks for the payment password in a dialog, then charges the account balance for the stored
     * payment id.
     */
    private void payBalance() {
        ViewUtils.showPayPassword(mActivity, new ViewUtils.PasswordListener() {
            @Override
            public void password(String password) {
                // An empty password closes the flow without a request or a loading indicator.
                if (!TextUtils.isEmpty(password)) {
                    loading.show();
                    Map<String, Object> map = new HashMap<>();
                    // The password is sent only as the lower-cased result of
                    // EncryptUtils.encryptMD5ToString, not as typed.
                    map.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
                    Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                            .payBalance(payment.getId(), map);
                    HttpUtils.enqueue(call, new HttpUtils.CallBack<Payment>() {
                        @Override
                        public void onSuccess(Payment result) {
                            loading.dismiss();
                        }

                        @Override
                        public void onFailure(int httpCode, String errorMessage) {
                            loading.dismiss();
                            MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                        }
                    });
                }
            }
        });
    }
}
