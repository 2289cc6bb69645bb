/*
 * Takes payment for one of three charge kinds chosen by the tag extra: a shop deposit, a set of
 * orders, or a product's auction deposit. The tag read in initLayout sets the title in initView.
 * In initData it picks which server call fetches the Payment record that the later payment steps
 * need, and onResume refreshes the balance shown by the selector. Tapping the pay button sends
 * that Payment to Alipay, WeChat or a balance payment according to select, which the selector
 * widget's listener keeps current. Completion arrives through the Alipay callback, the
 * balance-payment response or the orderPay bus event, all of which go to success, which uses
 * closeCurrent to swallow one event after the user was sent to top up.
 */
package com.dranodor.kljiyou.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.Payment;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.mine.ChargeActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.PayUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.dranodor.kljiyou.widget.PaySelectWidget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

public class PaymentActivity extends BaseActivity<PaymentActivity> {

    /**
     * Values of the tag extra. initView, initData and success each switch on them, and initLayout
     * falls back to TAG_SHOP when the extra is absent.
     */
    public static final int TAG_SHOP = 10;
    public static final int TAG_ORDER = 20;
    public static final int TAG_PRODUCT = 30;

    @BindView(R.id.tvOrder)
    TextView tvOrder;
    @BindView(R.id.paySelect)
    PaySelectWidget paySelect;
    @BindView(R.id.tvDeposit)
    TextView tvDeposit;
    @BindView(R.id.tvPay)
    TextView tvPay;

    /**
     * Kept so onDestroy can unregister the same subscription that initData registered for the
     * orderPay event.
     */
    private Observable<String> observable;

    private int tag;
    /**
     * Payment method code: pay treats 100 as Alipay, 101 as WeChat and 102 as balance. It starts
     * at 100 and is replaced whenever the selector widget reports a choice.
     */
    private int select = 100;
    /**
     * Payment record issued by the server. It stays null until the tag's request succeeds, and pay
     * ignores taps while it is null.
     */
    private Payment payment;
    /**
     * Latest account balance from getBalance. While it is still null, payBalance does nothing.
     */
    private BigDecimal balance;
    /**
     * Cleared when the insufficient-balance branch opens the charge screen, and set back to true
     * by onResume on every return.
     */
    private boolean closeCurrent = true;

    private String productId;
    private List<Order> orders;

