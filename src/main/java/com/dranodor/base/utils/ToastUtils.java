/*
 * Shows short toasts by posting to BaseApp's handler and reusing one shared Toast, so a new
 * message replaces the text of the current one instead of queuing another toast.
 */
package com.dranodor.base.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.dranodor.base.BaseApp;

/**
 * toast显示工具类
 */

public class ToastUtils {
    /**
     * Created on the first shown message and only touched inside the posted runnables.
     */
    private static Toast toast;


    public static void toast(final CharSequence message) {
        // Null or empty text is ignored, which also covers a string resource that resolves to an
        // empty string.
        if (!TextUtils.isEmpty(message)) {
            BaseApp.get().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(BaseApp.get(), message, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(message);
                    }
                    toast.show();
                }
            });
        }
    }

    public static void toast(int message) {
        String show = BaseApp.get().getString(message);
        toast(show);
    }
}
