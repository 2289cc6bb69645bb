/*
 * Loads images into ImageViews through Glide, and every load here calls dontAnimate. The
 * host-and-path overloads join the two strings first, and an empty path becomes a null URL, so the
 * bare host is never requested. clearCache clears the disk cache on the calling thread, then posts
 * the memory clear to the main thread.
 */
package com.dranodor.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Glide 图片加载。不做淡入动画：CircleImageView 等自定义 ImageView 不支持过渡 Drawable
 */
public class GlideUtils {

    /**
     * 加载 host + path（path 为空时清空图片）
     */
    public static void load(Context context, String host, String path, ImageView view) {
        load(Glide.with(context), join(host, path), view);
    }

    public static void load(Fragment fragment, String host, String path, ImageView view) {
        load(Glide.with(fragment), join(host, path), view);
    }

    /**
     * 加载完整地址
     */
    public static void load(Context context, String url, ImageView view) {
        load(Glide.with(context), url, view);
    }

    /**
     * 加载完整地址，加载中和失败时显示 placeholder
     */
    public static void load(Context context, String url, int placeholder, ImageView view) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).dontAnimate().into(view);
    }

    /**
     * Glide 的磁盘缓存目录
     */
    public static File getCacheFile(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        // getPhotoCacheDir can return null, so the app's own cache directory is used as the
        // fallback.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * 清除磁盘缓存（耗时，须在子线程调用）和内存缓存（转到主线程）
     */
    public static void clearCache(final Context context) {
        Glide.get(context).clearDiskCache();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so only the
        // memory clear is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
    }

    private static void load(RequestManager manager, String url, ImageView view) {
        manager.load(url).dontAnimate().into(view);
    }

    private static String join(String host, String path) {
        // Example: host "img/" with path "a.png" gives "img/a.png"; a null or empty path gives
        // null regardless of host.
        return StringUtils.isEmpty(path) ? null : host + path;
    }
}
