/*
 * Sets the account's emergency phone number in two steps: a verification code is requested for the
 * typed number, then the number and code are submitted together. Tapping tvGetVerify runs
 * checkVerify and the commit button runs commit. Both validate their fields first and send nothing
 * if a required one is blank. A MyCount tied to tvGetVerify starts after a code is sent and is
 * stopped in onDestroy. On a successful save the new number is posted on the RxUtils bus under the
 * emergency-phone ID, where DeviceLockActivity picks it up, and the screen closes.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MyCount;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class EmergencyPhoneActivity extends BaseActivity<EmergencyPhoneActivity> {

    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.etVerify)
    EditText etVerify;
    @BindView(R.id.tvGetVerify)
    TextView tvGetVerify;

    /**
     * Drives tvGetVerify after a code is sent. It is created once in initView and released in
     * onDestroy.
     */
    private MyCount myCount;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, EmergencyPhoneActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_emergency_phone;
    }

    @Override
    protected void initView() {
        initTopBack("设置应急手机号");
        myCount = new MyCount(mActivity, tvGetVerify);
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.btnCommit, R.id.tvGetVerify})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCommit:
                commit();
                break;
            case R.id.tvGetVerify:
                checkVerify();
                break;
        }
    }

    private void checkVerify() {
        final String username = etUsername.getText().toString().trim();
        // A blank number shows the field's hint as its error and sends no request.
        if (TextUtils.isEmpty(username)) {
            etUsername.requestFocus();
            etUsername.setError(etUsername.getHint());
        } else {
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getVerify(username, 35);
            // The loading indicator is dismissed in both callbacks, so it never stays up after the
            // request ends.
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    // The countdown and toast run only while tvGetVerify is still non-null, and
                    // loading is dismissed either way.
                    if (tvGetVerify != null) {
                        myCount.start();
                        ToastUtils.toast(R.string.watch_verify);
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

    private void commit() {
        final String username = etUsername.getText().toString().trim();
        String verify = etVerify.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            etUsername.requestFocus();
            etUsername.setError(etUsername.getHint());
        } else if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
        } else {
            loading.show();
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).updateEmergencyPhone(User.getEmergencyPhone(username, verify));
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    ToastUtils.toast("设置应急手机号成功");
                    // username is final, so this callback posts the value that was submitted even
                    // if the field has been edited since.
                    RxUtils.get().post(new RxEvent(RxEvent.ID.emergencyPhone, username));
                    // The screen finishes only on success, so after a failure the typed values
                    // stay on screen for a retry.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the counter's finish step, cancels it and drops the reference. The null check
        // covers a destroy before initView created it.
        if (myCount != null) {
            myCount.onFinish();
            myCount.cancel();
            myCount = null;
        }
    }
}
