/*
 * Checks two server error paths shared by the screens. A 401 reply starts Home with the log-out
 * tag, and a 417 reply with error code 1001 closes the screen that made the request. Both tests
 * change server state between requests through the StandIn store, then follow the resulting
 * intents and toasts.
 */
package com.dranodor.kljiyou.activity.start;

import static com.dranodor.kljiyou.StandIn.type;
import static com.dranodor.kljiyou.StandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.mine.SettingActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** A request answered 401 (the session ended on the server) logs the app out through Home. */
    @Test
    public void expiredLoginLogsOut() {
        standIn.login("u1");
        // The chat login lets the test confirm that logging out also ends the chat session.
        EaseuiUtils.login("u1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        standIn.settle();
        // The store is locked while the session is ended, so requests running on other threads do
        // not see it half-changed.
        synchronized (standIn.server.store) {
            standIn.server.store.logout(standIn.server.store.get("users", "u1"));
        }
        // Settings asks for the unread-message count with the stale token.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Settings' request fails with 401, and the error handling starts Home carrying the
        // log-out tag.
        Intent intent = standIn.waitStarted(setting);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HomeActivity.TAG_LOG_OUT, intent.getIntExtra("tag", -1));
        standIn.waitUntil(() -> "用户验证失败".equals(StandIn.toast()));

        // Handing that intent to the live Home performs the logout: the saved token and chat user
        // are cleared and Login is started.
        home.newIntent(intent);
        assertNull(SPUtils.getUserToken());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), StandIn.started(home.get()).getComponent().getClassName());
    }

    /** 417 with error code 1001 closes the top screen with the server's message. */
    @Test
    public void errorCode1001ClosesTheTopScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, "13800000002");
        type(login, R.id.etPassword, "123456");
        tap(login, R.id.btnLogin);
        LoginSecurityVerifyActivity verify = Robolectric.buildActivity(LoginSecurityVerifyActivity.class,
                standIn.waitStarted(login)).setup().get();
        // Meanwhile the device lock is turned off, so there is nothing left to verify.
        standIn.server.store.get("users", "u2").addProperty("deviceLock", 0);
        tap(verify, R.id.tvGetVerify);
        standIn.waitUntil(verify::isFinishing);
        standIn.waitUntil(() -> "该账号无需验证设备，请重新登录".equals(StandIn.toast()));
        // Only the top screen closes. Login stays open so the user can sign in again.
        assertFalse(login.isFinishing());
    }
}
