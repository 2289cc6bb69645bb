/*
 * Shows the shipping history of one order. The order id comes in as an intent extra. initData
 * fetches the history once, reverses its trace list and hands it to the adapter.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Ship;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.order.ShipAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.Collections;

import retrofit2.Call;

public class ShipActivity extends BaseActivity<ShipActivity> {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    private String orderId;
    private ShipAdapter shipAdapter;

    public static void goActivity(Activity activity, String orderId) {
        Intent intent = new Intent(activity, ShipActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // initLayout saves the order id, and initData sends it later, so initLayout has to run
        // first.
        orderId = mIntent.getStringExtra("orderId");
        return R.layout.activity_ship;
    }

    @Override
    protected void initView() {
        initTopBackMessage("物流详情");
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        shipAdapter = new ShipAdapter(mActivity);
        rvContent.setAdapter(shipAdapter);
    }

    @Override
    protected void initData() {
        Call<Ship> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shippingHistory(orderId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Ship>() {
            @Override
            public void onSuccess(Ship result) {
                // If the list view is null when the response arrives, the history is dropped and
                // not shown.
                if (rvContent != null) {
                    // The trace list is reversed in place, so rows show in the opposite order from
                    // the server's response. For example, traces A, B, C are shown as C, B, A.
                    Collections.reverse(result.getTraces());
                    AdapterUtils.newData(shipAdapter, result.getTraces());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
