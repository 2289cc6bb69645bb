/*
 * Finds the app's cache folder and reads its version details. getCacheDir picks the folder and
 * creates it when missing, and clearCacheDir empties it. The version getters read this package's
 * PackageInfo and fall back to 0 or "" when the lookup fails.
 */
package com.dranodor.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dranodor.base.BaseApp;

import java.io.File;

/**
 * 应用信息和应用缓存目录
 */
public class AppUtils {

    /**
     * 应用自己的缓存目录（拍照、裁剪的图片等），优先外部存储，相机和裁剪程序才能写入
     */
    public static String getCacheDir() {
        Context context = BaseApp.get();
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available, and the
        // fallback is an "app" folder inside the internal cache.
        if (dir == null) {
            dir = new File(context.getCacheDir(), "app");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 删除缓存目录里的所有文件（目录本身保留）
     */
    public static void clearCacheDir() {
        File[] files = new File(getCacheDir()).listFiles();
        // listFiles returns null if the path is not a directory or cannot be read, and then
        // nothing is deleted.
        if (files != null) {
            for (File file : files) {
                FileUtils.delete(file);
            }
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return ManagerUtil.getPackageManager().getPackageInfo(BaseApp.get().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
            return null;
        }
    }
}
