/*
 * Changes the login password for a user with a bound phone or email. The bound contact is shown,
 * tvGetVerify asks the server to send it a code, and btnCommit submits the new password with that
 * code. On success the token from the returned User replaces the one in the User passed to
 * goActivity, and the updated User is saved through SPUtils before the screen closes. Requests use
 * the token header, show the loading dialog until a callback arrives and route failures to
 * MyUtils.httpFailure. A MyCount on tvGetVerify counts down after a code is sent.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MyCount;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UpdatePwdActivity extends BaseActivity<UpdatePwdActivity> {

    @BindView(R.id.tvUsername)
    TextView tvUsername;
    @BindView(R.id.etPwd)
    EditText etPwd;
    @BindView(R.id.etVerify)
    EditText etVerify;
    @BindView(R.id.tvGetVerify)
    TextView tvGetVerify;

    private User mUser;
    private MyCount myCount;

    public static void goActivity(Activity from, User user) {
        if (user != null) {
            // A user with neither email nor phone gets a toast instead of this screen, since the
            // code must go to one of them; a null user does nothing.
            if (TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getMobilePhone())) {
                ToastUtils.toast("请先绑定手机号或者邮箱");
            } else {
                Intent intent = new Intent(from, UpdatePwdActivity.class);
                intent.putExtra("user", user);
                from.startActivity(intent);
            }
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // The User read here is later updated with the new token and persisted.
        mUser = (User) mIntent.getSerializableExtra("user");

        return R.layout.activity_update_pwd;
    }

    @Override
    protected void initView() {
        initTopBack("修改密码");
        myCount = new MyCount(mActivity, tvGetVerify);
    }

    @Override
    protected void initData() {
        // Both checks run in order, so a bound phone overrides a bound email; the email is shown
        // only when no phone is bound.
        if (!TextUtils.isEmpty(mUser.getEmail())) {
            tvUsername.setText(mUser.getEmail());
        }
        if (!TextUtils.isEmpty(mUser.getMobilePhone())) {
            tvUsername.setText(mUser.getMobilePhone());
        }
    }

    @OnCheckedChanged(R.id.cbIsSee)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 显示或隐藏密码
        if (isChecked) {
            // Toggling swaps between plain-text and masked input while staying in TYPE_CLASS_TEXT,
            // so only the masking changes.
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @OnClick({R.id.tvGetVerify, R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetVerify://获取验证码
                checkVerify();
                break;

            case R.id.btnCommit://提交
                commit();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void checkVerify() {
        // The target comes from tvUsername as filled by initData, so no empty check is made before
        // the request.
        String username = tvUsername.getText().toString().trim();

        // Sends type code 11 with that contact.
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getVerify(username, 11);
        loading.show();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();

                // The countdown and toast start only after the server accepted the code request.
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
     * 提交
     */
    private void commit() {
        String pwd = etPwd.getText().toString().trim();
        String verify = etVerify.getText().toString().trim();

        // Unlike the payment-password screen, the new password must pass StringUtils.isPassword2;
        // the error text tells the user the rule: letters and digits combined, 6 to 16 characters.
        if (!StringUtils.isPassword2(pwd)) {
            etPwd.requestFocus();
            etPwd.setError("密码必须是字母与数字的组合，长度：6~16位");
        } else if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
        } else {
            User request = User.getUpdatePwd(pwd, verify);
            loading.show();
            Call<User> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).updatePassword(request);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
                @Override
                public void onSuccess(User result) {
                    loading.dismiss();
                    // Keeps only the returned token and saves mUser through SPUtils, so the stored
                    // user carries the token issued after the change.
                    mUser.setUserToken(result.getUserToken());
                    SPUtils.setUser(mUser);
                    ToastUtils.toast("修改密码成功");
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
        if (myCount != null) {
            // Invokes onFinish by hand, cancels, then nulls myCount so a repeat pass skips this
            // block.
            myCount.onFinish();
            myCount.cancel();
            myCount = null;
        }
    }
}
