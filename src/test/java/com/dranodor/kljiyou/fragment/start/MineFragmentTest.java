/*
 * Checks the Mine tab's summary for u1 and then the account overview it opens, which shows a set
 * or unset state for each security item. The test first replaces u1's orders with five of known
 * statuses, so the badge counts are exact. It then edits the stored user and adds a bank card, and
 * after a pause and resume the overview must show the new states.
 */
package com.dranodor.kljiyou.fragment.start;

import static com.dranodor.kljiyou.StandIn.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.mine.AccountManagerActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Adds one order for u1 with the given status to the server store.
     */
    private void order(int status) {
        JsonObject order = new JsonObject();
        order.addProperty("userId", "u1");
        order.addProperty("status", status);
        standIn.server.store.insert("orders", order);
    }

    /** The Mine tab's summary from the profile, then the account overview's rows, which follow changes on resume. */
    @Test
    public void mineTabShowsProfileAndAccountOverviewShowsEachRowState() {
        standIn.login("u1");
        // Removing u1's seeded orders first means the badges count only the five orders below.
        standIn.server.store.all("orders").removeIf(order -> order.get("userId").getAsString().equals("u1"));
        order(1);
        order(1);
        order(20);
        order(98);
        order(99);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbMine).performClick();
        standIn.waitUntil(() -> text(home, R.id.tvName).equals("买家小王"));
        assertEquals("Lv.3", text(home, R.id.tvGender));
        // The two status-1 orders give the count 2; the to-receive badge is GONE because none of
        // these orders counts toward it.
        assertEquals("2", text(home, R.id.tvWaitPayIndex));
        assertEquals("1", text(home, R.id.tvWaitSendIndex));
        assertEquals(View.GONE, home.findViewById(R.id.tvWaitGetIndex).getVisibility());
        assertEquals("1", text(home, R.id.tvWaitCommentIndex));
        assertEquals("¥500.00", text(home, R.id.tvMyAssets));
        assertEquals("我要开店", text(home, R.id.tvShop));

        StandIn.click(home, R.id.tvAccount);
        Intent intent = StandIn.started(home);
        assertEquals(AccountManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the overview can be paused and resumed later.
        ActivityController<AccountManagerActivity> controller = Robolectric.buildActivity(AccountManagerActivity.class, intent).setup();
        AccountManagerActivity overview = controller.get();
        standIn.waitUntil(() -> text(overview, R.id.tvDeviceLock).equals("未启用"));
        assertEquals("已设置", text(overview, R.id.tvPayPwd));
        assertEquals("buyer@mail.example", text(overview, R.id.tvEmail));
        assertEquals("13800000001", text(overview, R.id.tvPhone));
        assertEquals("已认证", text(overview, R.id.tvRealName));
        assertEquals("未设置", text(overview, R.id.tvPaymentAccount));

        // This is the stored record itself, so the edits below show up on the overview's next
        // fetch.
        JsonObject user = standIn.server.store.get("users", "u1");
        user.remove("payPassword");
        user.remove("email");
        user.addProperty("realNameAuth", 3);
        user.addProperty("deviceLock", 1);
        user.addProperty("securityPhone", "13800000011");
        JsonObject card = new JsonObject();
        card.addProperty("userId", "u1");
        // A bank card row with u1's userId is what makes the payment account show as set.
        standIn.server.store.insert("bankCards", card);
        // Resuming makes the overview fetch again; the wait on tvDeviceLock shows that the fetch
        // has landed.
        controller.pause().resume();
        standIn.waitUntil(() -> text(overview, R.id.tvDeviceLock).equals("已启用"));
        assertEquals("未设置", text(overview, R.id.tvPayPwd));
        assertEquals("未设置", text(overview, R.id.tvEmail));
        // realNameAuth 3 shows as the failed state, and removed fields show as not set.
        assertEquals("认证失败", text(overview, R.id.tvRealName));
        assertEquals("已设置", text(overview, R.id.tvPaymentAccount));
    }
}
