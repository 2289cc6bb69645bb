/*
 * Drives the forgot-password flow end to end under Robolectric against the StandIn server. Login's
 * link starts ForgetActivity, which requests a code, submits the new password with it, and then
 * closes itself and Login. The assertions check three things: the stored hash, that the old token
 * no longer resolves, and that the saved session belongs to the same user under a new token.
 */
package com.dranodor.kljiyou.activity.start;

import static com.dranodor.kljiyou.StandIn.type;
import static com.dranodor.kljiyou.StandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** From Login, a code (type 12) to the e-mail sets a new password; the old session ends, the new one is kept. */
    @Test
    public void resetForgottenPasswordLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tvForget);
        // ForgetActivity is built from the intent Login started, so any extras Login passes reach
        // it as they would in the app.
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, standIn.waitStarted(login)).setup().get();
        assertEquals("忘记密码", StandIn.text(forget, R.id.tvCenter));

        type(forget, R.id.etUsername, "buyer@mail.example");
        tap(forget, R.id.tvGetVerify);
        // Codes are keyed by account and code type joined with a slash. The wait is needed because
        // the code request completes asynchronously.
        standIn.waitUntil(() -> standIn.server.store.codes.containsKey("buyer@mail.example/12"));
        type(forget, R.id.etPwd, "new123");
        // The code typed here is the one the server actually issued.
        type(forget, R.id.etVerify, standIn.server.store.codes.get("buyer@mail.example/12"));
        tap(forget, R.id.btnCommit);
        standIn.waitUntil(() -> forget.isFinishing() && login.isFinishing());

        // The server keeps the lowercase hex MD5 of the password, so the expected value is
        // computed the same way.
        assertEquals(EncryptUtils.encryptMD5ToString("new123").toLowerCase(),
                standIn.server.store.get("users", "u1").get("password").getAsString());
        // token-u1 is u1's token from before the reset, and a null lookup shows the reset ended
        // that session.
        assertNull(standIn.server.store.userByToken("token-u1"));
        assertEquals("u1", SPUtils.getUserId());
        // The saved token must map back to u1. This shows a new session was kept, not just that
        // the old one was cleared.
        assertEquals("u1", standIn.server.store.userByToken(SPUtils.getUserToken()).get("id").getAsString());
    }
}
