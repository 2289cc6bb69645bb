/*
 * Works through the Deal tab's three tabs for u1 and edits the server store between steps, so that
 * a running lot ends, an order appears and a product gets paid. Rows are found by the start of
 * their tvPrice text, and row() waits until such a row is laid out. The test relies on a tab
 * switch to reload the list from the server. It checks both the screens that row buttons and
 * pay-all open and the server state that reloading changed.
 */
package com.dranodor.kljiyou.fragment.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.utils.GsonUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.activity.order.OrderDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The Deal tab (DealFragment with DealAdapter): my bids, ended lots and won lots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a tall screen shows every row
public class DealTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set by the test before row, tab or tap is called.
     */
    private HomeActivity home;

    /** The row whose price line starts so. */
    private View row(String price) {
        // The lambda cannot assign a local, so this one-slot array carries the matched row out of
        // it.
        View[] found = new View[1];
        standIn.waitUntil(() -> {
            // Each poll first moves the main looper on by 50 ms, so pending loads and layout can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView list = home.findViewById(R.id.rvShop);
            // The list may not be inflated yet, and a null list counts as no match.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tvPrice);
                if (text != null && text.getText().toString().startsWith(price)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void tab(int position) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(position).select();
    }

    private void tap(View view) {
        // performClick would still fire on a hidden view, so visibility is checked first.
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Running bids with outbid ones, ended lots with their result, won lots; pay the won ones. */
    @Test
    public void dealTabListsMyBidsAndPaysWonLots() {
        standIn.login("u1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.click(home, R.id.rbDeal);
        View bidding = row("当前价：¥110 出局");
        assertEquals("", ((TextView) bidding.findViewById(R.id.tvRight)).getText().toString());
        // tvLeft is a countdown, and for p3 it starts with one hour left.
        assertTrue(((TextView) bidding.findViewById(R.id.tvLeft)).getText().toString().startsWith("距结束还剩1小时"));
        tap(bidding.findViewById(R.id.btn));
        Intent lot = StandIn.started(home);
        assertEquals(ProductCompeteActivity.class.getName(), lot.getComponent().getClassName());
        assertEquals("p3", lot.getStringExtra("productId"));

        // The lot ends: another buyer's bid leads, so it is lost and its deposit goes back to the balance.
        standIn.server.store.get("products", "p3").addProperty("endTime", System.currentTimeMillis() - 1000);
        tab(1);
        assertFalse(row("未中标 保证金已释放").findViewById(R.id.btn).isShown());
        // These values are read back from the store itself: loading tab 1 settled the lot, so the
        // balance and p3's status changed on the server.
        assertEquals(550, standIn.server.store.get("users", "u1").get("balance").getAsInt());
        assertEquals(20, standIn.server.store.get("products", "p3").get("status").getAsInt());
        assertTrue(row("中标价：¥260 中标").findViewById(R.id.btn).isShown());
        // Pay-all gathers the won lots still unpaid: p7 from shop s2 is in the confirm list, while
        // the lost p3 and p8 are not.
        tap(home.findViewById(R.id.btnPay));
        Intent order = StandIn.started(home);
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        // The list is turned into JSON so it can be searched as text, and the assertion message
        // prints that JSON on failure.
        String confirm = GsonUtils.get().toJson(order.getSerializableExtra("confirmList"));
        assertTrue(confirm, confirm.contains("\"shopId\":\"s2\"") && confirm.contains("\"productId\":\"p7\"")
                && !confirm.contains("p8") && !confirm.contains("p3"));

        tab(2);
        tap(row("中标价：¥260 未付款").findViewById(R.id.btn));
        assertEquals(ConfirmOrderActivity.class.getName(), StandIn.started(home).getComponent().getClassName());
        // Once ordered, the won lot opens its order.
        JsonObject placed = new JsonObject();
        placed.addProperty("userId", "u1");
        placed.addProperty("status", 1);
        // The order is tied to p7 only through its orderLines entry.
        placed.add("orderLines", new JsonParser().parse("[{\"productId\": \"p7\"}]"));
        String orderId = standIn.server.store.insert("orders", placed).get("id").getAsString();
        // Switching away and back makes the won tab reload, so it sees the new order.
        tab(0);
        standIn.settle();
        tab(2);
        // The row text has not changed, but its button now opens OrderDetailActivity for the
        // inserted order.
        tap(row("中标价：¥260 未付款").findViewById(R.id.btn));
        Intent detail = StandIn.started(home);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra("orderId"));

        // Once paid, nothing is left to pay.
        standIn.server.store.get("products", "p7").addProperty("status", 30);
        tab(1);
        // Waiting for the paid row makes sure the reload has finished before pay-all is tried.
        row("已付款");
        tap(home.findViewById(R.id.btnPay));
        // With nothing left unpaid, pay-all shows only a toast and starts nothing.
        assertEquals("您没有未支付的商品", StandIn.toast());
    }
}
