/*
 * Shows the account balance in a list header and the transaction history below it, 20 rows per
 * request. Each resume reloads the balance and restarts the history from offset 0. When
 * QuickManager asks for more rows, they are fetched from the adapter's current size and appended.
 * The header buttons open recharge, or open withdraw with the loaded balance.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.TotalList;
import com.dranodor.base.domain.Transaction;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.mine.BalanceAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class BalanceActivity extends BaseActivity<BalanceActivity> implements View.OnClickListener {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    private View headerView;
    private TextView tvBalance;
    /**
     * Ties the recycler, layout manager, adapter, header and load-more listener together.
     * getTransaction hands each page to it.
     */
    private QuickManager quickManager;
    private int offset;
    private BalanceAdapter balanceAdapter;
    private User mUser;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, BalanceActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Inflated here with no parent because initView looks up the balance text and both buttons
        // inside it.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_balance_header, null);
        return R.layout.activity_balance;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我的资产");
        tvBalance = (TextView) headerView.findViewById(R.id.tvBalance);
        headerView.findViewById(R.id.tvCharge).setOnClickListener(this);
        headerView.findViewById(R.id.tvWithdraw).setOnClickListener(this);
        balanceAdapter = new BalanceAdapter(mActivity);
        quickManager = new QuickManager(mActivity).initRecycler(rvContent).initLayoutManager(new LinearLayoutManager
                (mActivity)).initAdapter(balanceAdapter).viewHeader(headerView).listenerMore(new QuickManager
                .MoreListener() {
            @Override
            public void onMore(int currentCount) {
                getTransaction(true);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getBalance();
        getTransaction(false);
    }

    private void getBalance() {
        Call<User> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).myBalance();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
            @Override
            public void onSuccess(User result) {
                if (result != null && rvContent != null) {
                    mUser = result;
                    // Formatted to two decimals after a yuan sign, so a balance of 12.5 shows
                    // ￥12.50. mUser is kept so the withdraw button passes the same value.
                    tvBalance.setText(String.format("￥%.2f", mUser.getBalance()));
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * With isMore false, the offset resets to 0, the loading dialog shows and the list is
     * replaced. With isMore true, the request starts at the number of rows already shown and
     * appends. For example, after a first page of 20 rows the next request asks for offset 20,
     * count 20.
     */
    private void getTransaction(final boolean isMore) {
        if (!isMore) {
            offset = 0;
            loading.show();
        } else {
            offset = balanceAdapter.getData().size();
        }
        Call<TotalList<Transaction>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).transaction
                (offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Transaction>>() {
            @Override
            public void onSuccess(TotalList<Transaction> result) {
                // Dismissed on every success, including load-more replies that never showed it.
                loading.dismiss();
                if (rvContent != null) {
                    if (isMore) {
                        // Each page's rows go in together with the server's total count.
                        quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    } else {
                        quickManager.dataNew(result.getObjects(), result.getTotalCount());
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCharge:
                ChargeActivity.goActivity(mActivity);
                break;
            case R.id.tvWithdraw:
                // balance not loaded yet
                if (mUser == null) {
                    break;
                }
                WithdrawActivity.goActivity(mActivity,mUser.getBalance());
                break;
        }
    }
}
