/*
 * Checks the login and pay password forms opened from the account overview. Each form shows the
 * bound phone, or the e-mail when no phone is bound, and requests a code of its own type before
 * committing. The store then holds the MD5 of the new password, and a login-password change also
 * replaces the user's token on both sides. The second test covers local and server refusals, and
 * the overview refusing to open either form when there is neither phone nor e-mail.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    private static String md5(String password) {
        // Lowercase hex MD5, the form in which the store keeps passwords, as asserted below.
        return EncryptUtils.encryptMD5ToString(password).toLowerCase();
    }

    /** The login password by the bound phone's code (type 11), the pay password by the e-mail's (type 13). */
    @Test
    public void changesLoginPasswordThenSetsPayPasswordWithCodes() {
        UpdatePwdActivity pwd = Mine.open(standIn, Mine.overview(standIn, "u1"), R.id.tvUpdatePwd, UpdatePwdActivity.class);
        // Kept to show that the old token stops resolving after the change.
        String oldToken = SPUtils.getUserToken();
        assertEquals("13800000001", text(pwd, R.id.tvUsername));
        Mine.click(pwd, R.id.tvGetVerify);
        type(pwd, R.id.etVerify, Mine.code(standIn, "13800000001", 11));
        type(pwd, R.id.etPwd, "abc123");
        Mine.click(pwd, R.id.btnCommit);
        standIn.waitUntil(pwd::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = standIn.server.store.get("users", "u1");
        assertEquals(md5("abc123"), user.get("password").getAsString());
        assertEquals(user.get("userToken").getAsString(), SPUtils.getUserToken());
        // The saved token equals the newly stored one, and the old token no longer finds any user.
        assertNull(standIn.server.store.userByToken(oldToken));

        // With the phone removed, the pay form falls back to showing the e-mail.
        user.remove("mobilePhone");
        UpdatePayPwdActivity pay = Mine.open(standIn, Mine.overview(standIn, "u1"), R.id.llPayPwd, UpdatePayPwdActivity.class);
        assertEquals("buyer@mail.example", text(pay, R.id.tvUsername));
        Mine.click(pay, R.id.tvGetVerify);
        type(pay, R.id.etVerify, Mine.code(standIn, "buyer@mail.example", 13));
        type(pay, R.id.etPwd, "888888");
        Mine.click(pay, R.id.btnCommit);
        standIn.waitUntil(pay::isFinishing);
        assertEquals("设置支付密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(md5("888888"), user.get("payPassword").getAsString());
        assertEquals(user.get("userToken").getAsString(), SPUtils.getUserToken());
    }

    /** A weak password and a wrong code are refused; with no phone or e-mail neither screen opens. */
    @Test
    public void refusesWeakPasswordWrongCodeAndAccountWithoutPhoneOrEmail() {
        UpdatePwdActivity pwd = Mine.open(standIn, Mine.overview(standIn, "u1"), R.id.tvUpdatePwd, UpdatePwdActivity.class);
        // Letters without digits break the rule, so the field's error is set.
        type(pwd, R.id.etPwd, "abcdef");
        Mine.click(pwd, R.id.btnCommit);
        assertEquals("密码必须是字母与数字的组合，长度：6~16位", ((EditText) pwd.findViewById(R.id.etPwd)).getError().toString());
        type(pwd, R.id.etPwd, "abc123");
        type(pwd, R.id.etVerify, "000000");
        Mine.click(pwd, R.id.btnCommit);
        standIn.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The stored password still hashes 123456, so the wrong code changed nothing.
        assertEquals(md5("123456"), standIn.server.store.get("users", "u1").get("password").getAsString());

        JsonObject user = standIn.server.store.get("users", "u1");
        user.remove("mobilePhone");
        user.remove("email");
        AccountManagerActivity overview = Mine.overview(standIn, "u1");
        for (int row : new int[]{R.id.tvUpdatePwd, R.id.llPayPwd}) {
            // Reset so the toast from the previous row cannot satisfy the next assertion.
            ShadowToast.reset();
            Mine.click(overview, row);
            assertEquals("请先绑定手机号或者邮箱", ShadowToast.getTextOfLatestToast());
            // Neither row starts a screen.
            assertNull(StandIn.started(overview));
        }
    }
}
