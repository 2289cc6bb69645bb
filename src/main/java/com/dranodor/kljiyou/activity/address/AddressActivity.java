/*
 * Lists the user's shipping addresses and passes each row's child clicks to the adapter, which
 * does the default, edit and delete work. The list is fetched from the server in onResume, so it
 * refreshes both on first show and after returning from the edit screen. The select extra, read
 * from the intent in initLayout, sets the title and decides whether a row tap returns the address.
 */
package com.dranodor.kljiyou.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Address;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.mine.AddressAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

import retrofit2.Call;

/**
 * 收货地址：设为默认、编辑、删除、新增。选择模式下点一行把该地址（"address"）返回给调用方。
 */
public class AddressActivity extends BaseActivity<AddressActivity> {

    @BindView(R.id.rvAddress)
    RecyclerView rvAddress;

    /**
     * False when the extra is missing, which gives the manage-only screen.
     */
    private boolean select;
    private AddressAdapter addressAdapter;

    /**
     * select = true starts the screen for a result with requestCode; otherwise it only manages.
     */
    public static void goActivity(Activity from, boolean select, int requestCode) {
        Intent intent = new Intent(from, AddressActivity.class);
        intent.putExtra("select", select);
        if (select) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        select = mIntent.getBooleanExtra("select", false);
        return R.layout.activity_address;
    }

    @Override
    protected void initView() {
        initTopBack(select ? "选择收货地址" : "收货地址");
        addressAdapter = new AddressAdapter(mActivity);
        AdapterUtil.initNormal(rvAddress, new LinearLayoutManager(mActivity), addressAdapter);
        // Child clicks are matched by view id; any other child id is ignored.
        addressAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.rbMain:
                    addressAdapter.setDefault(position);
                    break;
                case R.id.tvEdit:
                    addressAdapter.edit(position);
                    break;
                case R.id.tvDelete:
                    addressAdapter.delete(position);
                    break;
            }
        });
        if (select) {
            // Row taps are only wired in select mode; in manage mode a plain row tap does nothing
            // here.
            addressAdapter.setOnItemClickListener((adapter, view, position) -> {
                Address address = addressAdapter.getItem(position);
                // The caller reads the chosen Address back under the key "address".
                setResult(RESULT_OK, new Intent().putExtra("address", address));
                finish();
            });
        }
    }

    /**
     * The list loads in onResume.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after returning from EditAddressActivity, so a new or changed address shows.
        getAddress();
    }

    /**
     * 重新加载地址列表
     */
    public void getAddress() {
        Call<List<Address>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getAddressList();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Address>>() {
            @Override
            public void onSuccess(List<Address> result) {
                // A null result or a missing view leaves the current rows as they are.
                if (result != null && rvAddress != null) {
                    AdapterUtil.dataNew(addressAdapter, result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick(R.id.tvAdd)
    public void onClick() {
        // Passing null opens the editor in add mode.
        EditAddressActivity.goActivity(mActivity, null);
    }
}
