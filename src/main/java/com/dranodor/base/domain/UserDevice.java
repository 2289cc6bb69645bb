package com.dranodor.base.domain;

import android.os.Build;

/**
 * A device the user logged in on. Sent with sign-up and sign-in (built by get), listed under
 * device lock, where each one can be removed by id.
 */
public class UserDevice extends BaseObj {

    private String id;
    private String deviceName;//设备名称, 如 "Xiaomi"
    private String deviceModel;//设备型号, 如 "MI 8"
    private String deviceToken;//推送token

    /**
     * 当前设备信息
     */
    public static UserDevice get(String deviceToken) {
        UserDevice device = new UserDevice();
        device.setDeviceName(Build.MANUFACTURER);
        device.setDeviceModel(Build.MODEL);
        device.setDeviceToken(deviceToken);
        return device;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
