/*
 * Lets a user sign in with a phone number or email and a password, or through QQ or WeChat
 * authorization. Both paths build a request, send it with HttpUtils and read the HTTP code. A 200
 * response saves the user, logs into the chat service and posts a log event on the Rx bus. This
 * activity subscribes to that event in initData and finishes when it arrives, so a later
 * verification screen that posts the same event also closes it. A 202 response hands the
 * credentials to LoginSecurityVerifyActivity, and other codes or transport errors are reported to
 * the user.
 */
package com.dranodor.kljiyou.activity.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dranodor.base.BaseApp;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.domain.UserDevice;
import com.dranodor.base.domain.request.UserLogin;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.PermUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.TextViewHelper;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.PushUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;

public class LoginActivity extends BaseActivity<LoginActivity> {
    @BindView(R.id.lineTopBottom)
    View lineTopBottom;
    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.tvForget)
    TextView tvForget;
    @BindView(R.id.tvRegister)
    TextView tvRegister;
    /**
     * Subscription returned by RxUtils.register for RxEvent.ID.log; kept so onDestroy can
     * unregister this same instance with the same key.
     */
    private Observable<User> observable;

    /**
     * Fragment overload: the fragment's host activity is the Intent context, but the fragment
     * itself starts the activity.
     */
    public static void goActivity(Fragment from) {
        Intent intent = new Intent(from.getActivity(), LoginActivity.class);
        from.startActivity(intent);
    }

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, LoginActivity.class);
        from.startActivity(intent);
    }

    public static void goActivity(Context from) {
        Intent intent = new Intent(from, LoginActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        initTopBack(getString(R.string.login));
        // INVISIBLE hides the divider but keeps its layout space, unlike GONE.
        lineTopBottom.setVisibility(View.INVISIBLE);
        TextViewHelper.setLineBottom(tvForget);
        TextViewHelper.setLineBottom(tvRegister);
    }

    @Override
    protected void initData() {
        // Any log event finishes the screen, whether this activity or a verification screen posted
        // it after a successful login.
        observable = RxUtils.get().register(RxEvent.ID.log, new Action1<User>() {
            @Override
            public void call(User user) {
                mActivity.finish();
            }
        });
    }

    @OnCheckedChanged(R.id.checkSecret)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches keep TYPE_CLASS_TEXT and only swap the variation, so the field toggles
        // between plain and masked display without changing keyboard type.
        if (isChecked) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

    }

    @OnClick({R.id.btnLogin, R.id.tvForget, R.id.tvQQ, R.id.tvWeChat, R.id.tvRegister})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // The login request runs only from onAgree, after the device permission is
                // granted; when onError is called, no request is sent.
                PermUtils.requestDevice(mActivity, new PermUtils.PermissionListener() {
                    @Override
                    public void onAgree() {
                        checkLog();
                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            case R.id.tvForget:
                ForgetActivity.goForgetActivity(mActivity);
                break;
            case R.id.tvQQ:
                qqLogin();
                break;
            case R.id.tvRegister:
                SignActivity.goActivity(mActivity);
                break;
            case R.id.tvWeChat:
                weChatLogin();
                break;
        }
    }

    private void checkLog() {
        final String username = etUsername.getText().toString().trim();
        final String pwd = etPassword.getText().toString().trim();
        // The username must pass at least one of the two checks, e.g. "abc" fails both and gets an
        // inline error while "" for the password is never reached.
        if (!StringUtils.isEmail(username) && !StringUtils.isMobile(username)) {
            etUsername.requestFocus();
            etUsername.setError("请输入正确的手机号或者邮箱");
        } else if (StringUtils.isEmpty(pwd)) {
            etPassword.requestFocus();
            etPassword.setError("密码是必须的");
        } else {
            // Plain password login sends a null verification code and -1 as code type; the
            // emergency verification screen sends a typed code and 36 instead.
            Map<String, Object> request = User.getLogRequest(username, pwd, null, -1, PushUtils.getDeviceToken());
            Call<User> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).login(request);
            // Shown before enqueue; every branch of both callbacks dismisses it again.
            loading.show();
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    loading.dismiss();
                    int code = response.code();
                    final User user = response.body();
                    // On 200 the user is stored first, so code reacting to the posted event can
                    // read it from SPUtils.
                    if (code == 200) {
                        SPUtils.setUser(user);
                        user.setToast(R.string.login_success);
                        EaseuiUtils.login(user.getId());
                        RxEvent<User> event = new RxEvent<>(RxEvent.ID.log, user);
                        // This post reaches the subscriber from initData, which finishes this
                        // activity.
                        RxUtils.get().post(event);
                    } else if (code == 202) {
                        // The username and password typed here travel to the verification screen
                        // together with the two phone numbers taken from the 202 body.
                        LoginSecurityVerifyActivity.goActivity(mActivity, username, pwd, user.getSecurityPhone(), user.getEmergencyPhone());
                    } else {
                        // Starts empty so that if reading the error body throws, the finally block
                        // still reports the HTTP code with an empty message.
                        String errorString = "";
                        try {
                            ResponseBody error = response.errorBody();
                            errorString = error.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            MyUtils.httpFailure(mActivity, code, errorString);
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    loading.dismiss();
                    String error;
                    Class<? extends Throwable> aClass = t.getClass();
                    // Compares exact classes with equals, so a subclass of ConnectException or
                    // SocketTimeoutException falls through to the generic request error, which is
                    // the only branch that is logged.
                    if (aClass.equals(ConnectException.class)) {
                        error = BaseApp.get().getString(R.string.http_error_connect);
                    } else if (aClass.equals(SocketTimeoutException.class)) {
                        error = BaseApp.get().getString(R.string.http_error_time);
                    } else {
                        error = BaseApp.get().getString(R.string.http_error_request);
                        LogUtils.e(t);
                    }
                    ToastUtils.toast(error);
                }
            });
        }
    }

    /**
     * qq微信登录需要
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtils.initActivityResult(requestCode, resultCode, data);
    }

    private void qqLogin() {
        // The dialog is dismissed by onComplete, onError and onCancel; onStart leaves it up.
        loading.show();
        ShareUtils.toAuth(mActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                loading.dismiss();
                // The dialog is dismissed before the server sign-in starts and is not shown again
                // during that request.
                signin3Party(share_media, map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                loading.dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                loading.dismiss();
            }
        });
    }

    private void weChatLogin() {
        loading.show();
        ShareUtils.toAuth(mActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                loading.dismiss();
                signin3Party(share_media, map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                loading.dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                loading.dismiss();
            }
        });
    }

    private void signin3Party(SHARE_MEDIA share_media, Map<String, String> map) {
        // Only WeChat and QQ results are sent; any other platform does nothing.
        if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.QQ) {
            // Reads the keys uid, access_token, name and iconurl from the authorization map; a
            // missing key yields null in the request.
            String openId = map.get("uid");
            // WeChat maps to user type 1 and QQ to 2.
            int userType = share_media == SHARE_MEDIA.WEIXIN ? 1 : 2;
            String accessToken = map.get("access_token");
            String userName = map.get("name");
            String iconUrl = map.get("iconurl");
            // Final so the 202 branch inside the callback can pass the same object on to the
            // verification screen.
            final UserLogin userLogin = new UserLogin(openId, userType, accessToken, userName, iconUrl, UserDevice.get(PushUtils.getDeviceToken()));
            Call<User> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).signin3Party(userLogin);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    loading.dismiss();
                    int code = response.code();
                    final User user = response.body();
                    if (code == 200) {
                        SPUtils.setUser(user);
                        user.setToast(R.string.login_success);
                        EaseuiUtils.login(user.getId());
                        RxEvent<User> event = new RxEvent<>(RxEvent.ID.log, user);
                        RxUtils.get().post(event);
                    } else if (code == 202) {
                        // Unlike the password path, the whole UserLogin is forwarded, so
                        // verification can resend the third-party identity.
                        LoginSecurityVerifyActivity.goActivity(mActivity, userLogin, user.getSecurityPhone(), user.getEmergencyPhone());
                    } else {
                        String errorString = "";
                        try {
                            ResponseBody error = response.errorBody();
                            errorString = error.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            MyUtils.httpFailure(mActivity, code, errorString);
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    loading.dismiss();
                    String error;
                    Class<? extends Throwable> aClass = t.getClass();
                    if (aClass.equals(ConnectException.class)) {
                        error = BaseApp.get().getString(R.string.http_error_connect);
                    } else if (aClass.equals(SocketTimeoutException.class)) {
                        error = BaseApp.get().getString(R.string.http_error_time);
                    } else {
                        error = BaseApp.get().getString(R.string.http_error_request);
                        LogUtils.e(t);
                    }
                    ToastUtils.toast(error);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a dialog left open when the activity returns to the foreground, for example after
        // the QQ or WeChat authorization screen.
        loading.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must use the same key and the observable stored in initData, or the finish subscriber
        // would stay on the bus.
        RxUtils.get().unregister(RxEvent.ID.log, observable);
        if (loading != null) {
            loading.dismiss();
        }
    }
}
