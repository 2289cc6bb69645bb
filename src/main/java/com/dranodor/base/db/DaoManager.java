/*
 * Holds one static manager that opens the greenDAO database lazily and caches a single DaoSession.
 * getInstance falls back to BaseApp.get() when init has not run, and every entry point is
 * synchronized.
 */
package com.dranodor.base.db;

import android.content.Context;

import com.dranodor.base.BaseApp;

/**
 * 数据库管理：一个应用一个 DaoSession，数据库在第一次 getDaoSession() 时打开。
 */
public class DaoManager {
    private static final String DB_NAME = "kljiyou.db";
    private static DaoManager instance;

    private final Context context;
    private DaoSession daoSession;

    private DaoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 由 BaseApp.onCreate 调用；再次调用（新的 Application）会换成新的管理器
     */
    public static synchronized void init(Context context) {
        instance = new DaoManager(context);
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) init(BaseApp.get());
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // The first call opens or creates the file through DevOpenHelper, which can create the
            // REGION table or rebuild it.
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, DB_NAME).getWritableDb()).newSession();
        }
        return daoSession;
    }
}
