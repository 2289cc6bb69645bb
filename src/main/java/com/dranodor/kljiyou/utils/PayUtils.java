/*
 * Starts payment of a server-side transaction through either the Alipay SDK or the WeChat SDK.
 * Both methods show the caller's progress dialog and ask the server via getPayData for
 * channel-specific signed data, keyed by the payment id and a channel type. They dismiss the
 * dialog once the SDK call returns or the request fails. Only the Alipay path reports an outcome
 * through PayCallback; the WeChat path just launches the request.
 */
package com.dranodor.kljiyou.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dranodor.base.domain.Payment;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.MyApp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class PayUtils {

    /**
     * The dialog is dismissed on both the HTTP failure path and after the pay result is handled.
     * payCallback is not called when the server request itself fails; that case goes to
     * MyUtils.httpFailure instead.
     */
    public static void alipay(final Activity activity, final ProgressDialog loading, Payment payment, final PayCallback payCallback) {
        loading.show();
        Map<String, String> map = new HashMap<>();
        map.put("transactionId", payment.getId());
        map.put("channelType", "ALI");
        Call<Map<String, String>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getPayData(map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // The server's sign entry is passed unchanged to payV2 as its order string.
                final String sign = result.get("sign");
                // payV2 blocks until the payment UI finishes, so it runs in the Runnable handed to
                // MyApp.get().getThread(). The callback and the dismiss run in that same Runnable.
                MyApp.get().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        PayTask task = new PayTask(activity);
                        Map<String, String> payResult = task.payV2(sign, false);
                        String resultStatus = payResult.get("resultStatus");
                        LogUtils.i("支付宝支付结果：" + resultStatus);
                        // Status strings are first mapped to a small type code; any unlisted
                        // status leaves type at -1, which the second switch sends to onFailure.
                        int type = -1;
                        switch (resultStatus) {
                            case "8000":
                                type = 1;
                                break;
                            case "4000":
                                type = 2;
                                break;
                            case "5000":
                                type = 3;
                                break;
                            case "6001":
                                type = 4;
                                break;
                            case "6002":
                                type = 5;
                                break;
                            case "6004":
                                type = 6;
                                break;
                            case "9000":
                                type = 0;
                                break;
                        }
                        // Types 0, 1 and 6 (statuses 9000, 8000 and 6004) call onSuccess, while
                        // types 2 to 5 (4000, 5000, 6001, 6002) and the default call onFailure.
                        // E.g. status 6004 maps to type 6 and is treated as success.
                        switch (type) {
                            case 0:
                                payCallback.onSuccess();
                                break;
                            case 1:
                                payCallback.onSuccess();
                                break;
                            case 2:
                                payCallback.onFailure();
                                break;
                            case 3:
                                payCallback.onFailure();
                                break;
                            case 4:
                                payCallback.onFailure();
                                break;
                            case 5:
                                payCallback.onFailure();
                                break;
                            case 6:
                                payCallback.onSuccess();
                                break;
                            default:
                                payCallback.onFailure();
                                break;
                        }
                        loading.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(activity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Makes the same server request as alipay with channel WX, but takes no callback, so this
     * class reports no payment outcome.
     */
    public static void wechat(final Activity activity, final ProgressDialog loading, Payment payment) {
        loading.show();
        Map<String, String> map = new HashMap<>();
        map.put("transactionId", payment.getId());
        map.put("channelType", "WX");
        Call<Map<String, String>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getPayData(map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // The same appId creates the IWXAPI, registers it and fills the request.
                String appId = "YOUR_WECHAT_APP_ID";
                String partnerId = result.get("partnerid");
                String packageValue = result.get("package");
                String prepayId = result.get("prepayid");
                String nonceStr = result.get("noncestr");
                String timeStamp = result.get("timestamp");
                String sign = result.get("sign");
                IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, appId);
                msgApi.registerApp(appId);
                PayReq request = new PayReq();
                request.appId = appId;
                // If the server returns an empty partner id, a fixed partner id is used; an empty
                // package falls back to Sign=WXPay.
                request.partnerId = TextUtils.isEmpty(partnerId) ? "YOUR_WECHAT_PARTNER_ID" : partnerId;
                request.prepayId = prepayId;
                request.packageValue = TextUtils.isEmpty(packageValue) ? "Sign=WXPay" : packageValue;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                // false: WeChat is not installed (or too old), so nothing is paid
                if (!msgApi.sendReq(request)) {
                    ToastUtils.toast("未能打开微信支付，支付未完成");
                }
                // The dialog is dismissed as soon as sendReq returns, whether or not the request
                // was sent.
                loading.dismiss();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(activity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Outcome of alipay: each completed SDK call ends in exactly one of these two methods.
     */
    public interface PayCallback {
        void onSuccess();

        void onFailure();
    }

}
