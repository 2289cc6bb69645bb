/*
 * Lists the user's bank cards from getBankCard and opens AddBankActivity from the add button.
 * Whether rows can be picked depends on isClick, which the launcher sets through the request code.
 * The list is fetched in onResume rather than initData, so it reloads each time the screen comes
 * back into view.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Bank;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.mine.AccountBankAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

import retrofit2.Call;

/**
 * 收款账户
 */

public class PaymentAccountActivity extends BaseActivity<PaymentAccountActivity> {


    @BindView(R.id.rvBank)
    RecyclerView rvBank;

    /**
     * Set when the screen is launched with a positive request code, and passed to
     * AccountBankAdapter.
     */
    private boolean isClick;
    private AccountBankAdapter accountBankAdapter;

    public static void goActivity(Activity from, int requestCode) {
        Intent intent = new Intent(from, PaymentAccountActivity.class);
        // Example: a requestCode of 0 still starts the screen for a result but leaves isClick
        // false; Android treats a negative code like a plain start.
        if (requestCode > 0) {
            intent.putExtra("isClick", true);
        }
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        isClick = mIntent.getBooleanExtra("isClick", false);
        return R.layout.activity_payment_account;
    }

    @Override
    protected void initView() {
        initTopBackMessage("收款账户");

        rvBank.setLayoutManager(new LinearLayoutManager(mActivity));
        accountBankAdapter = new AccountBankAdapter(mActivity, isClick);
        rvBank.setAdapter(accountBankAdapter);
    }

    /**
     * Left empty because the bank list is loaded in onResume.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means a card added in AddBankActivity shows up when the user
        // comes back.
        getBank();
    }

    /**
     * 获取用户银行卡
     */
    private void getBank() {
        Call<List<Bank>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .getBankCard();

        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Bank>>() {
            @Override
            public void onSuccess(List<Bank> result) {
                // A null list or a null view field leaves the current rows untouched; otherwise
                // AdapterUtils replaces the adapter's data.
                if (result != null && rvBank != null) {
                    AdapterUtils.newData(accountBankAdapter, result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick(R.id.tvAdd)
    public void onClick() {
        AddBankActivity.goActivity(mActivity);
    }
}
