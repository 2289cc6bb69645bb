/*
 * Covers the login screen's paths against the StandIn server. These are password login with
 * on-screen and server-side checks, the device-lock flow through the security or emergency
 * verification screen, and QQ and WeChat sign-in. Each next screen is built by Robolectric from
 * the intent the previous one started, because Robolectric does not launch started activities by
 * itself. A successful login is judged by assertLoggedIn against the server's user record.
 */
package com.dranodor.kljiyou.activity.start;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StandIn standIn = new StandIn();

    private LoginActivity login(String userName, String password) {
        // Builds a fresh LoginActivity, fills both fields and taps login. The caller checks the
        // outcome, since the request may still be in flight.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, userName);
        type(login, R.id.etPassword, password);
        tap(login, R.id.btnLogin);
        return login;
    }

    /** The code the server sent for name/codeType, after the screen asked for it. */
    private String code(String key) {
        // Waits because the code is issued by a request that completes asynchronously.
        standIn.waitUntil(() -> standIn.server.store.codes.containsKey(key));
        return standIn.server.store.codes.get(key);
    }

    private void assertLoggedIn(String userId) {
        // Three things must agree: the saved user's id, its token matching the server's current
        // token for that id, and the chat client's current user.
        User user = SPUtils.getUser();
        assertEquals(userId, user.getId());
        assertEquals(standIn.server.store.get("users", userId).get("userToken").getAsString(), user.getUserToken());
        assertEquals(userId, EMClient.getInstance().getCurrentUser());
    }

    /** Bad format and empty password are caught on the screen, a wrong password by the server; then in. */
    @Test
    public void logInWithPhoneOrEmailAndPassword() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home is moved to Category first, so the final rbHome check shows a login returns Home to
        // its first tab.
        home.findViewById(R.id.rbCategory).performClick();
        // Ten digits match neither the phone nor the e-mail format, so the username field gets the
        // format error.
        LoginActivity login = login("1380000000", "123456");
        assertEquals("请输入正确的手机号或者邮箱", ((EditText) login.findViewById(R.id.etUsername)).getError().toString());
        type(login, R.id.etUsername, "buyer@mail.example");
        // A single space counts as an empty password here.
        type(login, R.id.etPassword, " ");
        tap(login, R.id.btnLogin);
        assertEquals("密码是必须的", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
        type(login, R.id.etPassword, "654321");
        tap(login, R.id.btnLogin);
        standIn.waitUntil(() -> "账号或密码错误".equals(StandIn.toast()));
        // The server rejected the wrong password, so no token was saved.
        assertNull(SPUtils.getUserToken());

        type(login, R.id.etPassword, "123456");
        tap(login, R.id.btnLogin);
        standIn.waitUntil(login::isFinishing);
        assertLoggedIn("u1");
        assertTrue(((RadioButton) home.findViewById(R.id.rbHome)).isChecked());
    }

    /** A locked account on a new device confirms it with the security phone's code; the device is then known. */
    @Test
    public void newDeviceConfirmedWithSecurityPhone() {
        // This account is device-locked, so login starts the security check instead of finishing.
        LoginActivity login = login("13800000002", "123456");
        Intent intent = standIn.waitStarted(login);
        assertEquals(LoginSecurityVerifyActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(SPUtils.getUserToken());
        LoginSecurityVerifyActivity verify = Robolectric.buildActivity(LoginSecurityVerifyActivity.class, intent).setup().get();
        // The hint ends with the security phone, which differs from the login phone.
        assertTrue(StandIn.text(verify, R.id.tvSecurityHint).endsWith("13800000012"));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.btnEmergency).getVisibility());

        tap(verify, R.id.tvGetVerify);
        // The security code is stored under the login name with type 34.
        String code = code("13800000002/34");
        // The 120 s countdown has begun.
        standIn.waitUntil(() -> StandIn.text(verify, R.id.tvGetVerify).matches("1(20|19)秒后\n重新获取"));
        assertFalse(verify.findViewById(R.id.tvGetVerify).isEnabled());
        // Adding 1 modulo 1,000,000 and padding to six digits always gives a wrong code of the
        // same length. For example, 999999 becomes 000000.
        type(verify, R.id.etVerify, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        tap(verify, R.id.btnCommit);
        standIn.waitUntil(() -> "验证码错误".equals(StandIn.toast()));
        type(verify, R.id.etVerify, code);
        tap(verify, R.id.btnCommit);
        standIn.waitUntil(() -> verify.isFinishing() && login.isFinishing());
        assertLoggedIn("u2");

        // The same device signs in again without a code.
        SPUtils.clearUser();
        LoginActivity again = login("13800000002", "123456");
        standIn.waitUntil(again::isFinishing);
        // Nothing was started, so no security check was asked for this time.
        assertNull(StandIn.started(again));
        assertLoggedIn("u2");
    }

    /** The emergency phone's code (type 36) confirms the device just as well. */
    @Test
    public void newDeviceConfirmedWithEmergencyPhone() {
        LoginActivity login = login("13800000002", "123456");
        LoginSecurityVerifyActivity verify = Robolectric.buildActivity(LoginSecurityVerifyActivity.class,
                standIn.waitStarted(login)).setup().get();
        // The emergency button starts the emergency screen, which is built from the intent the
        // security screen started.
        tap(verify, R.id.btnEmergency);
        LoginEmergencyVerifyActivity emergency = Robolectric.buildActivity(LoginEmergencyVerifyActivity.class,
                StandIn.started(verify)).setup().get();
        // The emergency screen shows a third phone, different from both the login phone and the
        // security phone.
        assertTrue(StandIn.text(emergency, R.id.tvSecurityHint).endsWith("13800000022"));
        tap(emergency, R.id.tvGetVerify);
        type(emergency, R.id.etVerify, code("13800000002/36"));
        tap(emergency, R.id.btnCommit);
        // On success, all three screens close together.
        standIn.waitUntil(() -> emergency.isFinishing() && verify.isFinishing() && login.isFinishing());
        assertLoggedIn("u2");
    }

    /** QQ's first sign-in makes an account; WeChat's account is locked, so its new device is confirmed first. */
    @Test
    public void logInWithQqOrWeChat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping QQ finishes Login directly, with no verification step.
        tap(login, R.id.tvQQ);
        standIn.waitUntil(login::isFinishing);
        // Exactly one link record for the QQ openId shows the first sign-in created one account.
        List<JsonObject> links = standIn.server.store.where("thirdParties", "openId", "qq-local-user");
        assertEquals(1, links.size());
        String id = links.get(0).get("userId").getAsString();
        assertLoggedIn(id);
        // The nickname and level code are joined with a space, so one assertion checks both
        // values.
        assertEquals("QQ用户 1", SPUtils.getUser().getNickName() + " " + SPUtils.getUser().getLevelCode());

        SPUtils.clearUser();
        // A fresh Login is built, because the first one has already finished.
        LoginActivity weChat = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(weChat, R.id.tvWeChat);
        LoginSecurityVerifyActivity verify = Robolectric.buildActivity(LoginSecurityVerifyActivity.class,
                standIn.waitStarted(weChat)).setup().get();
        tap(verify, R.id.tvGetVerify);
        // For this third-party account the code is keyed by the WeChat openId rather than a phone
        // number.
        type(verify, R.id.etVerify, code("weixin-local-user/34"));
        tap(verify, R.id.btnCommit);
        standIn.waitUntil(() -> verify.isFinishing() && weChat.isFinishing());
        // The WeChat link leads to u2, the same locked account used above.
        assertLoggedIn("u2");
    }
}
