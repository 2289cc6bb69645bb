/*
 * Lets the user choose a shop's region and type a detail address, then returns both as a Shop
 * result. On start, it restarts location and tries to preselect the region from the province, city
 * and district stored in DeviceUtils. Otherwise the user picks through
 * EditAddressActivity.selectRegion. Both paths fill regionCode, and the commit button requires it.
 */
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

import com.dranodor.base.db.custom.RegionDaoCustom;
import com.dranodor.base.domain.Region;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.DeviceUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.address.EditAddressActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.service.LocationService;

import java.util.List;

/**
 * 店铺地址：选地区（省、市、区）并填写详细地址，返回 "shop"（regionCode 和完整地址）。
 */
public class SelectShopAddressActivity extends BaseActivity<SelectShopAddressActivity> {

    @BindView(R.id.tvRegion)
    TextView tvRegion;
    @BindView(R.id.etAddress)
    EditText etAddress;

    /**
     * Set only when a region is chosen down to a level with no children; while it is null, commit
     * is refused.
     */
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
     * 开店页已请求定位权限：重新定位，并按最近一次定位的省、市、区在本地地区表中预选地区（到最末一级才算选中）。
     */
    @Override
    protected void initData() {
        // The code does not wait for this; the names read below are whatever DeviceUtils already
        // holds.
        LocationService.goService(mActivity);
        DeviceUtils device = DeviceUtils.get();
        String[] places = {device.getProvince(), device.getCity(), device.getDistrict()};
        List<Region> level = RegionDaoCustom.getState();
        String name = "";
        for (int i = 0; i < places.length; i++) {
            Region found = null;
            // Names must match exactly; if two entries match, the last one wins.
            for (Region region : level) {
                if (region.getName().equals(places[i])) found = region;
            }
            // A name missing at any level stops the preselect and leaves the region unset.
            if (found == null) return;
            name += found.getName();
            // Steps one level down: i = 0 loads cities, i = 1 loads districts, and i = 2 ends with
            // null. For example, if the city has no districts, getArea is empty, so regionCode
            // becomes the city's code and the text becomes province plus city.
            level = i == 0 ? RegionDaoCustom.getCity(found.getCode()) : i == 1 ? RegionDaoCustom.getArea(found.getCode()) : null;
            if (level == null || level.isEmpty()) {
                regionCode = found.getCode();
                tvRegion.setText(name);
                return;
            }
        }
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
                // The code is checked rather than the text, so a result always carries a region
                // code.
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
