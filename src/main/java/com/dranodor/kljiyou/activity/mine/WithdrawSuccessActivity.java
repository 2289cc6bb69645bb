/*
 * Shows the receipt for a finished withdrawal, built from the Withdraw object that
 * WithdrawActivity passes in the intent. The screen shows the amount twice, a fee, a masked card
 * and the holder's name. initLayout reads the extra and initData fills the views, and all of them
 * are left untouched when the extra is absent.
 */
package com.dranodor.kljiyou.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Withdraw;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;

import java.math.BigDecimal;
import java.util.Locale;

public class WithdrawSuccessActivity extends BaseActivity<WithdrawSuccessActivity> {
    @BindView(R.id.tvAmount)
    TextView tvAmount;
    @BindView(R.id.tvAmount2)
    TextView tvAmount2;
    @BindView(R.id.tvTransactionFee)
    TextView tvTransactionFee;
    @BindView(R.id.tvAccount)
    TextView tvAccount;
    @BindView(R.id.tvAccountName)
    TextView tvAccountName;

    private Withdraw mWithdraw;

    public static void goActivity(Context from, Withdraw withdraw) {
        Intent intent = new Intent(from, WithdrawSuccessActivity.class);
        intent.putExtra("withdraw", withdraw);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mWithdraw = (Withdraw) mIntent.getSerializableExtra("withdraw");
        return R.layout.activity_withdraw_success;
    }

    @Override
    protected void initView() {
        initTop("提现");
    }

    @Override
    protected void initData() {
        if (mWithdraw != null) {
            tvAmount.setText(String.format(Locale.getDefault(), "-￥%.2f", mWithdraw.getAmount()));
            tvAmount2.setText(String.format(Locale.getDefault(), "￥%.2f", mWithdraw.getAmount()));
            // The fee is a constant zero printed as ￥0.00, not a value read from the Withdraw.
            tvTransactionFee.setText(String.format(Locale.getDefault(), "￥%.2f", BigDecimal.ZERO));
            // Masks the card as its first four characters, four asterisks and its last four, so
            // "6222021234567890" becomes "6222****7890" after the bank name and a space; the card
            // number needs at least four characters.
            String account = mWithdraw.getBank() + " " + mWithdraw.getCardNum().substring(0, 4) + "****" + mWithdraw.getCardNum().substring(mWithdraw.getCardNum().length() - 4, mWithdraw.getCardNum().length());
            tvAccount.setText(account);
            tvAccountName.setText(mWithdraw.getAccountName());
        }
    }
}
