/*
 * Shows the user's saved addresses with name, phone, region joined to the street address, zip code
 * and a radio button marking the default one. Clicks on the radio button, edit and delete views
 * are registered as child clicks, so whatever item-child-click listener is set on this adapter
 * receives them. The public setDefault, edit and delete methods take the position such a listener
 * gets. setDefault sends the changed address to the server and then asks the hosting
 * AddressActivity to reload the list. delete confirms, sends a delete request and removes the row
 * at that position on success.
 */
package com.dranodor.kljiyou.adapter.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.widget.RadioButton;

import com.dranodor.base.domain.Address;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.address.AddressActivity;
import com.dranodor.kljiyou.activity.address.EditAddressActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * @Description: 地址管理
 */
public class AddressAdapter extends BaseQuickAdapter<Address, BaseViewHolder> {
    private Activity mActivity;
    public AddressAdapter(Activity activity) {
        super(R.layout.item_address,new ArrayList<Address>());
        mActivity=activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Address address) {
        baseViewHolder.setText(R.id.tvName,address.getName());
        baseViewHolder.setText(R.id.tvPhone,address.getPhone());
        baseViewHolder.setText(R.id.tvAddress,address.getRegion()+address.getAddress());
        baseViewHolder.setText(R.id.tvZipCode,String.format("邮编：%s",address.getZipcode()));
        RadioButton rbMain = (RadioButton) baseViewHolder.getView(R.id.rbMain);
        // getMain() equal to 1 marks the default address, and any other value shows unchecked in
        // gray. Both branches set the checked state and the color because recycled row views keep
        // their earlier state.
        if(address.getMain()==1){
            rbMain.setChecked(true);
            rbMain.setTextColor(ContextCompat.getColor(mActivity, R.color.font_primary));
        }else {
            rbMain.setChecked(false);
            rbMain.setTextColor(ContextCompat.getColor(mActivity, R.color.font_gray));
        }
        // These calls only register the child views for clicks; the handling is done by the
        // item-child-click listener set on this adapter.
        baseViewHolder.addOnClickListener(R.id.rbMain);
        baseViewHolder.addOnClickListener(R.id.tvEdit);
        baseViewHolder.addOnClickListener(R.id.tvDelete);
    }

    /**
     * 设置默认
     * @param position
     */
    public void setDefault(int position) {
        final Address address = getItem(position);
        // The flag is set on the in-memory item before the request, so the whole address object,
        // now with main set to 1, is what editAddress sends.
        address.setMain(1);
        Call<ResponseBody> call= HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .editAddress(address.getId(),address);
        // On success the list is reloaded through AddressActivity.getAddress rather than updated
        // locally, so every row's default flag comes from the server. This cast requires the
        // adapter to be built with an AddressActivity.
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                //重新加载列表
                ((AddressActivity)mActivity).getAddress();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * 编辑
     * @param position
     */
    public void edit(final int position) {
        //跳转至编辑页面
        Address address = getItem(position);
        // Only opens EditAddressActivity with this Address; no request is sent here.
        EditAddressActivity.goActivity(mActivity,address);
    }
    /**
     * 删除
     * @param position
     */
    public void delete(final int position) {
        ViewUtils.showDeleteAlert(mActivity, "确定删除地址吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks up the item when the user confirms, using the position given when delete
                // was called.
                Address address = getItem(position);
                Call<ResponseBody> call=HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .deleteAddress(address.getId());
                HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // On success the entry at that same position is removed, and only that row
                        // is notified.
                        getData().remove(position);
                        notifyItemRemoved(position);
                    }
                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                    }
                });
            }
        });
    }
}
