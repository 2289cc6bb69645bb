/*
 * Keeps one shared holder of the device's last position and address parts, plus a lookup of its
 * IPv4 address. Each get() refreshes the position from the newest last-known fix and starts a
 * background thread that asks Geocoder for the province, city and district. The getters return
 * whatever the latest finished lookup left, and values from an earlier call stay until a newer fix
 * or lookup replaces them.
 */
package com.dranodor.base.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.dranodor.base.BaseApp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 设备的位置和 IP。每次 get() 取系统最近一次的定位；省市区由 Geocoder 在子线程查出，查到之前为空字符串
 */
public class DeviceUtils {

    private static DeviceUtils instance;

    /**
     * volatile so that values written by the geocoding thread, or by another caller of get, are
     * seen by every thread without locking.
     */
    private volatile double latitude;
    private volatile double longitude;
    private volatile String province = "";
    private volatile String city = "";
    private volatile String district = "";

    public static synchronized DeviceUtils get() {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        // Runs on every call, not only the first, so each call rereads the location and may start
        // another geocoding thread.
        instance.update();
        return instance;
    }

    private void update() {
        final Location location = lastLocation();
        if (location == null) {
            // With no fix, latitude and longitude keep their previous values, which start at 0.0.
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (!Geocoder.isPresent()) {
            return;
        }
        // A new thread per call keeps the Geocoder lookup, which can block, off the caller's
        // thread. Overlapping lookups may finish in any order, and the last one to finish sets the
        // fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(BaseApp.get(), Locale.getDefault());
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address address = list.get(0);
                        province = text(address.getAdminArea());
                        city = text(address.getLocality());
                        district = text(address.getSubLocality());
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }).start();
    }

    /**
     * 各定位源中最新的一次定位；没有定位权限时为 null
     */
    private static Location lastLocation() {
        LocationManager manager = ManagerUtil.getLocationManager();
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException ends the loop early, and the newest fix found before it is still
            // returned.
            LogUtils.e(e);
        }
        return best;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 本机第一个非回环的 IPv4 地址，没有网络时为空字符串
     */
    public String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Skips loopback and IPv6 addresses and returns the first match in the order
                    // the system lists interfaces and addresses.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.e(e);
        }
        return "";
    }
}
