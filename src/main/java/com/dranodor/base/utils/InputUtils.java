/*
 * Hides and shows the soft keyboard through the InputMethodManager from ManagerUtil. Hiding needs
 * a window token, so the Activity overload falls back to the decor view when nothing has focus.
 */
package com.dranodor.base.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class InputUtils {

    /**
     * 收起 Activity 当前焦点所在窗口的键盘
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        hideSoftInput(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(View view) {
        // Flags 0 hides the keyboard even if it was shown explicitly.
        ManagerUtil.getInputManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 弹出键盘；可在任意线程调用，转到 view 的主线程执行
     */
    public static void showSoftInput(final View view) {
        // Focus is requested first because showSoftInput acts on the view that holds input focus.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                ManagerUtil.getInputManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
