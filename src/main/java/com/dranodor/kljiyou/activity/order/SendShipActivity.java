/*
 * Collects a courier and a tracking number for an order and submits them. The courier comes back
 * from SelectExpressActivity through onActivityResult, and the number comes from the text field.
 * sure checks both and builds the request body, then type picks either the shipping endpoint or
 * the refund shipping endpoint. On success either path posts an order refresh event, shows a toast
 * and closes. On failure the form stays open so it can be sent again.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Express;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SendShipActivity extends BaseActivity<SendShipActivity> {
    @BindView(R.id.tvExpress)
    TextView tvExpress;
    @BindView(R.id.etExpressNumber)
    EditText etExpressNumber;
    /**
     * Request code given to SelectExpressActivity and matched in onActivityResult to tell this
     * result from others.
     */
    public static final int SELECT_EXPRESS = 1;

    private String orderId;
    private int type;
    /**
     * Values for type. Only SELLER_SEND picks the sendShip endpoint, and every other value, not
     * just BUYER_SEND, goes to refundShip.
     */
    public static final int SELLER_SEND = 10, BUYER_SEND = 20;
    /**
     * Stays null until a courier is picked, and sure will not submit while it is null.
     */
    private Express mExpress;

    public static void goActivity(Activity activity, String orderId, int type) {
        Intent intent = new Intent(activity, SendShipActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        orderId = mIntent.getStringExtra("orderId");
        // If no type is passed, the screen acts as the seller path.
        type = mIntent.getIntExtra("type", SELLER_SEND);
        return R.layout.activity_send_ship;
    }

    @Override
    protected void initView() {
        initTopBackMessage("填写发货单");
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.llExpress, R.id.btnSure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llExpress:
                SelectExpressActivity.goActivity(mActivity, SELECT_EXPRESS);
                break;
            case R.id.btnSure:
                sure();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK, so the courier chosen before and
        // its label stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_EXPRESS:
                    mExpress = (Express) data.getSerializableExtra("express");
                    // A result with no "express" extra leaves the label unchanged but still clears
                    // mExpress, so sure will ask for a courier again.
                    if (mExpress != null) {
                        tvExpress.setText(mExpress.getName());
                    }
                    break;
            }
        }
    }

    private void sure() {
        // The number is trimmed, so input made only of spaces counts as empty.
        String expressNumber = etExpressNumber.getText().toString().trim();
        if (mExpress == null) {
            // The courier label's hint text is used as the toast prompt.
            ToastUtils.toast(tvExpress.getHint());
        } else if (TextUtils.isEmpty(expressNumber)) {
            etExpressNumber.requestFocus();
            // The field gets focus and shows its own hint as the error text.
            etExpressNumber.setError(etExpressNumber.getHint());
        } else {
            Map<String, Object> body = new HashMap<>();
            body.put("expressId", mExpress.getId());
            body.put("shippingNumber", expressNumber);
            if (type == SELLER_SEND) {
                sellerSend(body);
            } else {
                buyerSend(body);
            }
        }
    }

    private void sellerSend(Map<String, Object> body) {
        // The loading dialog shown here is dismissed in both callbacks, so a failed request does
        // not leave it on screen.
        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).sendShip(orderId, body);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // The refresh event has an empty payload, so listeners get only the signal to
                // reload orders.
                RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                ToastUtils.toast("填下发货单成功");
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

    /**
     * Works like sellerSend but sends the same body to the refundShip endpoint for this order id.
     */
    private void buyerSend(Map<String, Object> body) {
        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).refundShip(orderId, body);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                ToastUtils.toast("填下发货单成功");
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
