// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): the chat client.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat server is not rebuilt. An account is made by its first login, whose password it then
 * keeps for this process. The logged-in user is saved, so init can restore it; messages live in
 * memory only. Callbacks are posted to the main thread.
 */
public class EMClient {
    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 202;
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final Map<String, String> passwords = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;
    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        prefs = context.getApplicationContext().getSharedPreferences("em_client", Context.MODE_PRIVATE);
        if (options.getAutoLogin()) currentUser = prefs.getString("user", null);
    }

    /** Logs in as user, replacing whoever was logged in. */
    public void login(final String user, String password, final EMCallBack callback) {
        final int error;
        if (TextUtils.isEmpty(user)) error = INVALID_USER_NAME;
        else if (passwords.containsKey(user) && !passwords.get(user).equals(password)) error = INVALID_PASSWORD;
        else {
            error = 0;
            passwords.put(user, password);
            setCurrentUser(user);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (error == 0) callback.onSuccess();
                else callback.onError(error, error == INVALID_USER_NAME ? "invalid user name" : "invalid password");
            }
        });
    }

    /** unbindToken is about push tokens, which the stand-in has none of. */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        setCurrentUser(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** null when nobody is logged in. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    private void setCurrentUser(String user) {
        currentUser = user;
        if (prefs != null) prefs.edit().putString("user", user).apply();
    }
}
