/*
 * Background service that requests location updates from each enabled provider except the passive
 * one, and stops at the first fix or after TIMEOUT. onStartCommand registers this listener on the
 * main looper and schedules the timeout. onLocationChanged calls DeviceUtils.get and stops the
 * service. onDestroy removes both the pending timeout and the updates, so every way of stopping
 * cleans up. A non-null manager means a request is already running, so repeated starts are
 * ignored.
 */
package com.dranodor.kljiyou.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dranodor.base.utils.DeviceUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.ManagerUtil;

/**
 * 定位：启动后向系统请求一次新的定位（已开启的网络、GPS 等定位源），收到第一个结果或 60 秒后停止。
 * 系统会记住这次定位，DeviceUtils 从最近一次定位得到经纬度和省市区（发帖等处使用）。
 * 没有定位权限或没有可用定位源时立即停止。
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Milliseconds: 60 * 1000 is 60 seconds.
     */
    private static final long TIMEOUT = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::stopSelf;
    private LocationManager manager;

    public static void goService(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (manager != null) {
            // Already waiting for a fix.
            return START_NOT_STICKY;
        }
        manager = ManagerUtil.getLocationManager();
        boolean requested = false;
        try {
            for (String provider : manager.getProviders(true)) {
                // The passive provider only delivers fixes that others requested, so it is
                // skipped. If it is the only enabled provider, requested stays false and the
                // service stops at once.
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    requested = true;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the request throws here. The service then stops unless
            // an earlier provider was already registered.
            LogUtils.e(e);
        }
        if (requested) {
            handler.postDelayed(timeout, TIMEOUT);
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reads the new fix and starts looking up province, city and district.
        DeviceUtils.get();
        // Stopping leads to onDestroy, which unregisters the listener from every provider and
        // cancels the timeout.
        stopSelf();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeout);
        if (manager != null) {
            manager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
