/*
 * Robolectric test of the favourites screen, which has four tabs: discounted goods, lots, other
 * goods and shops. The favorite helper inserts records straight into the server store. In the seed
 * data itemType 2 is a product, 3 is a shop, and type 1 is a favourite, while 0 is a like. The
 * seed also covers another user's favourite and an off-sale product, and none of these show in any
 * tab. ids maps rows, which are either Shop or Product, to their ids. tapRow checks that a tap
 * starts exactly one screen.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.scrollDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    @Rule
    public StandIn standIn = new StandIn();

    private void favorite(String userId, String itemId, int itemType, int type) {
        JsonObject f = new JsonObject();
        f.addProperty("userId", userId);
        f.addProperty("itemId", itemId);
        f.addProperty("itemType", itemType);
        f.addProperty("type", type);
        standIn.server.store.insert("favorites", f);
    }

    private static List<String> ids(FavoriteActivity screen) {
        return rows(screen, R.id.rvContent).stream()
                .map(o -> o instanceof Shop ? ((Shop) o).getId() : ((Product) o).getId()).collect(Collectors.toList());
    }

    /** Taps a row (id 0) or a view in it; exactly one screen opens. */
    private static Intent tapRow(FavoriteActivity screen, int position, int id) {
        View row = row(screen, R.id.rvContent, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        Intent intent = StandIn.started(screen);
        // A second started intent would mean the tap opened two screens.
        assertNull("one screen opens", StandIn.started(screen));
        return intent;
    }

    private void tab(FavoriteActivity screen, int position, List<String> shown) {
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Selecting the tab reloads the list; the wait needs the exact ids in order.
        standIn.waitUntil(() -> ids(screen).equals(shown));
    }

    /** Four tabs of the user's favourites (a discount running or coming, lots, other goods, shops), paged. */
    @Test
    public void fourTabsListTheirFavouritesPagedAndOpenTheirPages() {
        // pd3 is favourited first, so it is the oldest favourite.
        favorite("u1", "pd3", 2, 1); // discount ended: fixed price
        List<String> goods = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("shopId", "s2");
            p.addProperty("name", "邮品" + i);
            p.addProperty("productType", 0);
            p.addProperty("status", 1);
            p.addProperty("price", 10);
            // New ids go to the front, because favourites are listed newest first; this gives 20
            // goods, newest first.
            goods.add(0, standIn.server.store.insert("products", p).get("id").getAsString());
            favorite("u1", goods.get(0), 2, 1);
        }
        favorite("u1", "pd2", 2, 1); // discount coming
        favorite("u1", "pd1", 2, 1); // discount running
        favorite("u1", "p3", 2, 1);
        favorite("u1", "s2", 3, 1);
        favorite("u1", "p4", 2, 0); // a like
        favorite("u2", "p5", 2, 1);
        standIn.server.store.get("products", "p2").addProperty("status", 0);
        favorite("u1", "p2", 2, 1); // off sale

        FavoriteActivity screen = Mine.fromMine(standIn, "u1", R.id.rlFavorite, FavoriteActivity.class);
        // pd1 comes before pd2 because it was favourited later.
        standIn.waitUntil(() -> ids(screen).equals(List.of("pd1", "pd2")));
        Intent detail = tapRow(screen, 0, 0);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("pd1", detail.getStringExtra("id"));

        tab(screen, 1, List.of("p3"));
        Intent lot = tapRow(screen, 0, 0);
        assertEquals(ProductCompeteActivity.class.getName(), lot.getComponent().getClassName());
        assertEquals("p3", lot.getStringExtra("productId"));

        tab(screen, 2, goods);
        // The first page holds the 20 newest goods; scrolling loads pd3, the oldest, at index 20.
        scrollDown(screen, R.id.rvContent);
        goods.add("pd3");
        standIn.waitUntil(() -> ids(screen).equals(goods));
        assertEquals("pd3", tapRow(screen, 20, 0).getStringExtra("id"));

        tab(screen, 3, List.of("s2"));
        // A shop row opens its shop through the rlShop view.
        Intent shop = tapRow(screen, 0, R.id.rlShop);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("s2", shop.getStringExtra("shopId"));
    }
}
