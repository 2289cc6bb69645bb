/*
 * Verifies the current device with a code sent to the account's security phone, then logs the user
 * in. Two entry modes share this screen: account login with userName and pwd, or third-party login
 * with a UserLogin, and each action picks its path by whether userName is empty. Asking for a code
 * starts myCount. A successful login stores the user, logs into chat and posts an RxEvent log
 * event, which this screen also listens for in order to close itself. The emergency button hands
 * the same credentials on to LoginEmergencyVerifyActivity.
 */
package com.dranodor.kljiyou.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class LoginSecurityVerifyActivity extends BaseActivity<LoginSecurityVerifyActivity> {
    @BindView(R.id.tvSecurityHint)
    TextView tvSecurityHint;
    @BindView(R.id.etVerify)
    EditText etVerify;
    @BindView(R.id.tvGetVerify)
    TextView tvGetVerify;
    @BindView(R.id.btnEmergency)
    Button btnEmergency;

    /**
     * Entry point for account login. userLogin is never set by this path, so a non-empty userName
     * selects the account branch in every handler below.
     */
    public static void goActivity(Activity from, String userName, String pwd, String securityPhone,
                                  String emergencyPhone) {
        Intent intent = new Intent(from, LoginSecurityVerifyActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("pwd", pwd);
        intent.putExtra("securityPhone", securityPhone);
        intent.putExtra("emergencyPhone", emergencyPhone);
        from.startActivity(intent);
    }

    /**
     * Entry point for third-party login. userName and pwd stay unset, so every handler takes the
     * userLogin branch; the UserLogin goes in as a Serializable extra and is read back with
     * getSerializableExtra.
     */
    public static void goActivity(Activity from, UserLogin userLogin, String securityPhone,
                                  String emergencyPhone) {
        Intent intent = new Intent(from, LoginSecurityVerifyActivity.class);
        intent.putExtra("userLogin", userLogin);
        intent.putExtra("securityPhone", securityPhone);
        intent.putExtra("emergencyPhone", emergencyPhone);
        from.startActivity(intent);
    }

    /**
     * Bound to tvGetVerify in initView, started after each code is sent, and stopped in onDestroy.
     */
    private MyCount myCount;
    private String userName;
    private String pwd;
    private UserLogin userLogin;
    private String securityPhone;
    private String emergencyPhone;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // The extras are read here, before the layout id is returned, so they are already set when
        // initView formats the hint and chooses the emergency button's visibility.
        userName = mIntent.getStringExtra("userName");
        pwd = mIntent.getStringExtra("pwd");
        userLogin = (UserLogin) mIntent.getSerializableExtra("userLogin");
        securityPhone = mIntent.getStringExtra("securityPhone");
        emergencyPhone = mIntent.getStringExtra("emergencyPhone");

        return R.layout.activity_login_security_verify;
    }

    @Override
    protected void initView() {
        initTopBack("密保手机验证");

        myCount = new MyCount(mActivity, tvGetVerify);

        tvSecurityHint.setText(String.format("为了保障您的账号安全，当前设备需要身份认证，通过后下次无需验证。密保手机号是：%s",
                securityPhone));

        // With no emergency phone the button is removed, so LoginEmergencyVerifyActivity is only
        // reached when there is a number to pass on.
        if (TextUtils.isEmpty(emergencyPhone))
            btnEmergency.setVisibility(View.GONE);
        else
            btnEmergency.setVisibility(View.VISIBLE);
    }

    /**
     * Kept so onDestroy can unregister this same subscription from RxUtils.
     */
    private Observable<User> observable;

    @Override
    protected void initData() {
        // Any post of RxEvent.ID.log closes this screen, including the one that commit and
        // signin3Party send after a successful login. Their success callbacks therefore need no
        // finish call of their own.
        observable = RxUtils.get().register(RxEvent.ID.log, new Action1<User>() {
            @Override
            public void call(User user) {
                mActivity.finish();
            }
        });
    }

    @OnClick({R.id.tvGetVerify, R.id.btnCommit, R.id.btnEmergency})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetVerify:
                checkVerify();
                break;
            case R.id.btnCommit:
                // Same mode test as checkVerify: an empty userName means the third-party flow.
                if (TextUtils.isEmpty(userName))
                    signin3Party();
                else
                    commit();
                break;
            case R.id.btnEmergency:
                if (TextUtils.isEmpty(userName))
                    LoginEmergencyVerifyActivity.goActivity(mActivity, userLogin, emergencyPhone);
                else
                    LoginEmergencyVerifyActivity.goActivity(mActivity, userName, pwd, emergencyPhone);
                break;
        }
    }

    /**
     * Requests a code for the current mode. Both requests pass code type 34, the same type that
     * commit and signin3Party later send along with the entered code.
     */
    private void checkVerify() {
        Call<ResponseBody> call;
        if (TextUtils.isEmpty(userName)) {
            call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).get3PartyVerify(
                    userLogin.getThirdPartyOpenId(),
                    userLogin.getThirdPartyUserType(),
                    34);
        } else {
            call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).getVerify(userName,
                    34);
        }
        loading.show();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                // Skips starting myCount and the toast if the bound view is already null when the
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

    /**
     * Account login with the entered code. A code that is empty after trimming moves focus to
     * etVerify, shows the field's hint as the error and sends nothing.
     */
    private void commit() {
        String verify = etVerify.getText().toString().trim();
        if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
            return;
        }
        final int codeType = 34;
        // The request map is built from the credentials in the intent, the code, the code type and
        // the push device token.
        Map<String, Object> map = User.getLogRequest(userName, pwd, verify,
                codeType, PushUtils.getDeviceToken());
        loading.show();
        Call<User> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).login(map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
            @Override
            public void onSuccess(User result) {
                loading.dismiss();
                // The order here is: store the user, attach the success toast text, log into chat
                // with the user id, and then post the log event that finishes this screen through
                // the subscription from initData.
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

    /**
     * Third-party version of commit, with the same empty-code check. The code and its type are
     * written into the userLogin read from the intent, which is then sent to signin3Party.
     */
    private void signin3Party() {
        String verify = etVerify.getText().toString().trim();
        if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
            return;
        }
        userLogin.setCodeType(34);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same event id and observable used in initData, so later log events
        // no longer reach this finished activity.
        RxUtils.get().unregister(RxEvent.ID.log, observable);
        // onFinish runs on myCount before cancel, and then the field is cleared. The null check
        // covers teardown before initView has created it.
        if (myCount != null) {
            myCount.onFinish();
            myCount.cancel();
            myCount = null;
        }
    }
}
