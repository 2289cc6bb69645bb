/*
 * Wraps android.util.Log with one fixed tag unless a tag is given. Every message goes through
 * String.valueOf, so a null message logs as "null".
 */
package com.dranodor.base.utils;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * 日志工具，统一 TAG
 */
public class LogUtils {
    private static final String TAG = "kljiyou";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // The throwable is passed both as the message and as the third argument, so its stack
        // trace is logged too.
        Log.e(TAG, String.valueOf(t), t);
    }

    /**
     * 格式化输出 JSON；不是 JSON 时原样输出
     */
    public static void json(String json) {
        String out = json;
        try {
            // Builds a fresh pretty-printing Gson on each call; on JsonParseException, out keeps
            // the original text.
            out = new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(json));
        } catch (JsonParseException e) {
            // 原样输出
        }
        d(out);
    }
}
