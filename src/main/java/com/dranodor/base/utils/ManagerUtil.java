/*
 * Gives static access to Android system services through BaseApp.get(), so callers need no Context
 * of their own; each getter calls the lookup again on every call and casts the result, so
 * BaseApp.get() must already return a usable context whenever any getter runs.
 */
package com.dranodor.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import com.dranodor.base.BaseApp;

@SuppressWarnings("WeakerAccess")
public class ManagerUtil {

    public static ConnectivityManager getConnectivityManager() {
        // A null from getSystemService passes through the cast unchanged, so callers of these
        // getters must handle null themselves.
        return (ConnectivityManager) BaseApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) BaseApp.get().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static PackageManager getPackageManager() {
        // The package manager comes from Context.getPackageManager rather than a service-name
        // lookup, so no cast is needed.
        return BaseApp.get().getPackageManager();
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) BaseApp.get().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The annotation silences the lint warning about looking up WIFI_SERVICE from a
     * non-application context.
     */
    @SuppressLint("WifiManagerLeak")
    public static WifiManager getWifiManager() {
        return (WifiManager) BaseApp.get().getSystemService(Context.WIFI_SERVICE);
    }

    public static InputMethodManager getInputManager() {
        return (InputMethodManager) BaseApp.get().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static ClipboardManager getClipboardManager() {
        return (ClipboardManager) BaseApp.get().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static LocationManager getLocationManager() {
        return (LocationManager) BaseApp.get().getSystemService(Context.LOCATION_SERVICE);
    }
}
