/*
 * Wraps the chat client. init sets it up with automatic login. login and logout run asynchronously
 * with a Callback that only logs the outcome. The unread count is read only when the client
 * reports an earlier login.
 */
package com.dranodor.kljiyou.utils;

import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.kljiyou.MyApp;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * 环信聊天：账号是用户 id，密码是用户 id 的 MD5（小写），由服务器在注册时创建。
 */
public class EaseuiUtils {

    /**
     * 初始化聊天，恢复上次登录的账号
     */
    public static void init() {
        EMOptions options = new EMOptions();
        options.setAutoLogin(true);
        EMClient.getInstance().init(MyApp.get(), options);
    }

    /**
     * 应用登录成功后登录聊天；失败只记日志，聊天页会提示未登录
     */
    public static void login(String userId) {
        // The hex digest is lowercased so it has the same form whatever case EncryptUtils returns.
        EMClient.getInstance().login(userId, EncryptUtils.encryptMD5ToString(userId).toLowerCase(),
                new Callback("login " + userId));
    }

    public static void logout() {
        EMClient.getInstance().logout(true, new Callback("logout"));
    }

    /**
     * 未读聊天消息数，未登录聊天时为 0
     */
    public static int getUnreadMsgCount() {
        EMClient client = EMClient.getInstance();
        // Without a restored login the chat manager is not consulted and the count is 0.
        return client.isLoggedInBefore() ? client.chatManager().getUnreadMessageCount() : 0;
    }

    private static class Callback implements EMCallBack {
        /**
         * Label used in the log lines, e.g. "login u7" gives "chat login u7 ok".
         */
        private final String action;

        Callback(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess() {
            LogUtils.d("chat " + action + " ok");
        }

        @Override
        public void onError(int code, String error) {
            LogUtils.e("chat " + action + " failed: " + code + " " + error);
        }
    }
}
