/*
 * Reads the screen width in pixels from the display metrics, and makes an Activity full screen by
 * setting FLAG_FULLSCREEN on its window.
 */
package com.dranodor.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 全屏，隐藏状态栏
     */
    public static void hideStatusBar(Activity activity) {
        // Passing the flag as both value and mask changes only that bit and leaves the window's
        // other flags alone.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
