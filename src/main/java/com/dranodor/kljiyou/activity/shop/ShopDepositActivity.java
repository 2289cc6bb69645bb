/*
 * Shows the screen for paying the shop operating deposit. On start it requests a deposit payment
 * order for an amount of 500, stores the returned Payment and shows its amount, and at the same
 * time an alert explains why the deposit is needed. Tapping a payment row records the method in
 * type and redraws the three radio icons. Tapping the pay button dispatches on type to Alipay,
 * WeChat, or a hand-off to PaymentActivity. Nothing is paid until the order request has returned,
 * because pay() needs the stored payment.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Payment;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.PayUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 缴纳经营保证金
 */

public class ShopDepositActivity extends BaseActivity<ShopDepositActivity>{

    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_BALANCE = 3;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, ShopDepositActivity.class);
        from.startActivity(intent);
    }

    @BindView(R.id.ivAlipay) ImageView ivAlipay;
    @BindView(R.id.ivWechat) ImageView ivWechat;
    @BindView(R.id.ivBalance) ImageView ivBalance;
    @BindView(R.id.tvBalance) TextView tvBalance;
    @BindView(R.id.tvDeposit) TextView tvDeposit;

    /**
     * Starts as Alipay, but resetPay runs only on row clicks, so the radio icons shown before the
     * first click are whatever the layout sets.
     */
    private int type = PAY_ALIPAY;
    /**
     * Order returned by the deposit request; it stays null until that request succeeds, and pay()
     * does nothing while it is null.
     */
    private Payment payment;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_shop_deposit;
    }

    @Override
    protected void initView() {
        initTopBackMessage("经营保证金");
    }

    @Override
    protected void initData() {
        Map<String, Object> map = new HashMap<>();
        // This is the amount requested, but the text shown comes from the server's Payment,
        // formatted to two decimals, so an amount of 500 shows as ￥500.00.
        map.put("amount", 500);
        Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shopDeposit(map);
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
        // Shown right away rather than after the response, so the alert appears even when the
        // request fails.
        ViewUtils.showAlert(mActivity, "为保障消费者权益，所有店铺都必须在缴纳经营保证金之后才能发布商品。");
    }

    @OnClick({R.id.llAlipay, R.id.llWechat, R.id.llBalance, R.id.tvGoPay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAlipay: {
                type = PAY_ALIPAY;
                resetPay();
                break;
            }
            case R.id.llWechat: {
                type = PAY_WECHAT;
                resetPay();
                break;
            }
            case R.id.llBalance: {
                type = PAY_BALANCE;
                resetPay();
                break;
            }
            case R.id.tvGoPay: {
                pay();
                break;
            }
        }
    }

    /**
     * Sets all three icons to the unselected image first, then marks only the one matching type,
     * so exactly one is highlighted after any row click.
     */
    private void resetPay() {
        ivAlipay.setImageResource(R.mipmap.btn_rb);
        ivWechat.setImageResource(R.mipmap.btn_rb);
        ivBalance.setImageResource(R.mipmap.btn_rb);
        switch(type) {
            case PAY_ALIPAY: {
                ivAlipay.setImageResource(R.mipmap.btn_rb_pre);
                break;
            }
            case PAY_WECHAT: {
                ivWechat.setImageResource(R.mipmap.btn_rb_pre);
                break;
            }
            case PAY_BALANCE: {
                ivBalance.setImageResource(R.mipmap.btn_rb_pre);
                break;
            }
        }
    }

    private void pay() {
        if (payment != null) {
            switch (type) {
                case PAY_ALIPAY: {
                    // Only the Alipay path gets a result callback here: success closes this
                    // screen, while failure leaves it open so the user can choose again.
                    PayUtils.alipay(mActivity, loading, payment, new PayUtils.PayCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.toast("支付成功");
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils.toast("支付未完成");
                        }
                    });
                    break;
                }
                case PAY_WECHAT: {
                    // No callback is passed, so this screen stays open and does not react to the
                    // WeChat result itself.
                    PayUtils.wechat(mActivity, loading, payment);
                    break;
                }
                case PAY_BALANCE: {
                    // 余额支付（支付密码、余额不足去充值）由 PaymentActivity 的保证金模式完成
                    PaymentActivity.goActivity(mActivity, PaymentActivity.TAG_SHOP, null);
                    // Closes this screen right after starting PaymentActivity, so backing out of
                    // the payment screen does not return here.
                    finish();
                    break;
                }
            }
        }
    }

}
