package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.address.EditAddressActivity;
import com.dranodor.kljiyou.base.BaseActivity;

/**
 * 店铺地址：选地区（省、市、区）并填写详细地址，返回 "shop"（regionCode 和完整地址）。
 */
public class SelectShopAddressActivity extends BaseActivity<SelectShopAddressActivity> {

    @BindView(R.id.tvRegion)
    TextView tvRegion;
    @BindView(R.id.etAddress)
    EditText etAddress;

    private String regionCode;

    public static void goActivity(Activity from, int requestCode) {
        from.startActivityForResult(new Intent(from, SelectShopAddressActivity.class), requestCode);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_select_shop_address;
    }

    @Override
    protected void initView() {
        initTopBack("店铺地址");
    }

    /**
     * Nothing to load; the regions come from the local table when picked.
     */
    @Override
    protected void initData() {

    }

    @OnClick({R.id.tvRegion, R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRegion:
                EditAddressActivity.selectRegion(mActivity, (code, name) -> {
                    regionCode = code;
                    tvRegion.setText(name);
                });
                break;
            case R.id.btnCommit:
                String address = etAddress.getText().toString().trim();
                if (regionCode == null) {
                    ToastUtils.toast(tvRegion.getHint());
                } else if (TextUtils.isEmpty(address)) {
                    etAddress.requestFocus();
                    etAddress.setError(etAddress.getHint());
                } else {
                    // The shop screen shows the address alone, so it carries the region names.
                    Shop shop = new Shop(regionCode, tvRegion.getText() + address);
                    setResult(RESULT_OK, new Intent().putExtra("shop", shop));
                    finish();
                }
                break;
        }
    }
}
