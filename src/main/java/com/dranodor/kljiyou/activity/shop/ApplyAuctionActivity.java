/*
 * Collects a contact name, phone and description for an auction application and posts them with
 * the token header. Name and phone are prefilled from the stored user in initData. Tapping commit
 * checks the three fields in order and, once all pass, sends one request under a loading dialog.
 * On success it shows a toast and closes the screen; on failure it hands the error to
 * MyUtils.httpFailure.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ApplyAuctionActivity extends BaseActivity<ApplyAuctionActivity> {
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etDescription)
    EditText etDescription;

    /**
     * Starts the form with no extras, because the screen needs no input from the caller.
     */
    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, ApplyAuctionActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_apply_auction;
    }

    @Override
    protected void initView() {
        initTopBackMessage("申请竞买专场");
    }

    @Override
    protected void initData() {
        User user = SPUtils.getUser();
        // With no stored user, both fields stay empty for manual entry.
        if (user != null) {
            etName.setText(user.getName());
            etPhone.setText(user.getMobilePhone());
        }
    }

    @OnClick(R.id.tvCommit)
    public void onViewClicked() {
        commit();
    }

    private void commit() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String description = etDescription.getText().toString().trim();
        // Checks stop at the first bad field: that field gets focus and an error, and no request
        // is sent. An empty field shows its own hint as the error message. A blank name stops here
        // even if the phone is also wrong.
        if (TextUtils.isEmpty(name)) {
            etName.requestFocus();
            etName.setError(etName.getHint());
            return;
        }
        // The phone is trimmed before StringUtils.isMobile sees it, so leading or trailing spaces
        // do not cause a rejection.
        if (!StringUtils.isMobile(phone)) {
            etPhone.requestFocus();
            etPhone.setError("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(description)) {
            etDescription.requestFocus();
            etDescription.setError(etDescription.getHint());
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("contactName", name);
        map.put("contactPhone", phone);
        map.put("desc", description);

        // Both callbacks dismiss the dialog, so it is cleared whichever way the request ends.
        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).applyAuction(map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                ToastUtils.toast("已提交申请，请耐心等待");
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
