/*
 * Logs one line with the activity's simple class name through LogUtils when a page resumes or
 * pauses.
 */
package com.dranodor.base.utils;

import android.app.Activity;

/**
 * 页面统计。项目里没有接入统计 SDK，只在日志里记下页面的进入和离开
 */
public class AnalyUtils {

    public static void analysisOnResume(Activity activity) {
        LogUtils.i("page resume: " + activity.getClass().getSimpleName());
    }

    public static void analysisOnPause(Activity activity) {
        LogUtils.i("page pause: " + activity.getClass().getSimpleName());
    }
}
