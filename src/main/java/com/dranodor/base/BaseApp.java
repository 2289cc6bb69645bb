/*
 * Application subclass that stores itself in a static field on creation and then sets up the
 * database manager, so get() and the main-looper Handler serve the whole process.
 */
package com.dranodor.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dranodor.base.db.DaoManager;

/**
 * 基础Application：保存全局实例和主线程Handler。子类（MyApp）继承后 get() 返回同一个对象。
 */
public class BaseApp extends Application {

    private static BaseApp instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static BaseApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before DaoManager.init runs, so get() returns null until onCreate reaches this
        // line.
        instance = this;
        // 数据库在第一次使用时才打开
        DaoManager.init(this);
    }

    /**
     * 主线程Handler
     */
    public Handler getHandler() {
        return handler;
    }
}