    /**
     * 保证金
     *
     * @param from      Activity
     * @param tag       TAG_PRODUCT
     * @param productId 产品编号
     */
    public static void goActivity(Activity from, int tag, String productId) {
        Intent intent = new Intent(from, PaymentActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("productId", productId);
        from.startActivity(intent);
    }

    /**
     * 订单付款
     */
    public static void goActivity(Activity from, ArrayList<Order> orders) {
        Intent intent = new Intent(from, PaymentActivity.class);
        intent.putExtra("tag", TAG_ORDER);
        intent.putExtra("orders", orders);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        tag = mIntent.getIntExtra("tag", TAG_SHOP);
        productId = mIntent.getStringExtra("productId");
        // Only the order launcher puts this list. For the other tags it is null, and prepare then
        // sends no request.
        orders = (List<Order>) mIntent.getSerializableExtra("orders");

        return R.layout.activity_payment;
    }

    @Override
    protected void initView() {

        // Mirrors the widget's choice into select, which pay reads when the button is tapped.
        paySelect.setPaySelectListener(new PaySelectWidget.PaySelectListener() {
            @Override
            public void paySelect(int select) {
                PaymentActivity.this.select = select;
            }
        });
        String title = "";
        String pay = "";

        // Remittance is hidden for every tag. The switch then sets the title and amount label, and
        // only the order case makes the amount view visible here.
        paySelect.setRemittanceVisible(false);
        switch (tag) {
            case TAG_SHOP:
                title = "经营保证金";
                pay = "保证金：";
                break;
            case TAG_ORDER:
                title = "选择付款方式";
                pay = "实际金额：";
                tvDeposit.setVisibility(View.VISIBLE);
                break;
            case TAG_PRODUCT:
                title = "缴纳保证金";
                pay = "拍卖保证金：";
                // For auction deposits the selector is preset to 102, the balance branch in pay,
                // and Alipay is hidden.
                paySelect.setSelect(102);
                paySelect.setAlipayVisible(false);
                break;
        }

        initTopBackMessage(title);
        tvPay.setText(pay);
    }

    @Override
    protected void initData() {
        switch (tag) {
            case TAG_SHOP:
                shopDeposit();
                break;
            case TAG_ORDER:
                prepare();
                break;
            case TAG_PRODUCT:
                bidDeposit();
                break;
        }

        // Any orderPay event runs success. Because pay passes no callback for WeChat, this is the
        // route by which that branch can complete.
        observable = RxUtils.get()
                .register(RxEvent.ID.orderPay, new Action1<String>() {
                    @Override
                    public void call(String s) {
                        success();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms closing on each return to the screen, including back from the charge screen. It
        // also reloads the balance, since a top-up may have changed it.
        closeCurrent = true;
        getBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the subscription from initData so that events after the screen is gone don't call
        // success.
        RxUtils.get().unregister(RxEvent.ID.orderPay, observable);
    }

    private void getBalance() {
        Call<User> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .myBalance();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
            @Override
            public void onSuccess(User result) {
                // The null check on a bound view skips updating the field and the selector when
                // the response lands after the views are gone.
                if (tvOrder != null) {
                    balance = result.getBalance();
                    paySelect.setBalance(result.getBalance());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * 商家注册保证金
     */
    private void shopDeposit() {
        Map<String, Object> map = new HashMap<>();
        // The shop deposit request always asks for amount 500. The shown figure comes from the
        // returned Payment with two decimals, e.g. an amount of 500 shows as ￥500.00.
        map.put("amount", 500);
        Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .shopDeposit(map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Payment>() {
            @Override
            public void onSuccess(Payment result) {
                if (result != null) {
                    payment = result;
                    tvDeposit.setText(String.format("￥%.2f", payment.getAmount()));
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * 订单付款
     */
    private void prepare() {
        // Collects the id of every order into one list so that a single Payment covers them all.
        // Without an orders extra no request is sent and pay stays inert.
        if (orders != null) {
            Map<String, Object> map = new HashMap<>();
            List<String> orderIdList = new ArrayList<>();
            for (Order order : orders) {
                orderIdList.add(order.getId());
            }
            map.put("orderIdList", orderIdList);

            Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                    .prepare(map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<Payment>() {
                @Override
                public void onSuccess(Payment result) {
                    if (result != null) {
                        payment = result;
                        tvDeposit.setText(String.format("￥%.2f", payment.getAmount()));
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    /**
     * 拍卖保证金
     */
    private void bidDeposit() {
        // Without a product id no request is sent, so payment stays null and the pay button does
        // nothing.
        if (!TextUtils.isEmpty(productId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("referenceIds", productId);

            Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                    .bidDeposit(map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<Payment>() {
                @Override
                public void onSuccess(Payment result) {
                    if (result != null) {
                        payment = result;
                        tvDeposit.setText(String.format("￥%.2f", payment.getAmount()));
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    @OnClick(R.id.tvGoPay)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGoPay:
                pay();
                break;
        }
    }

    private void pay() {
        // Taps before the tag's request has returned are ignored because payment is still null. A
        // select value other than 100, 101 or 102 also does nothing.
        if (payment != null) {
            switch (select) {
                case 100:
                    // Alipay reports back through this callback. Success ends the flow, while a
                    // failure only shows a toast and leaves the screen open.
                    PayUtils.alipay(mActivity, loading, payment, new PayUtils.PayCallback() {
                        @Override
                        public void onSuccess() {
                            success();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils.toast("支付未完成");
                        }
                    });
                    break;
                case 101:
                    PayUtils.wechat(mActivity, loading, payment);
                    break;
                case 102:
                    payBalance();
                    break;
            }
        }
    }

    private void payBalance() {
        // All three values must be known. If the balance has not loaded yet, the tap is silently
        // ignored.
        if (payment != null && payment.getAmount() != null && balance != null) {
            // BigDecimal.compareTo returns 1 only when the amount exceeds the balance. Amount
            // 120.00 against balance 100.00 sends the user to top up, while 100.00 against 100.00
            // goes on to the password prompt.
            if (payment.getAmount().compareTo(balance) == 1) {
                ToastUtils.toast("账户余额不足，请充值");
                ChargeActivity.goActivity(mActivity);
                closeCurrent = false;
            } else {
                ViewUtils.showPayPassword(mActivity, new ViewUtils.PasswordListener() {
                    @Override
                    public void password(String password) {
                        // An empty entry sends nothing and shows no loading.
                        if (!TextUtils.isEmpty(password)) {
                            loading.show();
                            Map<String, Object> map = new HashMap<>();
                            // The request carries the MD5 digest of the password as lowercase hex
                            // rather than the typed text, and it pays the id of the Payment
                            // prepared for this screen.
                            map.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
                            Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                                    .payBalance(payment.getId(), map);
                            HttpUtils.enqueue(call, new HttpUtils.CallBack<Payment>() {
                                @Override
                                public void onSuccess(Payment result) {
                                    // The loading dialog is dismissed on both outcomes so that a
                                    // failure does not leave it showing.
                                    loading.dismiss();
                                    success();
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
    }

    private void success() {
        // a payment event after opening the charge screen only re-arms closing once
        if (!closeCurrent) {
            closeCurrent = true;
            return;
        }
        ToastUtils.toast("支付成功");
        // Shop and product deposits close this screen. The order flow instead opens HomeActivity
        // with 2 and does not call finish here.
        switch (tag) {
            case TAG_SHOP:
                finish();
                break;
            case TAG_ORDER:
                HomeActivity.goActivity(mActivity, 2);
                break;
            case TAG_PRODUCT:
                finish();
                // Broadcasts depositSuccess to bus listeners once the auction deposit is paid,
                // after finish has been requested.
                RxUtils.get().post(new RxEvent(RxEvent.ID.depositSuccess, ""));
                break;
        }
    }

}
