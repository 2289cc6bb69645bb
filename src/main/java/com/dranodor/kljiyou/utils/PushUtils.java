/*
 * Keeps a random per-install device token in the private "push" preferences. getDeviceToken reads
 * the token, or creates and saves one on first use. The two start hooks only make sure the token
 * exists, or log it.
 */
package com.dranodor.kljiyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranodor.base.utils.LogUtils;
import com.dranodor.kljiyou.MyApp;

import java.util.UUID;

/**
 * 推送。推送服务没有接入，这里只保留应用需要的部分：本机的设备 token（安装后第一次使用时生成的随机 id，
 * 保存在本地），登录、注册时作为 UserDevice 报给服务器。
 */
public class PushUtils {
    private static final String NAME = "push", KEY_TOKEN = "deviceToken";

    /**
     * 注册本机：生成并保存设备 token
     */
    public static void initAPP() {
        getDeviceToken();
    }

    /**
     * 应用启动
     */
    public static void onAppStart() {
        LogUtils.i("push started, deviceToken=" + getDeviceToken());
    }

    /**
     * 本机设备 token，不会为空；卸载重装后变化
     */
    public static synchronized String getDeviceToken() {
        // synchronized, so two first calls cannot each create a different token. apply writes to
        // disk later, but the in-memory preferences already hold the value for the next read.
        SharedPreferences sp = MyApp.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
