/*
 * Holds one Gson, built at class load and shared by other utils; it accepts lenient JSON and
 * writes characters such as < and = unescaped.
 */
package com.dranodor.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 全局共用的 Gson（宽松解析，不转义 HTML 字符）
 */
public class GsonUtils {
    private static final Gson GSON = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    public static Gson get() {
        return GSON;
    }
}
