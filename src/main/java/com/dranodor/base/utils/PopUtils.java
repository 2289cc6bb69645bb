/*
 * Creates, shows and dismisses focusable PopupWindows. createWindow sets a transparent background
 * and outside touch, which together let a tap outside or the back key close the window. show()
 * picks an anchor that has a window token.
 */
package com.dranodor.base.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow 工具
 */
public class PopUtils {

    /**
     * width/height 可用 -1（MATCH_PARENT）、-2（WRAP_CONTENT）；点外部或返回键关闭
     */
    public static PopupWindow createWindow(View content, int width, int height) {
        PopupWindow window = new PopupWindow(content, width, height, true);
        // Color 0 is fully transparent. On older Android versions a PopupWindow only closes on
        // outside touch or back when it has a background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        return window;
    }

    /**
     * 在 parent 所在窗口中按 gravity 显示。parent 没有附着到窗口时（例如单独 inflate 的布局）改用它所属 Activity 的窗口
     */
    public static void show(PopupWindow window, View parent, int gravity) {
        View anchor = parent;
        // showAtLocation needs the anchor's window token. The fallback applies only when the
        // view's context is itself an Activity, not a wrapper around one.
        if (parent.getWindowToken() == null && parent.getContext() instanceof Activity) {
            anchor = ((Activity) parent.getContext()).getWindow().getDecorView();
        }
        window.showAtLocation(anchor, gravity, 0, 0);
    }

    public static void dismiss(PopupWindow window) {
        // Does nothing for null or for a window that is not showing.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
