/*
 * Covers the buyer's order lists reached from the Mine tab of the home screen. These are the
 * tabbed OrderActivity with per-status badges and buttons, the single-status OrderSingleActivity
 * with paging, and the shop and chat links on a card. mine() logs in as u1 and waits for the
 * profile, so it must run before any Mine entry is clicked. tab() selects a tab and waits until
 * the comma-joined ids match. card() reduces a card to its status text plus the names of its
 * visible buttons, so each status is checked with one string.
 */
package com.dranodor.kljiyou.activity.order;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.follow;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.ids;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.row;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.rows;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.shown;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.single;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The buyer's order lists: u1's seed orders o1 (unpaid) to o6 (refund refused), newest first. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void close() {
        AfterSalesScreens.close(standIn);
    }

    /** u1's Mine tab, once the profile has arrived. */
    private HomeActivity mine() {
        standIn.login("u1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbMine).performClick();
        standIn.waitUntil(() -> text(home, R.id.tvName).equals("买家小王"));
        return home;
    }

    /** Shows the tab and waits for its orders. */
    private void tab(OrderActivity orders, int position, String expected) {
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Tab content loads after selection, so this waits for the exact id list rather than the
        // row count.
        standIn.waitUntil(() -> ids(orders).equals(expected));
    }

    /** The card's status text and which of the buyer's buttons it shows, e.g. "未付款 tvPay tvCancel". */
    private static String card(OrderActivity orders, int position) {
        // Builds a string such as "未付款 tvPay tvCancel" from the card's status text and its visible
        // buttons.
        View card = row(orders, position);
        StringBuilder shown = new StringBuilder(shown(card, R.id.tvStatusDisplay));
        // These are all the buttons a card can show. Visible ones are appended in this array's
        // order, so expected strings must follow it.
        int[] buttons = {R.id.tvPay, R.id.tvCancel, R.id.tvRefund, R.id.tvConfirm, R.id.tvShip, R.id.tvReview,
                R.id.tvAgainRefund, R.id.tvArbitration, R.id.tvRefundShip, R.id.tvSeeReview, R.id.tvPostage,
                R.id.tvSend, R.id.tvCheckRefund, R.id.tvContactUser};
        for (int button : buttons) {
            if (visible(card, button)) {
                // The resource entry name turns the id into its name, for example tvPay.
                shown.append(' ').append(orders.getResources().getResourceEntryName(button));
            }
        }
        return shown.toString();
    }

    /** 我的订单 from Mine; each tab its statuses, with the badges and the buttons each status allows. */
    @Test
    @Config(qualifiers = "h6000dp")
    public void myOrdersByStatusTabShowEachStatusButtons() {
        HomeActivity home = mine();
        StandIn.click(home, R.id.tvMyOrder);
        OrderActivity orders = follow(standIn, home, OrderActivity.class);
        standIn.waitUntil(() -> ids(orders).equals("o1,o2,o3,o4,o5,o6"));
        // Badges show one unpaid order, two in progress and two in refund.
        assertEquals("1", text(orders, R.id.tvPendingIndex));
        assertEquals("2", text(orders, R.id.tvProcessingIndex));
        assertEquals("2", text(orders, R.id.tvRefundIndex));
        assertEquals("老李钱币", shown(row(orders, 0), R.id.tvName));
        // o4's card totals two items.
        assertEquals("共1件商品 总计：¥3180.00", shown(row(orders, 0), R.id.tvTotal));
        assertEquals("共2件商品 总计：¥2380.00", shown(row(orders, 3), R.id.tvTotal));
        assertTrue(visible(row(orders, 0), R.id.tvContactShop));

        // Each tab keeps only its statuses: unpaid, paid or shipped, received, and the two refund
        // outcomes.
        tab(orders, 1, "o1");
        assertEquals("未付款 tvPay tvCancel", card(orders, 0));
        tab(orders, 2, "o2,o3");
        assertEquals("待卖家发货 tvRefund", card(orders, 0));
        assertEquals("待买家收货 tvConfirm tvShip", card(orders, 1));
        tab(orders, 3, "o4");
        assertEquals("待评论 tvRefund tvReview", card(orders, 0));
        tab(orders, 4, "o5,o6");
        assertEquals("卖家同意退款 tvRefundShip", card(orders, 0));
        assertEquals("卖家拒绝退款 tvAgainRefund tvArbitration", card(orders, 1));

        // Another person's orders are not in the list.
        JsonObject other = standIn.server.store.get("orders", "o6").deepCopy();
        other.addProperty("userId", "u2");
        standIn.server.store.insert("orders", other);
        tab(orders, 0, "o1,o2,o3,o4,o5,o6");
    }

    /** Mine's 待付款 row pages through all unpaid orders; 待收货 shows the shipped one. */
    @Test
    public void oneStatusFromMinesRowsPagesThroughItsOrders() {
        // 21 copies of o1 give 22 unpaid orders, more than the first page of 20.
        for (int i = 0; i < 21; i++) {
            standIn.server.store.insert("orders", standIn.server.store.get("orders", "o1").deepCopy());
        }
        HomeActivity home = mine();
        StandIn.click(home, R.id.rlWaitPay);
        OrderSingleActivity unpaid = follow(standIn, home, OrderSingleActivity.class);
        standIn.waitUntil(() -> rows(unpaid).size() == 20);
        assertEquals("待付款", text(unpaid, R.id.tvCenter));
        ((RecyclerView) unpaid.findViewById(R.id.rvContent)).scrollToPosition(19);
        standIn.waitUntil(() -> rows(unpaid).size() == 22);
        assertEquals("o1", rows(unpaid).get(21).getId());
        assertTrue(rows(unpaid).stream().allMatch(order -> order.getStatus() == 1));

        // The to-receive entry lists only shipped o3, which shows confirm and tracking but not
        // pay.
        StandIn.click(home, R.id.rlWaitGet);
        OrderSingleActivity shipped = follow(standIn, home, OrderSingleActivity.class);
        standIn.waitUntil(() -> ids(shipped).equals("o3"));
        assertEquals("待收货", text(shipped, R.id.tvCenter));
        assertTrue(visible(row(shipped, 0), R.id.tvConfirm) && visible(row(shipped, 0), R.id.tvShip));
        assertFalse(visible(row(shipped, 0), R.id.tvPay));
    }

    /** A card opens its shop, and the chat with the shop's owner (from the card and from the detail). */
    @Test
    public void anOrderOpensItsShopAndTheChatWithItsSeller() {
        // In the paid list, the first order belongs to shop s1, whose owner is u2.
        OrderSingleActivity orders = single(standIn, 20);
        row(orders, 0).findViewById(R.id.llShop).performClick();
        Intent shop = StandIn.started(orders);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("s1", shop.getStringExtra("shopId"));

        // The chat opens with the shop owner u2 and is titled with the shop's name.
        row(orders, 0).findViewById(R.id.tvContactShop).performClick();
        Intent chat = StandIn.started(orders);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("userId"));
        assertEquals("老李钱币", chat.getStringExtra("toName"));

        // The detail's contact button opens the same chat with u2.
        row(orders, 0).performClick();
        OrderDetailActivity detail = follow(standIn, orders, OrderDetailActivity.class);
        standIn.waitUntil(() -> text(detail, R.id.tvOrderNum).length() > 0);
        AfterSalesScreens.tap(detail, R.id.tvContactShop);
        chat = StandIn.started(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("userId"));
    }
}
