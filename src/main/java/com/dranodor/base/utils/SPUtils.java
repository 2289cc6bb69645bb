/*
 * Keeps the logged-in user as a JSON string and the last-run version code in one private
 * SharedPreferences file, using the shared Gson. The token and ID getters decode the whole user on
 * each call, so they reflect the latest setUser or clearUser.
 */
package com.dranodor.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranodor.base.BaseApp;
import com.dranodor.base.domain.User;

/**
 * SharedPreferences 存储：登录用户（JSON）和上次运行的版本号
 */
public class SPUtils {
    private static final String NAME = "kljiyou", KEY_USER = "user", KEY_APP_VERSION = "appVersion";

    private static SharedPreferences sp() {
        return BaseApp.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 当前登录用户；未登录时返回一个空的 User（不会返回 null）
     */
    public static User getUser() {
        // A missing key gives a null string, which Gson's fromJson turns into null, and that
        // becomes an empty User.
        User user = GsonUtils.get().fromJson(sp().getString(KEY_USER, null), User.class);
        return user == null ? new User() : user;
    }

    /**
     * 保存登录用户；传 null 等同于 clearUser()
     */
    public static void setUser(User user) {
        // apply() writes to disk asynchronously, but a getUser() right after still sees the new
        // value in memory.
        if (user == null) clearUser();
        else sp().edit().putString(KEY_USER, GsonUtils.get().toJson(user)).apply();
    }

    public static void clearUser() {
        sp().edit().remove(KEY_USER).apply();
    }

    public static String getUserToken() {
        return getUser().getUserToken();
    }

    public static String getUserId() {
        return getUser().getId();
    }

    public static int getAppVersion() {
        // 0 when nothing was ever stored, as on first run.
        return sp().getInt(KEY_APP_VERSION, 0);
    }

    public static void setAppVersion(int version) {
        sp().edit().putInt(KEY_APP_VERSION, version).apply();
    }
}
