/*
 * Shows the signed-in user's account settings and opens the screen that edits each one. On every
 * resume it fetches the profile, copies the stored token onto the result, saves it through SPUtils
 * and keeps it in mUser. setData then turns its flags and fields into status labels. The click
 * handlers pass mUser on to the edit screens, so they receive whatever the last successful fetch
 * left, or null before the first one.
 */
package com.dranodor.kljiyou.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class AccountManagerActivity extends BaseActivity<AccountManagerActivity> {
    @BindView(R.id.tvPayPwd)
    TextView tvPayPwd;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvRealName)
    TextView tvRealName;
    @BindView(R.id.tvPaymentAccount)
    TextView tvPaymentAccount;
    @BindView(R.id.tvDeviceLock)
    TextView tvDeviceLock;
    private User mUser;

    /**
     * Starts the screen from a fragment, using the fragment's host activity as the intent's
     * context.
     */
    public static void goActivity(Fragment from) {
        Intent intent = new Intent(from.getActivity(), AccountManagerActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_account_manager;
    }

    @Override
    protected void initView() {
        initTopBackMessage(getString(R.string.account_manage));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume rather than once in initData, so coming back from any edit
        // screen opened below shows the changed values.
        getData();
    }

    private void getData() {
        Call<User> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).myProfile();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
            @Override
            public void onSuccess(User result) {
                // A null body is ignored, and nothing happens when the bound phone view is null,
                // so a late reply writes into no views.
                if (result != null && AccountManagerActivity.this.tvPhone != null) {
                    User user = SPUtils.getUser();
                    // The stored user is replaced whole by the profile result, so the stored token
                    // is copied onto the result first to keep it.
                    result.setUserToken(user.getUserToken());
                    SPUtils.setUser(result);
                    mUser = result;
                    setData();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Each row gets its label from one field. An empty email or phone shows the 'not set' label,
     * otherwise the value itself. The pay password and bank card rows use booleans. Device lock
     * counts as enabled only when it equals 1, so 0 or 2 both show 'not enabled'.
     */
    private void setData() {
        if (mUser != null) {
            if (mUser.isHasPayPassword()) {
                tvPayPwd.setText("已设置");
            } else {
                tvPayPwd.setText("未设置");
            }
            if (TextUtils.isEmpty(mUser.getEmail())) {
                tvEmail.setText("未设置");
            } else {
                tvEmail.setText(mUser.getEmail());
            }
            if (TextUtils.isEmpty(mUser.getMobilePhone())) {
                tvPhone.setText("未设置");
            } else {
                tvPhone.setText(mUser.getMobilePhone());
            }
            // Maps auth states 0 to 3 to four labels. Any other value has no case, so the label
            // keeps whatever text it had before.
            switch (mUser.getRealNameAuth()) {
                case 0:
                    tvRealName.setText("未认证");
                    break;
                case 1:
                    tvRealName.setText("已认证");
                    break;
                case 2:
                    tvRealName.setText("认证中");
                    break;
                case 3:
                    tvRealName.setText("认证失败");
                    break;
            }
            if (mUser.isHasBankCard()) {
                tvPaymentAccount.setText("已设置");
            } else {
                tvPaymentAccount.setText("未设置");
            }
            if (mUser.getDeviceLock() == 1) {
                tvDeviceLock.setText("已启用");
            } else {
                tvDeviceLock.setText("未启用");
            }
        }
    }

    /**
     * mUser is null until the first profile fetch succeeds. The payment account and device lock
     * screens are the two opened without it.
     */
    @OnClick({R.id.tvInfo, R.id.llPaymentAccount, R.id.llPhone, R.id.llRealName, R.id.llPayPwd,R.id.tvUpdatePwd,R.id.llEmail,R.id.llDeviceLock})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llPaymentAccount:
                PaymentAccountActivity.goActivity(mActivity, 0);
                break;
            case R.id.tvUpdatePwd:
                UpdatePwdActivity.goActivity(mActivity,mUser);
                break;
            case R.id.llPayPwd:
                UpdatePayPwdActivity.goActivity(mActivity, mUser);
                break;
            case R.id.llPhone:
                UpdatePhoneActivity.goActivity(mActivity, mUser);
                break;
            case R.id.llRealName:
                RealNameActivity.goActivity(mActivity, mUser,false);
                break;
            case R.id.llEmail:
                UpdateEmailActivity.goActivity(mActivity, mUser);
                break;
            case R.id.tvInfo:
                InfoActivity.goActivity(mActivity, mUser);
                break;
            case R.id.llDeviceLock:
                DeviceLockActivity.goActivity(mActivity);
                break;
        }
    }
}
