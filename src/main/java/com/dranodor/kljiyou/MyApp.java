/*
 * Application subclass that adds one shared cached thread pool; get() casts BaseApp's instance, so
 * it only works when that instance is a MyApp.
 */
package com.dranodor.kljiyou;

import com.dranodor.base.BaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用：BaseApp 之上加一个后台线程池（支付等耗时调用在这里执行）。
 * 聊天和推送在 WelcomeActivity 取得权限后初始化。
 */
public class MyApp extends BaseApp {

    private final ExecutorService thread = Executors.newCachedThreadPool();

    /**
     * 与 BaseApp.get() 是同一个对象
     */
    public static MyApp get() {
        return (MyApp) BaseApp.get();
    }

    /**
     * 后台线程池，回调不在主线程
     */
    public ExecutorService getThread() {
        return thread;
    }
}
