// Stand-in for UMeng Share (com.umeng.socialize): third-party sign-in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The QQ and WeChat sign-in services are not rebuilt: each platform answers for one local
 * account, e.g. uid "qq-local-user" for QQ, as the service would once the user agreed.
 */
public class UMShareAPI {
    public static final int ACTION_GET_INFO = 2;
    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private UMAuthListener pendingListener;
    private SHARE_MEDIA pendingPlatform;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * Signs in with the platform: onStart, then onComplete with the account map, both posted to
     * the main thread. A sign-in still pending is replaced.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (pending != null) handler.removeCallbacks(pending);
        pendingListener = listener;
        pendingPlatform = platform;
        final String uid = platform.name().toLowerCase(Locale.US) + "-local-user";
        final Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("access_token", platform.name().toLowerCase(Locale.US) + "-local-token");
        data.put("name", platform.getLabel() + "用户");
        data.put("iconurl", "http://avatar.example/" + uid + ".png");
        pending = new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                pending = new Runnable() {
                    @Override
                    public void run() {
                        pending = null;
                        listener.onComplete(platform, ACTION_GET_INFO, data);
                    }
                };
                handler.post(pending);
            }
        };
        handler.post(pending);
    }

    /**
     * The result of the platform's sign-in screen: a result other than RESULT_OK that arrives
     * while a sign-in is pending cancels it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pending == null || resultCode == Activity.RESULT_OK) return;
        handler.removeCallbacks(pending);
        pending = null;
        pendingListener.onCancel(pendingPlatform, ACTION_GET_INFO);
    }
}
