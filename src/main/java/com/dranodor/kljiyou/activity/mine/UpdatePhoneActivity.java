/*
 * Binds a mobile phone number to the account. The field is prefilled from the User passed in by
 * goActivity. tvGetVerify requests a code for the typed number, and btnCommit sends the number
 * with that code as an update request. Each request uses the token header, shows the loading
 * dialog until a callback arrives and sends failures to MyUtils.httpFailure. A MyCount on
 * tvGetVerify starts after a code is sent and is stopped when the activity is destroyed.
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

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MyCount;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UpdatePhoneActivity extends BaseActivity<UpdatePhoneActivity> {

    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.etVerify)
    EditText etVerify;
    @BindView(R.id.tvGetVerify)
    TextView tvGetVerify;

    private User mUser;
    private MyCount myCount;

    /**
     * Starts the screen only for a non-null user, handed over as a Serializable extra under
     * "user"; a null user is silently ignored.
     */
    public static void goActivity(Activity from, User user) {
        if (user != null) {
            Intent intent = new Intent(from, UpdatePhoneActivity.class);
            intent.putExtra("user", user);
            from.startActivity(intent);
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Must use the same "user" key that goActivity writes.
        mUser = (User) mIntent.getSerializableExtra("user");

        return R.layout.activity_update_phone;
    }

    @Override
    protected void initView() {
        initTopBack("绑定手机");

        myCount = new MyCount(mActivity, tvGetVerify);
    }

    @Override
    protected void initData() {
        // Starts the field with the currently bound number so it can be replaced.
        etUsername.setText(mUser.getMobilePhone());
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
        // The trimmed number must be non-empty; otherwise the field takes focus and shows its hint
        // as the error, and no request is sent.
        String username = etUsername.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            etUsername.requestFocus();
            etUsername.setError(etUsername.getHint());
        } else {
            // Sends type code 31 with the number to the shared getVerify call.
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getVerify(username, 31);
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();

                    // The countdown and toast follow only a successful send; a failed request
                    // leaves tvGetVerify ready to tap again.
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

    /**
     * 提交
     */
    private void commit() {
        String username = etUsername.getText().toString().trim();
        String verify = etVerify.getText().toString().trim();

        // The number is validated before the code, so with both empty only the number field is
        // flagged.
        if (TextUtils.isEmpty(username)) {
            etUsername.requestFocus();
            etUsername.setError(etUsername.getHint());
        } else if (StringUtils.isEmpty(verify)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
        } else {
            User request = User.getUpdatePhone(username, verify);
            loading.show();
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).updatePhone(request);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    ToastUtils.toast("绑定手机号成功");
                    // On success the screen closes after the toast; mUser is not changed here.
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
            // Calls onFinish directly before cancel and then nulls myCount, so the block runs at
            // most once.
            myCount.onFinish();
            myCount.cancel();
            myCount = null;
        }
    }
}
