/*
 * Checks the purchased-goods screen for u2 and its sell-again action. Three one-line orders are
 * inserted in different statuses, and only the goods of two are expected, each at its order-line
 * price. Tapping the sell button on the p4 row must start the product form with extras naming u2's
 * own shop and the item. Building the form from that intent then shows its sale-mode title, a
 * hidden delete button and the name loaded for the item.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dranodor.base.domain.Product;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.shop.AddProductActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyPurchasedTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Inserts an order by u2 in shop s2 with one line; the row should show the line price, not the
     * product's own.
     */
    private void order(int status, String productId, int price) {
        JsonObject line = new JsonObject();
        line.addProperty("productId", productId);
        line.addProperty("price", price);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject order = new JsonObject();
        order.addProperty("userId", "u2");
        order.addProperty("shopId", "s2");
        order.addProperty("status", status);
        order.add("orderLines", lines);
        standIn.server.store.insert("orders", order);
    }

    /**
     * The goods of received and reviewed orders at the price paid (not those still under way); selling one again
     * opens the product form in its sale mode for the user's own shop, filled from the item.
     */
    @Test
    public void purchasedItemsAtThePricePaidSellAgainInTheUsersOwnShop() {
        // Status 20 is an order still under way and must not be listed; the orders with 98 and 99
        // must be.
        order(20, "pd1", 399);
        order(98, "p4", 40);
        order(99, "pd2", 250);
        MyPurchasedActivity screen = Mine.fromMine(standIn, "u2", R.id.llMyPurchased, MyPurchasedActivity.class);
        standIn.waitUntil(() -> !rows(screen, R.id.rvContent).isEmpty());
        List<Product> items = rows(screen, R.id.rvContent);
        // Sorted because the test fixes which items appear, not their order.
        assertEquals(List.of("p4", "pd2"), items.stream().map(Product::getId).sorted().collect(Collectors.toList()));
        // Picks whichever position holds p4.
        View row = row(screen, R.id.rvContent, items.get(0).getId().equals("p4") ? 0 : 1);
        // 40 comes from the order line inserted above.
        assertEquals("购入价：¥40", text(row, R.id.tvPrice));
        assertEquals("来源：官方店铺", text(row, R.id.tvFrom));

        row.findViewById(R.id.btnSell).performClick();
        Intent intent = StandIn.started(screen);
        assertEquals(AddProductActivity.class.getName(), intent.getComponent().getClassName());
        // s1 rather than the order's s2: the form targets the user's own shop.
        assertEquals("s1", intent.getStringExtra("shopId"));
        assertEquals("p4", intent.getStringExtra("productId"));
        // A default of -1 tells a missing extra apart from type 0.
        assertEquals(0, intent.getIntExtra("productType", -1));
        assertTrue(intent.getBooleanExtra("sale", false));
        // The form is built from the very intent the list started, so it reads the same extras.
        AddProductActivity form = Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
        assertEquals("添加邮品", StandIn.text(form, R.id.tvCenter));
        assertEquals(View.GONE, form.findViewById(R.id.btnDelete).getVisibility());
        // The name is filled after the form loads the item, so it is awaited rather than read at
        // once.
        standIn.waitUntil(() -> StandIn.text(form, R.id.etName).equals("生肖邮票小版"));
    }
}
