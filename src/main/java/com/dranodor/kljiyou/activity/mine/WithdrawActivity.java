/*
 * Lets the user withdraw part of a balance, passed in by the caller, to a bank card. goActivity
 * puts the balance in the intent, and initLayout reads it back before initView uses it to build
 * the amount hint. initData fetches the default card, and the user can instead pick one through
 * PaymentAccountActivity, whose result arrives in onActivityResult. A text watcher keeps withdraw
 * and the total label in step with the amount field. sure() checks the card, the minimum and the
 * cap before posting the request and handing the returned Withdraw to WithdrawSuccessActivity.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Bank;
import com.dranodor.base.domain.Withdraw;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.filter.Length2Filter;
import com.dranodor.kljiyou.utils.MyUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class WithdrawActivity extends BaseActivity<WithdrawActivity> {
    /**
     * Request code for the card picker; onActivityResult matches it to know that the result
     * carries a "bank" extra.
     */
    public static final int SELECT_BANK = 1;
    @BindView(R.id.tvBank)
    TextView tvBank;
    @BindView(R.id.llBank)
    LinearLayout llBank;
    @BindView(R.id.ivLogo)
    ImageView ivLogo;
    @BindView(R.id.tvCardName)
    TextView tvCardName;
    @BindView(R.id.tvCardNum)
    TextView tvCardNum;
    @BindView(R.id.etCharge)
    EditText etCharge;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    /**
     * Card the money goes to; it is null until the default-card request or the picker supplies
     * one, and sure() refuses to submit while it is null.
     */
    private Bank mBank;
    private BigDecimal balance;
    /**
     * Amount parsed from etCharge by the text watcher; it starts at zero so that a submit before
     * anything is typed fails the 100 minimum in sure().
     */
    private BigDecimal withdraw = BigDecimal.ZERO;

    public static void goActivity(Activity from, BigDecimal balance) {
        Intent intent = new Intent(from, WithdrawActivity.class);
        intent.putExtra("balance", balance);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Read here rather than in initView because initView already needs balance for the hint;
        // both initView and sure() compare against it, so the extra must be present.
        balance = (BigDecimal) mIntent.getSerializableExtra("balance");
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initView() {
        initTopBackMessage("提现");
        // The hint shows the lower of the balance and 30000; for example, a balance of 45000 gives
        // the fixed 30000 text, while 1234.5 gives "1234.50".
        if (balance.compareTo(new BigDecimal("30000")) == 1) etCharge.setHint(String.format("本次最多提现30000元", balance));
        else etCharge.setHint(String.format("本次最多提现%.2f元", balance));
        etCharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field counts as zero instead of being parsed, since new
                // BigDecimal("") throws; any other text goes straight to the BigDecimal
                // constructor.
                if (TextUtils.isEmpty(s)) withdraw = BigDecimal.ZERO;
                else withdraw = new BigDecimal(s.toString());
                tvTotal.setText(String.format("￥%.2f", withdraw));
            }
        });
        etCharge.setFilters(new InputFilter[]{new Length2Filter()});
    }

    @Override
    protected void initData() {
        Call<Bank> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getDefaultBank();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Bank>() {
            @Override
            public void onSuccess(Bank result) {
                // A null ivLogo is taken to mean the views are no longer bound, so a response that
                // arrives late is ignored.
                if (ivLogo != null) {
                    mBank = result;
                    setBankView();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick({R.id.llSelectBank, R.id.btnSure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSelectBank:
                // Starts the picker with SELECT_BANK so that the chosen card comes back through
                // onActivityResult.
                PaymentAccountActivity.goActivity(mActivity, SELECT_BANK);
                break;
            case R.id.btnSure:
                sure();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without RESULT_OK, which leaves the current card in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_BANK:
                    mBank = (Bank) data.getSerializableExtra("bank");
                    setBankView();
                    break;
            }
        }
    }


    private void setBankView() {
        if (mBank != null) {
            tvBank.setVisibility(View.GONE);
            llBank.setVisibility(View.VISIBLE);
            GlideUtils.load(mActivity, "http://cdn.app.example/", mBank.getBankLogo(), ivLogo);
            tvCardName.setText(mBank.getBankName());
            // Shows only the last four characters of the card number, so "6222021234567890" ends
            // in "7890"; the number needs at least four characters.
            tvCardNum.setText(String.format("尾号%s", mBank.getCardNum().substring(mBank.getCardNum().length() - 4, mBank.getCardNum().length())));
        }
    }

    private void sure() {
        // Checks run in order: a card is selected, the amount is at least 100, and then the cap,
        // which is 30000 when the balance exceeds 30000 and otherwise the balance itself.
        if (mBank == null) ToastUtils.toast("请选择银行卡");
        else if (withdraw.compareTo(new BigDecimal("100")) == -1) {
            ToastUtils.toast("说明：单次提现金额最低100元，最高不超过3万元");
        } else {
            // For example, a balance of 50000 with an amount of 35000 is refused by the 30000 cap,
            // a balance of 500 with 600 is refused for exceeding the balance, and a balance of 500
            // with 300 passes.
            if (balance.compareTo(new BigDecimal("30000")) == 1) {
                if (withdraw.compareTo(new BigDecimal("30000")) == 1) {
                    ToastUtils.toast(String.format("说明：单次提现金额最低100元，最高不超过3万元", balance));
                    return;
                }
            } else {
                if (withdraw.compareTo(balance) == 1) {
                    ToastUtils.toast(String.format("本次最多提现%.2f元", balance));
                    return;
                }
            }
            // Request body: the card's bank name, the full card number, the holder's name and the
            // validated amount.
            Map<String, Object> map = new HashMap<>();
            map.put("bank", mBank.getBankName());
            map.put("cardNum", mBank.getCardNum());
            map.put("accountName", mBank.getHolderName());
            map.put("amount", withdraw);
            // The loading dialog is shown before enqueueing and dismissed in both callbacks.
            loading.show();
            Call<Withdraw> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).withdraw(map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<Withdraw>() {
                @Override
                public void onSuccess(Withdraw result) {
                    loading.dismiss();
                    // Finishing after starting the receipt screen keeps Back from returning to the
                    // filled-in form.
                    WithdrawSuccessActivity.goActivity(mActivity, result);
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
