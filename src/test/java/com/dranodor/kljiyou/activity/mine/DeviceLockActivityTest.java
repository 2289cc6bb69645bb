/*
 * Robolectric tests of the device lock screen, which is opened from the account overview through
 * the Mine helpers. The lock helper reads the user record's deviceLock value from the server
 * store; the tests expect 1 while the lock is on and 0 while it is off. One test lists and removes
 * logged-in devices and confirms turning the lock off. Another shows that the lock cannot be
 * turned on without a phone and that cancelling "off" keeps it on. The third sets a security phone
 * and then an emergency phone, each behind an SMS code that Mine.code reads from the store by
 * phone number and code type.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceLockActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    private DeviceLockActivity deviceLock(String userId) {
        // Logs the user in, waits for the overview's profile, then taps the device lock row and
        // starts the screen it opens.
        return Mine.open(standIn, Mine.overview(standIn, userId), R.id.llDeviceLock, DeviceLockActivity.class);
    }

    private int lock(String userId) {
        return standIn.server.store.get("users", userId).get("deviceLock").getAsInt();
    }

    /** While locked, the logged-in devices are listed and one is removed; turning the lock off asks first. */
    @Test
    public void listsDevicesRemovesOneAndTurnsLockOff() {
        DeviceLockActivity screen = deviceLock("u2");
        assertTrue(((Switch) screen.findViewById(R.id.sLock)).isChecked());
        // The phone number is masked, keeping the first three and last four digits.
        assertEquals("138****0012", text(screen, R.id.tvSecurityPhone));
        RecyclerView devices = screen.findViewById(R.id.rvDevice);
        standIn.waitUntil(() -> devices.getAdapter().getItemCount() == 2);
        // Lets the list lay out its rows, since findViewHolderForAdapterPosition gives null for a
        // row that is not bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = devices.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Xiaomi", ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());
        // Deleting asks first; the positive button removes device d1 from the store and drops the
        // list to one row.
        row.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        standIn.waitUntil(() -> devices.getAdapter().getItemCount() == 1);
        assertNull(standIn.server.store.find("userDevices", "d1"));

        Mine.click(screen, R.id.sLock);
        // In this dialog, tvClose confirms turning the lock off: the device list is hidden and the
        // stored value becomes 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClose).performClick();
        standIn.waitUntil(() -> devices.getVisibility() == View.GONE);
        assertEquals(0, lock("u2"));
    }

    /** On needs a security or emergency phone; cancelling "off" keeps the lock on. */
    @Test
    public void lockNeedsAPhoneAndCancelledOffKeepsIt() {
        DeviceLockActivity screen = deviceLock("u1");
        Switch lock = screen.findViewById(R.id.sLock);
        Mine.click(screen, R.id.sLock);
        // With neither phone set, the switch springs back off, a toast explains why and the store
        // keeps 0.
        assertFalse(lock.isChecked());
        assertEquals("请先设置密保手机或应急手机", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lock("u1"));

        // The emergency phone is written straight into the store, and the screen is reopened so it
        // reads the new profile.
        standIn.server.store.get("users", "u1").addProperty("emergencyPhone", "13800000021");
        screen = deviceLock("u1");
        lock = screen.findViewById(R.id.sLock);
        Mine.click(screen, R.id.sLock);
        standIn.waitUntil(() -> lock("u1") == 1);
        Mine.click(screen, R.id.sLock);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertTrue(lock.isChecked());
        // Lets any pending requests finish, so a late write turning the lock off would show up in
        // the next check.
        standIn.settle();
        assertEquals(1, lock("u1"));
    }

    /** The security phone (type 33), then the emergency phone after the security phone's code (34, 35). */
    @Test
    public void setsSecurityPhoneThenEmergencyPhoneAfterVerifyingIt() {
        DeviceLockActivity screen = deviceLock("u1");
        Mine.click(screen, R.id.llEmergencyPhone);
        // The emergency phone row refuses to open until a security phone exists.
        assertEquals("请先设置密保手机", ShadowToast.getTextOfLatestToast());

        SecurityPhoneActivity security = Mine.open(standIn, screen, R.id.llSecurityPhone, SecurityPhoneActivity.class);
        type(security, R.id.etUsername, "13700000033");
        Mine.click(security, R.id.tvGetVerify);
        // The security phone's code is sent with type 33.
        type(security, R.id.etVerify, Mine.code(standIn, "13700000033", 33));
        Mine.click(security, R.id.btnCommit);
        standIn.waitUntil(() -> text(screen, R.id.tvSecurityPhone).equals("137****0033"));
        assertEquals("设置密保手机号成功", ShadowToast.getTextOfLatestToast());

        SecurityVerifyActivity verify = Mine.open(standIn, screen, R.id.llEmergencyPhone, SecurityVerifyActivity.class);
        assertTrue(text(verify, R.id.tvSecurityHint).endsWith("137****0033"));
        Mine.click(verify, R.id.tvGetVerify);
        String code = Mine.code(standIn, "13700000033", 34);
        // Picks a wrong code that surely differs from the real one: 111111 if the real code is
        // 000000, and 000000 otherwise.
        type(verify, R.id.etVerify, code.equals("000000") ? "111111" : "000000");
        Mine.click(verify, R.id.btnCommit);
        standIn.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.etVerify, code);
        Mine.click(verify, R.id.btnCommit);
        // The right code makes the verify screen open the emergency phone screen.
        EmergencyPhoneActivity emergency = Mine.follow(standIn, verify, EmergencyPhoneActivity.class);
        type(emergency, R.id.etUsername, "13700000035");
        Mine.click(emergency, R.id.tvGetVerify);
        type(emergency, R.id.etVerify, Mine.code(standIn, "13700000035", 35));
        Mine.click(emergency, R.id.btnCommit);
        standIn.waitUntil(() -> text(screen, R.id.tvEmergencyPhone).equals("137****0035"));
        assertEquals("设置应急手机号成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = standIn.server.store.get("users", "u1");
        assertEquals("13700000033", user.get("securityPhone").getAsString());
        assertEquals("13700000035", user.get("emergencyPhone").getAsString());
    }
}
