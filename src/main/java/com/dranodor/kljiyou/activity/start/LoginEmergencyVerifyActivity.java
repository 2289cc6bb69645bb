/*
 * Verifies the current device with a code sent to the emergency phone, for either a password login
 * or a third-party login. The chosen goActivity overload decides which extras are set, and later
 * branches test whether userName is empty to pick the password or third-party request. Requesting
 * a code starts a countdown on the request button. Submitting sends the login again with the code
 * and code type 36. On success the user is saved and a log event is posted, which finishes this
 * screen and any other subscriber.
 */
package com.dranodor.kljiyou.activity.start;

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
import com.dranodor.base.domain.request.UserLogin;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.PushUtils;
import com.dranodor.kljiyou.widget.MyCount;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

/**
 * 应急手机验证
 */

public class LoginEmergencyVerifyActivity extends BaseActivity<LoginEmergencyVerifyActivity> {
    @BindView(R.id.tvSecurityHint)
    TextView tvSecurityHint;
    @BindView(R.id.etVerify)
    EditText etVerify;
    @BindView(R.id.tvGetVerify)
    TextView tvGetVerify;
    /**
     * Countdown bound to tvGetVerify, started after each successful code request and stopped in
     * onDestroy.
     */
    private MyCount myCount;
    private Observable<User> observable;
    private String userName;
    /**
     * Set only by the third-party overload; for password login it stays null and userName is used
     * instead.
     */
    private UserLogin userLogin;
    private String pwd;
    private String emergencyPhone;

    /**
     * 普通登录
     */
    public static void goActivity(Activity from, String userName, String pwd, String emergencyPhone) {
        Intent intent = new Intent(from, LoginEmergencyVerifyActivity.class);
        // Extra keys must match the ones read back in initLayout.
        intent.putExtra("userName", userName);
        intent.putExtra("pwd", pwd);
        intent.putExtra("emergencyPhone", emergencyPhone);
        from.startActivity(intent);
    }

    /**
     * 第三方登录
     */
    public static void goActivity(Activity from, UserLogin userLogin, String emergencyPhone) {
        Intent intent = new Intent(from, LoginEmergencyVerifyActivity.class);
        // UserLogin goes through getSerializableExtra on the other side, so it travels as a
        // Serializable extra.
        intent.putExtra("userLogin", userLogin);
        intent.putExtra("emergencyPhone", emergencyPhone);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Extras are read in initLayout, before initView puts emergencyPhone into the hint text;
        // an extra that was not set comes back null.
        userName = mIntent.getStringExtra("userName");
        pwd = mIntent.getStringExtra("pwd");
        userLogin = (UserLogin) mIntent.getSerializableExtra("userLogin");
        emergencyPhone = mIntent.getStringExtra("emergencyPhone");
        return R.layout.activity_login_emergency_verify;
    }

    @Override
    protected void initView() {
        initTopBack("应急手机验证");
        myCount = new MyCount(mActivity, tvGetVerify);
        tvSecurityHint.setText(String.format("为了保障您的账号安全，当前设备需要身份认证，通过后下次无需验证。应急手机号是：%s", emergencyPhone));
    }

    @Override
    protected void initData() {
        observable = RxUtils.get().register(RxEvent.ID.log, new Action1<User>() {
            @Override
            public void call(User user) {
                mActivity.finish();
            }
        });
    }

    @OnClick({R.id.tvGetVerify, R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetVerify:
                checkVerify();
                break;
            case R.id.btnCommit:
                // An empty or null userName means the activity was opened by the third-party
                // overload.
                if (TextUtils.isEmpty(userName)) {
                    signin3Party();
                } else {
                    commit();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void checkVerify() {
        Call<ResponseBody> call;
        if (TextUtils.isEmpty(userName)) {
            // Third-party path identifies the account by open id and user type from userLogin, so
            // userLogin must be non-null here; both requests pass code type 36.
            call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).get3PartyVerify(userLogin.getThirdPartyOpenId(), userLogin.getThirdPartyUserType(), 36);
        } else {
            call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).getVerify(userName, 36);
        }
        loading.show();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                // The countdown and toast run only if the button view is still present when the
                // response arrives.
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

    private void commit() {
        String verify = etVerify.getText().toString().trim();
        if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            // Uses the field's hint text as the error message.
            etVerify.setError(etVerify.getHint());
        } else {
            // Same login request as LoginActivity, now with the typed code and code type 36
            // instead of null and -1.
            Map<String, Object> map = User.getLogRequest(userName, pwd, verify, 36, PushUtils.getDeviceToken());
            loading.show();
            Call<User> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).login(map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
                @Override
                public void onSuccess(User result) {
                    loading.dismiss();
                    SPUtils.setUser(result);
                    result.setToast(R.string.login_success);
                    EaseuiUtils.login(result.getId());
                    RxEvent<User> event = new RxEvent<>(RxEvent.ID.log, result);
                    // Reaches this screen's subscriber and LoginActivity's, so both close after a
                    // verified login.
                    RxUtils.get().post(event);
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    private void signin3Party() {
        String verify = etVerify.getText().toString().trim();
        if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
        } else {
            // Writes the code into the UserLogin object taken from the intent, so a second submit
            // overwrites the previous code on the same object.
            userLogin.setCodeType(36);
            userLogin.setValidationCode(verify);
            loading.show();
            Call<User> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).signin3Party(userLogin);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
                @Override
                public void onSuccess(User result) {
                    loading.dismiss();
                    SPUtils.setUser(result);
                    result.setToast(R.string.login_success);
                    EaseuiUtils.login(result.getId());
                    RxEvent<User> event = new RxEvent<>(RxEvent.ID.log, result);
                    RxUtils.get().post(event);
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
        // Removes the finish subscriber registered in initData.
        RxUtils.get().unregister(RxEvent.ID.log, observable);
        if (myCount != null) {
            // onFinish runs before cancel, and the field is cleared afterwards so this block runs
            // only once.
            myCount.onFinish();
            myCount.cancel();
            myCount = null;
        }
    }
}
