/*
 * Edits the Address passed in the intent, or creates a new one when none is passed, and saves it
 * to the server. commit checks name, mobile number, region and detail address in that order. It
 * then copies the fields into the passed Address or a new one and calls addAddress, or editAddress
 * with the address id, closing the screen on success. selectRegion is a static helper also used by
 * the shop-address screen. It chains one AlertDialog per level over the local region table through
 * pickRegion until a level has no children. It then reports the last code and the joined names.
 */
package com.dranodor.kljiyou.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.db.custom.RegionDaoCustom;
import com.dranodor.base.domain.Address;
import com.dranodor.base.domain.Region;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 新增或编辑收货地址。地区从本地地区表逐级选择（省、市、区）。
 */
public class EditAddressActivity extends BaseActivity<EditAddressActivity> {

    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.tvRegion)
    TextView tvRegion;
    @BindView(R.id.etAddress)
    EditText etAddress;
    @BindView(R.id.etZipCode)
    EditText etZipCode;
    @BindView(R.id.cbDefault)
    CheckBox cbDefault;

    /**
     * null while adding a new address
     */
    private Address mAddress;

    public interface RegionListener {
        /**
         * code of the last level picked; name is the levels' names joined, e.g. "广东省深圳市南山区"
         */
        void onRegion(String code, String name);
    }

    /**
     * address null adds a new one.
     */
    public static void goActivity(Activity from, Address address) {
        Intent intent = new Intent(from, EditAddressActivity.class);
        intent.putExtra("address", address);
        from.startActivity(intent);
    }

    /**
     * Picks province, then city, then district from the local region table. A level with no
     * children ends the pick there (e.g. a city without districts).
     */
    public static void selectRegion(Activity activity, RegionListener listener) {
        // getState gives the top level; a null or empty table shows a toast and opens no dialog.
        List<Region> states = RegionDaoCustom.getState();
        if (states == null || states.isEmpty()) {
            ToastUtils.toast("地区数据还没有加载，请稍后再试");
        } else {
            pickRegion(activity, states, "", 0, listener);
        }
    }

    /**
     * prefix holds the names picked so far; level is 0 for provinces, 1 for cities and 2 for
     * districts.
     */
    private static void pickRegion(Activity activity, List<Region> list, String prefix, int level,
                                   RegionListener listener) {
        // Items keep the list's order, so the clicked index "which" maps straight back into list.
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(prefix) ? "选择地区" : prefix)
                .setItems(names, (dialog, which) -> {
                    Region region = list.get(which);
                    String name = prefix + region.getName();
                    // Level 0 loads that province's cities and level 1 that city's districts. At
                    // level 2, next is null, which ends the pick. For example, picking 广东省, then
                    // 深圳市, then 南山区 calls back with 南山区's code and the name 广东省深圳市南山区.
                    List<Region> next = level == 0 ? RegionDaoCustom.getCity(region.getCode())
                            : level == 1 ? RegionDaoCustom.getArea(region.getCode()) : null;
                    if (next == null || next.isEmpty()) {
                        listener.onRegion(region.getCode(), name);
                    } else {
                        pickRegion(activity, next, name, level + 1, listener);
                    }
                })
                .show();
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Null when the extra is absent, which puts the screen in add mode.
        mAddress = (Address) mIntent.getSerializableExtra("address");
        return R.layout.activity_edit_address;
    }

    @Override
    protected void initView() {
        initTopBack(mAddress == null ? "新增收货地址" : "编辑收货地址");
    }

    @Override
    protected void initData() {
        if (mAddress != null) {
            etName.setText(mAddress.getName());
            etPhone.setText(mAddress.getPhone());
            tvRegion.setText(mAddress.getRegion());
            etAddress.setText(mAddress.getAddress());
            etZipCode.setText(mAddress.getZipcode());
            // Only main == 1 checks the box; any other value leaves it unchecked.
            cbDefault.setChecked(mAddress.getMain() == 1);
        }
    }

    @OnClick({R.id.tvRegion, R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRegion:
                // Only the joined name is kept; it later becomes the address's region text.
                selectRegion(mActivity, (code, name) -> tvRegion.setText(name));
                break;
            case R.id.btnCommit:
                commit();
                break;
        }
    }

    private void commit() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String region = tvRegion.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        // Stops at the first problem; the zip code may stay empty.
        if (TextUtils.isEmpty(name)) {
            etName.requestFocus();
            // The field's hint is reused as the error message.
            etName.setError(etName.getHint());
        } else if (!StringUtils.isMobile(phone)) {
            etPhone.requestFocus();
            etPhone.setError(etPhone.getHint());
        } else if (TextUtils.isEmpty(region)) {
            // The region is a TextView filled by the picker, so its hint is shown as a toast
            // instead of an inline error.
            ToastUtils.toast(tvRegion.getHint());
        } else if (TextUtils.isEmpty(address)) {
            etAddress.requestFocus();
            etAddress.setError(etAddress.getHint());
        } else {
            // Reusing the passed object means fields not on this form, such as the id, go back
            // unchanged.
            Address body = mAddress == null ? new Address() : mAddress;
            body.setName(name);
            body.setPhone(phone);
            body.setRegion(region);
            body.setAddress(address);
            // The zip code is saved even when empty, as an empty string.
            body.setZipcode(etZipCode.getText().toString().trim());
            body.setMain(cbDefault.isChecked() ? 1 : 0);
            // A new address is posted; an existing one is sent together with its id.
            Call<ResponseBody> call = mAddress == null
                    ? HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).addAddress(body)
                    : HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).editAddress(body.getId(), body);
            // Both callbacks dismiss the loading dialog before doing anything else.
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    ToastUtils.toast("保存成功");
                    // AddressActivity reloads its list when it resumes.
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
}
