/*
 * Holds two bitmap helpers. One picks a power-of-two inSampleSize from bounds read beforehand. The
 * other writes a bitmap to a path, creating missing parent directories and optionally recycling
 * the bitmap afterwards.
 */
package com.dranodor.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 采样率：options 已用 inJustDecodeBounds 读出原图宽高，取使宽高仍不小于要求的最大的 2 的幂
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Example: a 4000x3000 image with required 1000x750 has halves 2000 and 1500. At size 1
        // both pass and it becomes 2; at 2, 1000 and 750 still pass and it becomes 4. At 4, 500 <
        // 1000, so 4 is returned and the image decodes to about 1000x750.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 保存到文件（最高质量），recycle 为 true 时保存后回收 bitmap
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, boolean recycle) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if the directory is still missing,
            // FileOutputStream throws FileNotFoundException, which is caught, and save returns
            // false.
            dir.mkdirs();
        }
        boolean saved = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 matters for JPEG and WEBP; PNG is lossless and ignores it.
            saved = bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
        // Recycling happens whether or not the save succeeded.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return saved;
    }
}
