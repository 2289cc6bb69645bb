/*
 * Builds dialogs without showing them, so the caller decides when to call show() and keeps the
 * returned object to dismiss it later. The alert wires only its positive button to the caller's
 * listener; the negative button gets no listener, so it just closes the dialog. The custom dialog
 * sizes its window as a fraction of the screen. Both progress factories stop touches outside the
 * dialog from closing it.
 */
package com.dranodor.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

/**
 * 对话框创建（只创建，由调用者 show）
 */
public class DialogUtils {

    /**
     * 提示框：确定按钮回调 listener，取消按钮只关闭
     */
    public static AlertDialog createAlert(Activity activity, String title, String message, String positive,
                                          String negative, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, null)
                .create();
    }

    /**
     * 自定义布局对话框，宽高为屏幕宽高乘以比例
     */
    public static Dialog createCustom(Activity activity, int styleRes, View content, float widthRatio,
                                      float heightRatio) {
        // styleRes goes straight to the Dialog constructor; content is used as given, not inflated
        // here.
        Dialog dialog = new Dialog(activity, styleRes);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // getWindow() can return null, in which case the dialog keeps its default size.
        if (window != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Sizes come from the display metrics at call time and are truncated to int. For
            // example, a 1080-pixel-wide screen with widthRatio 0.8 gives 864 pixels.
            window.setLayout((int) (metrics.widthPixels * widthRatio), (int) (metrics.heightPixels * heightRatio));
        }
        return dialog;
    }

    /**
     * 加载中
     */
    public static ProgressDialog createLoading(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 进度框
     */
    public static ProgressDialog createProgress(Activity activity, int style, String title, boolean cancelable,
                                                int max, int progress, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(style);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        // Outside touches never cancel, even when cancelable is true; then only the back key
        // cancels, which in turn calls cancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMax(max);
        dialog.setProgress(progress);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
