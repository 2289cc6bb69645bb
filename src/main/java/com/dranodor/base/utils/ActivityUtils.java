/*
 * Keeps a static list of live activities in creation order by hooking the Application's lifecycle
 * callbacks, so that closeTopActivity can finish the newest one from anywhere. initSuperCreate
 * must run in each activity before super.onCreate; only the first call per Application installs
 * the hook, and later calls do nothing.
 */
package com.dranodor.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 记录：按创建顺序记下未销毁的 Activity，供 closeTopActivity 使用
 */
public class ActivityUtils {

    private static final List<Activity> activities = new ArrayList<>();
    private static Application registeredApp;

    /**
     * 在 super.onCreate 之前调用：第一次调用时（每个 Application 一次）注册生命周期回调，所以正在创建的这个 Activity 也会被记下
     */
    public static void initSuperCreate(Activity activity) {
        Application app = activity.getApplication();
        // A different Application from the last one clears the list and registers again; the same
        // one skips, so the callbacks are registered only once per Application.
        if (app != registeredApp) {
            registeredApp = app;
            activities.clear();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    // Activities are appended on creation and removed on destruction, so the end
                    // of the list is the newest activity still alive.
                    activities.add(a);
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    activities.remove(a);
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            });
        }
    }

    /**
     * 关闭最上层（最后创建且未在关闭中）的 Activity
     */
    public static void closeTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Skips activities that are already finishing. With A then B created and B finishing,
            // A is finished instead. If every entry is finishing, or the list is empty, nothing
            // happens.
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }
}
