/*
 * Collects a complaint reason for one order and submits it to one of two endpoints, depending on
 * whether the screen was opened for the user side or the shop side. goActivity packs the order id
 * and side flag into the intent, initLayout reads them back, and the confirm button picks the
 * matching submitter. Both submitters check the text, then show the loading dialog and enqueue the
 * request. On success they post an orderRefresh event, toast and close the screen; on failure they
 * hide the dialog and hand the error to MyUtils.httpFailure.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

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

/**
 * 仲裁
 */
public class ArbitrationActivity extends BaseActivity<ArbitrationActivity> {

    @BindView(R.id.etReason)
    EditText etReason;

    /**
     * Order id read from the intent in initLayout and passed as the first argument of either
     * submit call; it is null if the launcher put no extra.
     */
    private String orderId;
    private boolean isUser;//true:用户 false:商店

    /**
     * The extra keys written here must match the ones read back in initLayout.
     */
    public static void goActivity(Activity from, String orderId, boolean isUser) {
        Intent intent = new Intent(from, ArbitrationActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("isUser", isUser);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        orderId = mIntent.getStringExtra("orderId");
        // A missing extra defaults to true, so the screen then falls back to the user endpoint.
        isUser = mIntent.getBooleanExtra("isUser", true);
        return R.layout.activity_arbitration;
    }

    @Override
    protected void initView() {
        initTopBackMessage("投诉");
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.btnConfirm)
    public void onClick() {
        if (isUser) {
            arbitration();
        } else {
            shopArbitration();
        }
    }

    /**
     * 仲裁
     */
    private void arbitration() {
        // Trimming makes whitespace-only input count as empty; in that case the hint text is
        // reused as the field error and no request is sent.
        String reason = etReason.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            etReason.requestFocus();
            etReason.setError(etReason.getHint());
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("reason", reason);
            // The dialog stays up until one of the two callbacks dismisses it.
            loading.show();
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).arbitration(orderId, map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                    ToastUtils.toast("提交成功");
                    loading.dismiss();
                    finish();
                }
                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    // The screen stays open on failure, so the same text can be submitted again.
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }


    /**
     * Same flow as arbitration, except that the request goes to the shopArbitration endpoint.
     */
    private void shopArbitration() {
        String reason = etReason.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            etReason.requestFocus();
            etReason.setError(etReason.getHint());
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("reason", reason);
            loading.show();
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shopArbitration(orderId, map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                    ToastUtils.toast("提交成功");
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
}
