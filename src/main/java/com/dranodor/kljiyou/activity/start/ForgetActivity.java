/*
 * Runs the forgot-password screen: the user requests a verification code for a mobile number or
 * email, then submits a new password with that code. A successful code request starts the MyCount
 * countdown shown on tvGetVerify, and a successful reset stops it. The reset also saves the
 * returned User, calls EaseuiUtils.login with its id, posts a log event through RxUtils and closes
 * the screen. Both requests show the shared loading dialog and dismiss it on success or failure,
 * and failures go to MyUtils.httpFailure.
 */
package com.dranodor.kljiyou.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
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
import com.dranodor.kljiyou.MyApp;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MyCount;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 忘记密码
 */
public class ForgetActivity extends BaseActivity<ForgetActivity> {
    @BindView(R.id.etUsername)
    EditText             etUsername;
    @BindView(R.id.etPwd)
    EditText             etPwd;
    @BindView(R.id.etVerify)
    EditText             etVerify;
    @BindView(R.id.tvGetVerify)
    TextView             tvGetVerify;
    @BindView(R.id.btnCommit)
    Button               btnCommit;
    private MyCount      myCount;
    private String       title;

    /**
     * Puts the localized forget_pwd string under the "title" extra; initLayout reads it back, so
     * starting this screen another way leaves title null.
     */
    public static void goForgetActivity(Activity activity) {
        Intent intent = new Intent(activity, ForgetActivity.class);
        intent.putExtra("title", MyApp.get().getString(R.string.forget_pwd));
        activity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Read here because initView runs later and passes title to initTopBack.
        title = mIntent.getStringExtra("title");
        return R.layout.activity_forget;
    }

    @Override
    protected void initView() {
        initTopBack(title);
        // Created once per view setup; checkVerify and commit both use myCount, so neither may run
        // before initView.
        myCount = new MyCount(mActivity, tvGetVerify);
    }

    @Override
    protected void initData() {

    }

    @OnCheckedChanged(R.id.cbEye)
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both branches keep TYPE_CLASS_TEXT and only switch the variation, so a checked eye box
        // shows the password as plain text and an unchecked one masks it.
        if (b)
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        else
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

    }

    @OnClick({R.id.tvGetVerify, R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetVerify://获取验证码
                checkVerify();
                break;
            case R.id.btnCommit://提交按钮
                commit();
                break;
        }
    }

    //获取验证码
    private void checkVerify() {
        // Trimmed before checking, so leading or trailing spaces around a phone number or email do
        // not fail validation.
        final String username = etUsername.getText().toString().trim();
        boolean checkEmail = StringUtils.isEmail(username);
        boolean checkMobile = StringUtils.isMobile(username);
        // A code is requested only when the text passes the email or mobile check; otherwise no
        // request is sent and the field shows an error.
        if (checkEmail || checkMobile) {
            //请求参数
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).getVerify(username, 12);
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    // The countdown and toast run only while tvGetVerify is still non-null;
                    // otherwise only the dialog is dismissed.
                    if (tvGetVerify != null) {
                        myCount.start();
                        btnCommit.setTextColor(Color.WHITE);
                        //注意查收短信或者邮件
                        ToastUtils.toast("验证码已发送，请注意查收短信或者邮件");
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, errorCode, message);
                }
            });
        } else {
            etUsername.requestFocus();
            etUsername.setError("请输入正确的手机号或者邮箱");
        }
    }

    //提交按钮
    private void commit() {
        String username = etUsername.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        String verify = etVerify.getText().toString().trim();

        // Fields are checked in order and only the first failure is reported; for example a valid
        // phone number with the password "abc" gets the password error, and the code field is not
        // checked.
        if (!(StringUtils.isEmail(username) || StringUtils.isMobile(username))) {
            etUsername.requestFocus();
            etUsername.setError("请输入正确的手机号或者邮箱");
        } else if (!StringUtils.isPassword2(pwd)) {//密码的验证
            etPwd.requestFocus();
            etPwd.setError("密码必须是字母与数字的组合，长度：6~16位");
        } else if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            // The error text is the field's own hint.
            etVerify.setError(etVerify.getHint());
        } else {
            //请求参数
            loading.show();
            // The username is checked again here because it may have been edited after the code
            // was requested.
            Call<User> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).resetPwd(User.getForgetRequest(username, pwd, verify));
            HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
                @Override
                public void onSuccess(User result) {
                    loading.dismiss();
                    // onFinish is called directly before cancel, so its effect on the countdown
                    // view happens even though the timer is stopped early.
                    myCount.onFinish();
                    myCount.cancel();
                    // A null body skips saving, login and the event, but the screen still closes
                    // below.
                    if (result != null) {
                        //本地数据
                        SPUtils.setUser(result);
                        //设置环信
                        EaseuiUtils.login(result.getId());
                        //发出消息，登录状态发生改变
                        RxUtils.get().post(new RxEvent<User>(RxEvent.ID.log, result));
                    }
                    // Closes on every successful response, whether or not a user came back.
                    mActivity.finish();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, errorCode, message);
                }
            });
        }
    }
}
