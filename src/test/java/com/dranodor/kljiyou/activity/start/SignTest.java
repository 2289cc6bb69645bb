/*
 * Walks SignActivity through four steps: the terms link, a taken phone number, the password rule,
 * and a successful sign-up that logs the new user in. Server state is then read back. This checks
 * the stored password hash and that the saved session and chat user match the new record. Home's
 * Mine tab then shows the starting level.
 */
package com.dranodor.kljiyou.activity.start;

import static com.dranodor.kljiyou.StandIn.type;
import static com.dranodor.kljiyou.StandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.dranodor.base.utils.APIUtils;
import com.dranodor.base.utils.EncryptUtils;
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

@RunWith(RobolectricTestRunner.class)
public class SignTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** The terms page, a taken account, the password rule, then the code (type 0) signs the new user up and in. */
    @Test
    public void signUpWithCodeLogsTheNewUserIn() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        tap(sign, R.id.tvAgree);
        // The terms link starts a web screen with a title and the sign-up terms URL in its extras.
        Intent terms = StandIn.started(sign);
        assertEquals("用户注册协议", terms.getStringExtra("title"));
        assertEquals(APIUtils.WEB_SIGN_AGREE, terms.getStringExtra("url"));

        type(sign, R.id.etUsername, "13800000001");
        // 13800000001 already exists on the server, so asking for a code ends with a toast.
        tap(sign, R.id.tvGetVerify);
        standIn.waitUntil(() -> "该账号已注册".equals(StandIn.toast()));

        type(sign, R.id.etUsername, "13900000009");
        tap(sign, R.id.tvGetVerify);
        standIn.waitUntil(() -> standIn.server.store.codes.containsKey("13900000009/0"));
        type(sign, R.id.etVerify, standIn.server.store.codes.get("13900000009/0"));
        // Each weak password breaks the rule of letters mixed with digits, 6 to 16 long. They are
        // letters only, digits only, five characters, and seventeen characters, and the first
        // argument labels whichever one fails.
        for (String weak : new String[]{"abcdef", "123456", "abc12", "abcdefgh12345678x"}) {
            type(sign, R.id.etPwd, weak);
            tap(sign, R.id.btnSign);
            assertEquals(weak, "密码必须是字母与数字的组合，长度：6~16位",
                    ((EditText) sign.findViewById(R.id.etPwd)).getError().toString());
        }
        // None of the rejected attempts leaves the screen.
        assertFalse(sign.isFinishing());

        type(sign, R.id.etPwd, "abc123");
        tap(sign, R.id.btnSign);
        standIn.waitUntil(sign::isFinishing);
        JsonObject user = standIn.server.store.where("users", "mobilePhone", "13900000009").get(0);
        // This is the same lowercase MD5 hash the server stores.
        assertEquals(EncryptUtils.encryptMD5ToString("abc123").toLowerCase(), user.get("password").getAsString());
        assertEquals(user.get("id").getAsString(), SPUtils.getUserId());
        assertEquals(user.get("userToken").getAsString(), SPUtils.getUserToken());
        assertEquals(SPUtils.getUserId(), EMClient.getInstance().getCurrentUser());
        // The new user starts at the entry level.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The level text is read from the tvGender view on the Mine tab.
        home.findViewById(R.id.rbMine).performClick();
        standIn.waitUntil(() -> StandIn.text(home, R.id.tvGender).equals("Lv.1"));
    }
}
