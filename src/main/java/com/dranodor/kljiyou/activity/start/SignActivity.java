/*
 * Registers a new account using a phone number or email, a password and a code sent to that
 * address. tvGetVerify requests the code and starts myCount, and btnSign checks the fields in
 * order before calling signup. On success the new user is stored, logged into chat and announced
 * with an RxEvent log event, and the screen closes. tvAgree opens the terms page in WebActivity.
 */
package com.dranodor.kljiyou.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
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

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SignActivity extends BaseActivity<SignActivity> {
    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, SignActivity.class);
        from.startActivity(intent);
    }

    private MyCount myCount;
    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.etPwd)
    EditText etPwd;
    @BindView(R.id.etVerify)
    EditText etVerify;
    @BindView(R.id.tvGetVerify)
    TextView tvGetVerify;
    @BindView(R.id.lineTopBottom)
    View lineTopBottom;
    @BindView(R.id.tvAgree)
    TextView tvAgree;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_sign;
    }

    @Override
    protected void initView() {
        initTopBack(getString(R.string.sign));

        lineTopBottom.setVisibility(View.INVISIBLE);

        // setFlags replaces every paint flag with just the underline flag, so anti-aliasing has to
        // be switched back on in the next step.
        tvAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgree.getPaint().setAntiAlias(true);
    }

    @Override
    protected void initData() {
        // Created in initData rather than in a field initializer, so onDestroy checks it for null.
        myCount = new MyCount(mActivity, tvGetVerify);
    }

    @OnCheckedChanged(R.id.cb)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            etPwd.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPwd.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @OnClick({R.id.btnSign, R.id.tvAgree, R.id.tvGetVerify})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSign:
                checkSign();
                break;
            case R.id.tvAgree:
                String title = getString(R.string.sign_agree_2);
                WebActivity.goActivity(mActivity, title, "https://www.shop.example/web/faq/tag/terms");
                break;
            case R.id.tvGetVerify:
                checkVerify();
                break;
        }
    }

    /**
     * The username must pass isEmail or isMobile before a code is requested. This screen asks with
     * code type 0, not the 34 used by the login verification screen.
     */
    private void checkVerify() {
        String username = etUsername.getText().toString().trim();
        if (!StringUtils.isEmail(username) && !StringUtils.isMobile(username)) {
            etUsername.requestFocus();
            etUsername.setError("请输入正确的手机号或者邮箱");
            return;
        }

        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).getVerify(username,
                0);
        loading.show();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                if (tvGetVerify != null) {
                    myCount.start();
                    ToastUtils.toast("验证码已发送，请注意查收短信或者邮件");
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
     * Checks run in a fixed order and stop at the first failure: username (email or mobile), then
     * password via isPassword2, then a non-empty code. Only the failing field gets focus and an
     * error. The password is trimmed, so leading or trailing spaces are never part of it.
     */
    private void checkSign() {
        String username = etUsername.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String verify = etVerify.getText().toString().trim();
        if (!StringUtils.isEmail(username) && !StringUtils.isMobile(username)) {
            etUsername.requestFocus();
            etUsername.setError("请输入正确的手机号或者邮箱");
        } else if (!StringUtils.isPassword2(pwd)) {
            etPwd.requestFocus();
            etPwd.setError("密码必须是字母与数字的组合，长度：6~16位");
        } else if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
        } else {
            User request = User.getSignRequest(username, pwd, verify, PushUtils.getDeviceToken());
            Call<User> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).signup(request);
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
                @Override
                public void onSuccess(User result) {
                    loading.dismiss();
                    // myCount is cancelled on every success, even when result is null.
                    if (myCount != null) {
                        myCount.cancel();
                    }
                    // With a null result nothing is stored and no log event is posted, yet the
                    // screen still finishes on the next step.
                    if (result != null && tvGetVerify != null) {
                        SPUtils.setUser(result);
                        EaseuiUtils.login(result.getId());
                        RxEvent<User> event = new RxEvent<>(RxEvent.ID.log, result);
                        RxUtils.get().post(event);
                    }
                    mActivity.finish();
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
        // Cancels myCount and clears the field so it cannot keep running after the screen is gone.
        if (myCount != null) {
            myCount.cancel();
            myCount = null;
        }
    }
}
