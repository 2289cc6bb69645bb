/*
 * Lists the devices the user is logged in on, with each device's name and model and a delete
 * button. Pressing delete captures the UserDevice at the row's current layout position and shows a
 * confirmation alert. On confirm it sends a delete request with the device id. On success the
 * device is found again in the data and removed through the adapter; on failure the error goes to
 * MyUtils.httpFailure.
 */
package com.dranodor.kljiyou.adapter.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.dranodor.base.domain.UserDevice;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * @Description: 已登录设备
 */
public class DeviceAdapter extends BaseQuickAdapter<UserDevice,BaseViewHolder>{
    private Activity mActivity;

    public DeviceAdapter(Activity activity) {
        super(R.layout.item_device,new ArrayList<UserDevice>());
        mActivity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final UserDevice userDevice) {
        baseViewHolder.setText(R.id.tvDeviceName,userDevice.getDeviceName());
        baseViewHolder.setText(R.id.tvDeviceModel,userDevice.getDeviceModel());
        baseViewHolder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the layout position read at click time, so the right device is picked even
                // after earlier rows were removed.
                delete(baseViewHolder.getLayoutPosition());
            }
        });
    }

    private void delete(final int position) {
        // Captured before the dialog, so the success handler looks up this exact device even if
        // positions change during the request.
        final UserDevice userDevice=getItem(position);
        ViewUtils.showDeleteAlert(mActivity, "确定删除设备？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Call<ResponseBody> call= HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .deleteUserDevice(userDevice.getId());
                HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // The adapter's own remove drops the entry from the data and notifies the
                        // row removal, using the device's current index in the data.
                        int index = getData().indexOf(userDevice);
                        // A device no longer in the data has index -1 and is skipped, so no other
                        // row is removed.
                        if (index >= 0) {
                            remove(index);
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        // On failure the list is left as it is.
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                    }
                });
            }
        });

    }
}
