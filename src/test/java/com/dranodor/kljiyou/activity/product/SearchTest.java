/*
 * Robolectric tests drive the search screen across goods, auction lots and shops, plus the product
 * search inside one shop category, using the store held by the StandIn rule. They reuse
 * ProductListsTest's names, row, text and search helpers. They add shops() for the GoodShopAdapter
 * that the shop tab puts on the same RecyclerView. start() waits until the default goods list
 * holds at least six products, so each test starts from a loaded list before it switches tabs,
 * sorts, filters or taps rows.
 */
package com.dranodor.kljiyou.activity.product;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.activity.product.ProductListsTest.names;
import static com.dranodor.kljiyou.activity.product.ProductListsTest.row;
import static com.dranodor.kljiyou.activity.product.ProductListsTest.search;
import static com.dranodor.kljiyou.activity.product.ProductListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.adapter.shop.GoodShopAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public StandIn standIn = new StandIn();

    private SearchActivity start() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The view is null-checked before names() reads it, and six products is the least a test
        // proceeds with.
        standIn.waitUntil(() -> screen.findViewById(R.id.rvContent) != null && names(list(screen)).size() >= 6);
        return screen;
    }

    private static RecyclerView list(SearchActivity screen) {
        return screen.findViewById(R.id.rvContent);
    }

    private static List<String> shops(SearchActivity screen) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(screen);
        // Returns empty while the goods adapter is still on the list, so a wait for shop names
        // ends only after the tab switch.
        if (list != null && list.getAdapter() instanceof GoodShopAdapter) {
            for (Shop shop : ((GoodShopAdapter) list.getAdapter()).getData()) {
                names.add(shop.getName());
            }
        }
        return names;
    }

    /** Taps the cell with that text in one of the filter panel's grids. */
    private static void choose(SearchActivity screen, int grid, String name) {
        // Finds the grid inside the filter panel, then idles the main looper so its cells are laid
        // out before they are counted.
        RecyclerView cells = screen.findViewById(R.id.cFilter).findViewById(grid);
        shadowOf(Looper.getMainLooper()).idle();
        // Only cells already laid out are searched; if no cell has the name, the test fails with
        // an AssertionError.
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (text(cells.getChildAt(i), R.id.cbItem).equals(name)) {
                cells.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** A keyword finds goods; the auction tab lists lots, which open the auction page; the shop tab finds shops. */
    @Test
    public void searchGoodsLotsAndShops() {
        SearchActivity screen = start();
        search(screen, "生肖");
        // The keyword matches three goods, in this order.
        standIn.waitUntil(() -> names(list(screen)).equals(Arrays.asList("生肖纪念币套装", "生肖邮票大版", "生肖邮票小版")));
        View discount = row(list(screen), "生肖纪念币套装");
        assertEquals("¥399", text(discount, R.id.tvPrice));
        // The discounted row shows both its current price and its old price.
        assertEquals("¥500", text(discount, R.id.tvPriceOld));

        ((TextView) screen.findViewById(R.id.etSearch)).setText("");
        tap(screen, R.id.llCompeteBuy);
        standIn.waitUntil(() -> names(list(screen)).equals(Arrays.asList("LOT 1 1995年熊猫银币")));
        View lot = row(list(screen), "LOT 1 1995年熊猫银币");
        // Name and price are joined so one assertion checks both; the shop name appears in
        // brackets ahead of the lot name.
        assertEquals("【好店家】LOT 1 1995年熊猫银币 起拍价：¥500", text(lot, R.id.tvName) + " " + text(lot, R.id.tvPrice));
        lot.performClick();
        Intent intent = standIn.waitStarted(screen);
        assertEquals(ProductCompeteActivity.class.getName(), intent.getComponent().getClassName());
        // A lot opens the auction page with a productId extra, whereas goods pass id.
        assertEquals("p6", intent.getStringExtra("productId"));

        tap(screen, R.id.llShop);
        // The shop tab swaps in GoodShopAdapter; both shops are listed before any keyword.
        standIn.waitUntil(() -> shops(screen).equals(Arrays.asList("老李钱币", "官方店铺")));
        search(screen, "官方");
        standIn.waitUntil(() -> shops(screen).equals(Arrays.asList("官方店铺")));
        // Shop rows have no header offset, so position 0 is the first shop; the click goes to its
        // rlShop view.
        list(screen).getLayoutManager().findViewByPosition(0).findViewById(R.id.rlShop).performClick();
        intent = standIn.waitStarted(screen);
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s2", intent.getStringExtra("shopId"));
    }

    /** Shops sort by rating, goods by price; the filter panel narrows by shop level and category (with sub-categories). */
    @Test
    public void searchSortsAndFilters() {
        // Ratings of 1 and 0.9 give the two shops a known order for the rating sort.
        standIn.server.store.get("shops", "s1").addProperty("favorableRate", 1);
        standIn.server.store.get("shops", "s2").addProperty("favorableRate", 0.9);
        SearchActivity screen = start();
        tap(screen, R.id.llShop);
        standIn.waitUntil(() -> shops(screen).equals(Arrays.asList("老李钱币", "官方店铺")));
        // On the shop tab, the price header's label reads as a rating.
        assertEquals("好评率", screen.tvPrice.getText().toString());
        // The first tap's order is not checked. The wait only needs a new data list, compared by
        // reference, to know the reply has arrived.
        List<Shop> shown = ((GoodShopAdapter) list(screen).getAdapter()).getData();
        tap(screen, R.id.llPrice);
        standIn.waitUntil(() -> ((GoodShopAdapter) list(screen).getAdapter()).getData() != shown);
        tap(screen, R.id.llPrice);
        // After the second tap the 0.9-rated shop comes first, so this order is ascending by
        // rating.
        standIn.waitUntil(() -> shops(screen).equals(Arrays.asList("官方店铺", "老李钱币")));

        // The goods price sort puts the cheapest stamp first and the 30-gram gold coin last.
        tap(screen, R.id.llMouthPrice);
        standIn.waitUntil(() -> names(list(screen)).size() >= 6);
        List<String> rising = names(list(screen));
        assertEquals("生肖邮票小版", rising.get(0));
        assertEquals("2019年熊猫金币30克", rising.get(rising.size() - 1));

        // The two grid choices apply only once btnFilter is tapped; two banknotes are left.
        tap(screen, R.id.llFilter);
        choose(screen, R.id.rvShop, "钻石店铺");
        choose(screen, R.id.rvCategory, "纸币");
        tap(screen, R.id.btnFilter);
        standIn.waitUntil(() -> names(list(screen)).equals(Arrays.asList("第二套人民币五元", "第四套人民币小全套")));
    }

    /** A shop category's goods, narrowed by a keyword. */
    @Test
    public void searchInsideAShopCategory() {
        // The stored shop JSON goes through StandInServer's Gson and the app's GsonUtils to become
        // the Shop extra.
        Shop shop = GsonUtils.get().fromJson(StandInServer.GSON.toJson(standIn.server.store.get("shops", "s2")), Shop.class);
        // The category is built from inline JSON that has only an id and a name.
        Classify classify = GsonUtils.get().fromJson("{\"id\": \"c61\", \"name\": \"纪念币\"}", Classify.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopProductSearchActivity.class)
                .putExtra("shop", shop).putExtra("classify", classify);
        ShopProductSearchActivity screen = Robolectric.buildActivity(ShopProductSearchActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvProduct);
        // Before any keyword, the list holds the category's two goods.
        standIn.waitUntil(() -> names(list).equals(Arrays.asList("生肖纪念币套装", "生肖邮票大版")));
        search(screen, "邮票");
        standIn.waitUntil(() -> names(list).equals(Arrays.asList("生肖邮票大版")));
        row(list, "生肖邮票大版").performClick();
        intent = standIn.waitStarted(screen);
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Goods in a shop search open the detail with an id extra, as the main lists do.
        assertEquals("pd2", intent.getStringExtra("id"));
    }
}
