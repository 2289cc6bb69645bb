/*
 * Checks changing u1's bound phone and e-mail from the account overview. Each form shows the
 * current value and requests a code for the new one. It then types the code fetched with Mine.code
 * for that address and type, and commits; success finishes the form. The second test shows the
 * server's refusals: a number already used by another user, and a code issued for a different
 * number.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** A new phone (code type 31) and a new e-mail (type 61), each with the code sent to it. */
    @Test
    public void bindsNewPhoneAndEmailWithTheirCodes() {
        UpdatePhoneActivity phone = Mine.open(standIn, Mine.overview(standIn, "u1"), R.id.llPhone, UpdatePhoneActivity.class);
        // The form opens filled with the phone already bound.
        assertEquals("13800000001", text(phone, R.id.etUsername));
        type(phone, R.id.etUsername, "13900000009");
        Mine.click(phone, R.id.tvGetVerify);
        type(phone, R.id.etVerify, Mine.code(standIn, "13900000009", 31));
        Mine.click(phone, R.id.btnCommit);
        // Finishing marks success, so the toast is read only after it.
        standIn.waitUntil(phone::isFinishing);
        assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());

        // A fresh overview must show the new number, read back from the server.
        AccountManagerActivity overview = Mine.overview(standIn, "u1");
        assertEquals("13900000009", text(overview, R.id.tvPhone));
        UpdateEmailActivity email = Mine.open(standIn, overview, R.id.llEmail, UpdateEmailActivity.class);
        assertEquals("buyer@mail.example", text(email, R.id.etUsername));
        type(email, R.id.etUsername, "wang@mail.example");
        Mine.click(email, R.id.tvGetVerify);
        type(email, R.id.etVerify, Mine.code(standIn, "wang@mail.example", 61));
        Mine.click(email, R.id.btnCommit);
        standIn.waitUntil(email::isFinishing);
        assertEquals("绑定邮箱成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = standIn.server.store.get("users", "u1");
        assertEquals("13900000009", user.get("mobilePhone").getAsString());
        assertEquals("wang@mail.example", user.get("email").getAsString());
    }

    /** Another user's phone is refused, and so is a code sent for another number. */
    @Test
    public void refusesPhoneOfAnotherUserAndCodeOfAnotherNumber() {
        UpdatePhoneActivity phone = Mine.open(standIn, Mine.overview(standIn, "u1"), R.id.llPhone, UpdatePhoneActivity.class);
        type(phone, R.id.etUsername, "13800000002");
        Mine.click(phone, R.id.tvGetVerify);
        // The code is valid for this number, so the refusal comes from the number already being
        // taken.
        type(phone, R.id.etVerify, Mine.code(standIn, "13800000002", 31));
        Mine.click(phone, R.id.btnCommit);
        standIn.waitUntil(() -> "该手机号或邮箱已被使用".equals(ShadowToast.getTextOfLatestToast()));

        // No new code is requested, so the code for 13800000002 no longer matches 13900000009.
        type(phone, R.id.etUsername, "13900000009");
        Mine.click(phone, R.id.btnCommit);
        standIn.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt changes the stored phone.
        assertEquals("13800000001", standIn.server.store.get("users", "u1").get("mobilePhone").getAsString());
    }
}
