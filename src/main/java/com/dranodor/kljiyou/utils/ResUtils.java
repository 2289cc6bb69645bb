/*
 * Hands out new jpg paths under the app's pictures directory, falling back to internal files when
 * external storage is unavailable.
 */
package com.dranodor.kljiyou.utils;

import android.os.Environment;

import com.dranodor.kljiyou.MyApp;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用自己的文件
 */
public class ResUtils {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * 新的 jpg 文件路径（相机、裁剪、保存图片的输出），在应用的图片目录，没有外部存储时在内部文件目录。
     * 文件还不存在，由写入方创建；名字唯一，同一毫秒内多次调用也不重复。
     */
    public static File createJPGInFiles() {
        File dir = MyApp.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = MyApp.get().getFilesDir();
        }
        dir.mkdirs();
        // Time plus counter: two calls in the same millisecond differ only in the counter, e.g.
        // IMG_t_1.jpg and IMG_t_2.jpg.
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + COUNT.incrementAndGet() + ".jpg");
    }
}
