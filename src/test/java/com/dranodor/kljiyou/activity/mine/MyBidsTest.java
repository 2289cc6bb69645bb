/*
 * Checks which lots the won-lots screen lists for u1 and what it leaves in the store. The test
 * first adds a product with status 30 that carries u1's bid at its full price. It then gives p8 a
 * reserve above u1's remaining top bid by dropping bd5. Finally it opens the screen from the Mine
 * page, waits for rows, and compares the ids, one row's labels and the stored statuses of p7 and
 * p8.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dranodor.base.domain.Product;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyBidsTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The lots the user won, latest first: an ended lot with their top bid is won when asked; one another bidder
     * tops, one still bidding and one unsold are not shown; a paid one still is.
     */
    @Test
    public void wonLotsShowOnlyTheUsersWinsWithPriceAndShop() {
        JsonObject paid = new JsonObject();
        paid.addProperty("shopId", "s1");
        paid.addProperty("name", "猴票");
        paid.addProperty("productType", 1);
        paid.addProperty("status", 30);
        paid.addProperty("price", 9000);
        // insert returns the stored record, and the expected list needs its generated id.
        String paidId = standIn.server.store.insert("products", paid).get("id").getAsString();
        JsonObject bid = new JsonObject();
        bid.addProperty("productId", paidId);
        bid.addProperty("userId", "u1");
        // A bid equal to the price of 9000 makes u1 the top bidder on this lot.
        bid.addProperty("bidPrice", 9000);
        standIn.server.store.insert("bids", bid);
        standIn.server.store.get("products", "p8").addProperty("reservePrice", 1000);
        standIn.server.store.all("bids").removeIf(b -> b.get("id").getAsString().equals("bd5")); // u1 tops p8, below reserve

        MyBidsActivity screen = Mine.fromMine(standIn, "u1", R.id.llMyBids, MyBidsActivity.class);
        // Rows arrive asynchronously, so reading them before they do would compare an empty list.
        standIn.waitUntil(() -> !rows(screen, R.id.rvContent).isEmpty());
        List<Product> won = rows(screen, R.id.rvContent);
        // Exactly two ids in this order: the inserted lot before p7, with p8 absent.
        assertEquals(List.of(paidId, "p7"), won.stream().map(Product::getId).collect(Collectors.toList()));
        View row = row(screen, R.id.rvContent, 1);
        assertEquals("LOT 1 第二套人民币一角", text(row, R.id.tvName));
        assertEquals("购入价：¥260.00", text(row, R.id.tvPrice));
        assertEquals("来源：官方店铺", text(row, R.id.tvFrom));
        // The store reflects the outcome: once the list has been asked for, p7 holds status 20,
        // while p8, below its reserve, holds 10.
        assertEquals(20, standIn.server.store.get("products", "p7").get("status").getAsInt());
        assertEquals(10, standIn.server.store.get("products", "p8").get("status").getAsInt());
    }
}
