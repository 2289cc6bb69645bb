/*
 * Uses an eagerly created singleton to ask the ConnectivityManager from ManagerUtil whether an
 * active network exists and is connected. When there is no active network, it counts as
 * unavailable.
 */
package com.dranodor.base.utils;

import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

    private static final NetUtils instance = new NetUtils();

    public static NetUtils get() {
        return instance;
    }

    /**
     * 当前是否有已连接的网络
     */
    public boolean isAvailable() {
        NetworkInfo info = ManagerUtil.getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
