/*
 * Reports whether a service whose class name equals the given string is among the running services
 * the system returns, using the application context from BaseApp.
 */
package com.dranodor.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.dranodor.base.BaseApp;

import java.util.List;

public class ServiceUtils {

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceWork(String serviceName) {
        ActivityManager activityManager = (ActivityManager) BaseApp.get().getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 entries are returned, so a match beyond that is not seen.
        List<ActivityManager.RunningServiceInfo> myList = activityManager.getRunningServices(100);
        if (myList != null && myList.size() > 0) {
            for (ActivityManager.RunningServiceInfo element : myList) {
                // serviceName must be the fully qualified class name; a simple name never matches.
                if (element.service.getClassName().equals(serviceName)) {
                    return true;
                }
            }
        }

        return false;
    }
}
