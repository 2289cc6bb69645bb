/*
 * Shows and toggles the account's device lock, along with the masked security and emergency phone
 * numbers and a list of devices. The user is read from SPUtils in initLayout and held in mUser.
 * The switch handler, the phone-row click handler and initData all read mUser. Two RxUtils
 * subscriptions are registered in initView and dropped in onDestroy; they keep mUser and the phone
 * rows in step when other screens post new numbers. Turning the switch on or off sends a request
 * through updateProfile. The device list is visible only while the lock is on, and a failed
 * request puts the switch back.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.domain.UserDevice;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.mine.DeviceAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

/**
 * 设备锁
 */
public class DeviceLockActivity extends BaseActivity<DeviceLockActivity> {

    public static final int SECURITY = 1;

    @BindView(R.id.sLock)
    Switch sLock;
    @BindView(R.id.rvDevice)
    RecyclerView rvDevice;
    @BindView(R.id.tvSecurityPhone)
    TextView tvSecurityPhone;
    @BindView(R.id.tvEmergencyPhone)
    TextView tvEmergencyPhone;

    private User mUser;
    private DeviceAdapter deviceAdapter;
    /**
     * Kept so onDestroy can unregister exactly these subscriptions under the same event IDs they
     * were registered with.
     */
    private Observable<String> observableSecurity;
    private Observable<String> observableEmergency;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, DeviceLockActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // mUser is loaded here, and every handler below reads it without a null check.
        mUser = SPUtils.getUser();
        return R.layout.activity_device_lock;
    }

    @Override
    protected void initView() {
        initTopBackMessage("设备锁");
        // Vertical scrolling is turned off on the layout manager, so the device list does not
        // scroll inside the page.
        rvDevice.setLayoutManager(new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        deviceAdapter = new DeviceAdapter(mActivity);
        rvDevice.setAdapter(deviceAdapter);

        // Another screen posts the new security number under this ID. The subscriber stores it in
        // mUser, so later switch and emergency-row checks see it. It then shows the number masked:
        // the pattern keeps the first three and last four of eleven digits, so 12345678901 becomes
        // 123****8901, and a string without eleven digits in a row is shown unchanged.
        observableSecurity = RxUtils.get().register(RxEvent.ID.securityPhone, new Action1<String>() {
            @Override
            public void call(String s) {
                mUser.setSecurityPhone(s);
                tvSecurityPhone.setText(s.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
        });

        // Works like the security subscription; EmergencyPhoneActivity posts to this ID after a
        // successful save.
        observableEmergency = RxUtils.get().register(RxEvent.ID.emergencyPhone, new Action1<String>() {
            @Override
            public void call(String s) {
                mUser.setEmergencyPhone(s);
                tvEmergencyPhone.setText(s.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
        });

        sLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the switch has already flipped, so isChecked reports
                // the state the user asked for: true means a request to turn the lock on.
                if (sLock.isChecked()) {
                    // Turning the lock on needs at least one of the two phones. With neither set,
                    // the switch is flipped back and no request is sent.
                    if (TextUtils.isEmpty(mUser.getSecurityPhone()) && TextUtils.isEmpty(mUser.getEmergencyPhone())) {
                        ToastUtils.toast("请先设置密保手机或应急手机");
                        sLock.setChecked(false);
                    } else {
                        updateProfile(true);
                    }
                } else {
                    // Turning the lock off goes through ViewUtils.closeDeviceLock. The first
                    // listener sends the off request, and the second re-checks the switch so it
                    // matches the unchanged lock.
                    ViewUtils.closeDeviceLock(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateProfile(false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sLock.setChecked(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A value of 1 means the lock is on, matching the 1/0 encoding updateProfile sends. Any
        // other value shows the switch off and hides the device list.
        if (mUser.getDeviceLock() == 1) {
            rvDevice.setVisibility(View.VISIBLE);
            sLock.setChecked(true);
        } else {
            sLock.setChecked(false);
            rvDevice.setVisibility(View.GONE);
        }
        String securityPhone = mUser.getSecurityPhone();
        // An empty number shows the 未设置 placeholder. Other numbers are masked with the same
        // pattern the subscribers use.
        if (TextUtils.isEmpty(securityPhone)) {
            tvSecurityPhone.setText("未设置");
        } else {
            tvSecurityPhone.setText(securityPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
        String emergencyPhone = mUser.getEmergencyPhone();
        if (TextUtils.isEmpty(emergencyPhone)) {
            tvEmergencyPhone.setText("未设置");
        } else {
            tvEmergencyPhone.setText(emergencyPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
        // The device list is fetched whether or not the lock is on; it is only hidden while the
        // lock is off.
        getUserDevice();
    }

    @OnClick({R.id.llSecurityPhone, R.id.llEmergencyPhone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llSecurityPhone:
                SecurityPhoneActivity.goActivity(mActivity);
                break;
            case R.id.llEmergencyPhone:
                //应急手机号前先获取密保手机验证码
                if (TextUtils.isEmpty(mUser.getSecurityPhone())) {
                    ToastUtils.toast("请先设置密保手机");
                } else {
                    // Passes the stored security number rather than asking for one, so
                    // verification targets the number on record.
                    SecurityVerifyActivity.goActivity(mActivity, mUser.getSecurityPhone());
                }
                break;
        }
    }

    private void getUserDevice() {
        Call<List<UserDevice>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getUserDevice();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<UserDevice>>() {
            @Override
            public void onSuccess(List<UserDevice> result) {
                // Skips filling the adapter once rvDevice is null.
                if (rvDevice != null) {
                    AdapterUtils.newData(deviceAdapter, result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void updateProfile(final boolean isOpen) {
        // The flag goes to User.getDeviceLock as 1 for on and 0 for off, the same encoding
        // initData reads.
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).deviceLock(User.getDeviceLock(isOpen ? 1 : 0));
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // On success only the list visibility changes, because the switch already shows
                // the new state.
                if (isOpen) {
                    rvDevice.setVisibility(View.VISIBLE);
                } else {
                    rvDevice.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // A failed request flips the switch back to its state before the click; for
                // example, a failed enable leaves it unchecked.
                if (sLock != null) {
                    sLock.setChecked(!isOpen);
                }
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering with the stored observables ends both subscriptions, so later posts no
        // longer update mUser or the views of this screen.
        RxUtils.get().unregister(RxEvent.ID.securityPhone, observableSecurity);
        RxUtils.get().unregister(RxEvent.ID.emergencyPhone, observableEmergency);
    }
}
