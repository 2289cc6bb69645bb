/*
 * Takes a recharge amount, shows it as a formatted total while it is typed, and on confirm asks
 * the server for a payment to hand to the chosen channel. select starts at 100 and changes only
 * when the PaySelectWidget reports a choice; the balance and remittance options are hidden. The
 * screen closes when the Alipay callback reports success or when an orderPay event is posted.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Payment;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.PayUtils;
import com.dranodor.kljiyou.widget.PaySelectWidget;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

public class ChargeActivity extends BaseActivity<ChargeActivity> {
    @BindView(R.id.etCharge)
    EditText etCharge;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.paySelect)
    PaySelectWidget paySelect;
    /**
     * Channel code. 100 runs the Alipay branch in pay and 101 the WeChat branch; any other value
     * makes pay do nothing after the request.
     */
    private int select = 100;
    /**
     * Drives only the displayed total. The request sends the field's text instead.
     */
    private BigDecimal charge = BigDecimal.ZERO;
    private Observable<String> observable;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, ChargeActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_charge;
    }

    @Override
    protected void initView() {
        initTopBackMessage("充值");
        etCharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    charge = BigDecimal.ZERO;
                } else {
                    try {
                        // BigDecimal keeps the typed digits exactly, and %.2f rounds it half up,
                        // so '1.005' shows ￥1.01 and '12' shows ￥12.00.
                        charge = new BigDecimal(s.toString());
                    } catch (NumberFormatException e) {
                        // incomplete input such as "."
                        charge = BigDecimal.ZERO;
                    }
                }
                tvTotal.setText(String.format("￥%.2f", charge));
            }
        });

        paySelect.setBalanceVisible(false);
        paySelect.setRemittanceVisible(false);
        paySelect.setPaySelectListener(new PaySelectWidget.PaySelectListener() {
            @Override
            public void paySelect(int select) {
                ChargeActivity.this.select = select;
            }
        });
    }

    @Override
    protected void initData() {
        // Registered here and released in onDestroy with the same id and observable. Any orderPay
        // event closes this screen.
        observable = RxUtils.get().register(RxEvent.ID.orderPay, new Action1<String>() {
            @Override
            public void call(String s) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.get().unregister(RxEvent.ID.orderPay, observable);
    }

    @OnClick(R.id.btnConfirm)
    public void onClick() {
        pay();
    }

    private void pay() {
        String charge = etCharge.getText().toString().trim();
        // Only emptiness is checked here. The trimmed text is sent as typed, so '12.3' goes out as
        // the string '12.3'.
        if (TextUtils.isEmpty(charge)) {
            etCharge.requestFocus();
            etCharge.setError(etCharge.getHint());
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("amount", charge);
            loading.show();
            Call<Payment> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).recharge(map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<Payment>() {
                @Override
                public void onSuccess(Payment result) {
                    // On success the loading dialog is passed to PayUtils rather than dismissed
                    // here.
                    switch (select) {
                        case 100:
                            PayUtils.alipay(mActivity, loading, result, new PayUtils.PayCallback() {
                                @Override
                                public void onSuccess() {
                                    finish();
                                }

                                // A failed Alipay payment leaves the screen open with nothing done
                                // here.
                                @Override
                                public void onFailure() {

                                }
                            });
                            break;
                        case 101:
                            // This branch passes no callback, so closing afterwards is left to the
                            // orderPay event registered in initData.
                            PayUtils.wechat(mActivity, loading, result);
                            break;
                    }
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
