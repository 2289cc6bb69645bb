/*
 * Stateless conversions: a file or media content Uri to a File, dp to pixels by screen density,
 * and a byte count to a short size text.
 */
package com.dranodor.base.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dranodor.base.BaseApp;

import java.io.File;
import java.util.Locale;

/**
 * 单位和类型转换
 */
public class ConvertUtils {

    /**
     * file:// 或媒体库 content:// 地址转文件，查不到路径时为 null
     */
    public static File URI2File(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the media store for the DATA column that holds the file path. A row without a
            // path, or a Uri whose scheme is neither file nor content, ends in null.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = BaseApp.get().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                        if (path != null) {
                            return new File(path);
                        }
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when getColumnIndexOrThrow
                    // throws.
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static int dp2px(int dp) {
        float density = BaseApp.get().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28 instead of 27.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 字节数转合适的单位，例如 1536 -> "1.50KB"
     */
    public static String byte2FitSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // The loop stops at GB, so larger sizes stay in GB (5 TB gives "5120.00GB"). Anything
        // under 1024, including a negative count, keeps the "B" unit.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The default locale decides the decimal mark, so some locales print "1,50KB".
        return String.format(Locale.getDefault(), "%.2f%s", size, units[unit]);
    }
}
