/*
 * Robolectric tests of shops as a visitor reaches them: home's featured-shop channel, the
 * ShopDetailActivity storefront with its tabs, and the screens it leads to (figures and reviews,
 * coupons, categories, introduction, chat). Tests seed data with insert() or by editing store
 * objects, open screens from a bare Activity or through build and follow, then wait for the data
 * to arrive. Checks read item ids through the adapters, text from laid-out rows, the intents
 * started, toasts and the store. row() idles the main looper first, so a row is read only after
 * its layout pass has run.
 */
package com.dranodor.kljiyou.activity.shop;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.build;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Shop;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.AfterSalesScreens;
import com.dranodor.kljiyou.activity.mine.MyCouponActivity;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.product.ShopProductSearchActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Shops as a visitor sees them: featured shops, a storefront and what it leads to. A tall screen shows the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShopVisitTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Closes the screens, so a lot page's live connection ends with the test. */
    @After
    public void close() {
        AfterSalesScreens.close(standIn);
    }

    /** A storefront as a shop link opens it, once its first list has come. */
    private ShopDetailActivity storefront(String shopId) {
        // A bare Activity, set up only to launch from, so the storefront starts with only the
        // extras goActivity puts in the intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShopDetailActivity.goActivity(from, false, shopId);
        ShopDetailActivity shop = follow(standIn, from, ShopDetailActivity.class);
        // The wait needs a non-empty first list, so it suits only shops whose opening tab has
        // goods.
        standIn.waitUntil(() -> !ids(shop.rvContent).isEmpty());
        return shop;
    }

    /** The ids of a list's items (shops, goods, coupons). */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // Items come from the BaseQuickAdapter's data, not from views, so rows not laid out still
        // count. getId is called reflectively, so any item type that has it works.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(ReflectionHelpers.callInstanceMethod(item, "getId"));
        }
        return ids;
    }

    /** A laid-out row of a list. */
    private static View row(RecyclerView list, int position) {
        // Idling runs pending layout. findViewByPosition returns null for positions not laid out,
        // hence the tall screen and the scrolls before reading rows far down.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps a row (id 0) or a view in it. */
    private static void tapRow(RecyclerView list, int position, int id) {
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** Adds an object of the given fields (name, value, ...) to the server's store. */
    private JsonObject insert(String collection, Object... fields) {
        // Arguments alternate field name and value. Each value goes through
        // StandInServer.GSON.toJsonTree, so 90 stays a JSON number and "s1" a JSON string.
        JsonObject object = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            object.add((String) fields[i], StandInServer.GSON.toJsonTree(fields[i + 1]));
        }
        return standIn.server.store.insert(collection, object);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work, such as starting the login screen, before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Home's 好店 channel lists featured open shops page by page; a row opens its shop, its strip the goods. */
    @Test
    public void featuredShopsArePagedAndOpenShopsAndGoods() {
        for (int i = 0; i < 21; i++) {
            // 21 open shops, of which 20 are featured, plus a closed featured one. Only the 20
            // open featured shops may join the seeded featured ones.
            insert("shops", "name", "好店" + i, "status", 0, "featured", i < 20 ? 1 : 0, "favorableRate", 90);
        }
        insert("shops", "name", "关闭的店", "status", -4, "featured", 1, "favorableRate", 90);
        HomeActivity home = build(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        RecyclerView channels = home.findViewById(R.id.rvChannel);
        // The channel row holds nine entries; index 6 is the featured-shop channel.
        standIn.waitUntil(() -> channels.getChildCount() == 9);
        tapRow(channels, 6, 0);
        GoodShopActivity shops = follow(standIn, home, GoodShopActivity.class);
        RecyclerView list = shops.findViewById(R.id.rvShop);
        // The first page holds 20 shops, led by the seeded shop s1.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() >= 20);
        assertEquals("优质店铺", text(shops, R.id.tvCenter));
        assertEquals("老李钱币", rowText(list, 0, R.id.tvName));
        assertEquals("成交3单 在售商品3件", rowText(list, 0, R.id.tvDeal));
        assertEquals("好评率98.0%", rowText(list, 0, R.id.tvReview));
        list.scrollToPosition(19);
        // The second page brings the total to 22: the 20 new featured shops plus the seeded
        // featured ones; the closed shop and the unfeatured one are left out.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("好店19", ((Shop) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(21)).getName());

        // Scrolling back lays out row 0 again, so its strip of goods can be read.
        list.scrollToPosition(0);
        RecyclerView strip = row(list, 0).findViewById(R.id.rvProduct);
        assertEquals(Arrays.asList("p6", "pd3", "p2"), ids(strip));
        // p6 is a lot and opens the auction page with productId. p2, tapped next, opens the
        // product detail with id and limit false.
        tapRow(strip, 0, 0);
        Intent intent = standIn.waitStarted(shops);
        assertEquals(ProductCompeteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p6", intent.getStringExtra("productId"));
        tapRow(strip, 2, 0);
        intent = standIn.waitStarted(shops);
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p2", intent.getStringExtra("id"));
        assertFalse(intent.getBooleanExtra("limit", true));
        // The shop part of the row opens that shop's storefront, keyed by shopId.
        tapRow(list, 0, R.id.rlShop);
        intent = standIn.waitStarted(shops);
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s1", intent.getStringExtra("shopId"));
    }

    /**
     * From a lot's page: a shop with running lots opens on 竞买; each tab lists its own goods, page by page,
     * and a product opens the page of its kind.
     */
    @Test
    public void storefrontTabsListTheirGoodsAndOpenThem() {
        // Twenty more fixed-price goods for s1; with its three seeded goods, tab 2 holds 23 across
        // two pages.
        for (int i = 0; i < 20; i++) {
            insert("products", "shopId", "s1", "name", "一口价" + i, "images", "product/x.jpg", "status", 1,
                    "productType", 0, "price", 10, "totalQuantity", 1);
        }
        ProductCompeteActivity lot = build(ProductCompeteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductCompeteActivity.class).putExtra("productId", "p6"));
        standIn.waitUntil(() -> !text(lot, R.id.tvName).isEmpty());
        StandIn.click(lot, R.id.shopIntro);
        ShopDetailActivity shop = follow(standIn, lot, ShopDetailActivity.class);
        // Three tabs mean s1 has auction rights; the list showing only p6 means the lots tab has
        // loaded.
        standIn.waitUntil(() -> shop.tabLayout.getTabCount() == 3 && ids(shop.rvContent).equals(Arrays.asList("p6")));
        // Lets pending work finish, so the selected tab checked next is the final one.
        standIn.settle();
        assertEquals(1, shop.tabLayout.getSelectedTabPosition());
        assertEquals(Arrays.asList("p6"), ids(shop.rvContent));
        assertEquals("老李钱币", text(shop, R.id.tvShopName));
        assertEquals("成交3单", text(shop, R.id.tvOrdersAmount));
        // s1 shows the coupon entry and hides categories; s2, later, shows the opposite.
        assertTrue(shop.tvCoupon.isShown());
        assertFalse(shop.tvClassify.isShown());
        tapRow(shop.rvContent, 0, 0);
        Intent intent = standIn.waitStarted(shop);
        assertEquals(ProductCompeteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p6", intent.getStringExtra("productId"));

        shop.tabLayout.getTabAt(2).select();
        standIn.waitUntil(() -> shop.rvContent.getAdapter().getItemCount() >= 20);
        assertEquals(Arrays.asList("p1", "p2", "pd3"), ids(shop.rvContent).subList(0, 3));
        shop.rvContent.scrollToPosition(19);
        // The second page adds the last 3 goods: 20 plus 3 gives 23.
        standIn.waitUntil(() -> shop.rvContent.getAdapter().getItemCount() == 23);
        tapRow(shop.rvContent, 0, 0);
        intent = standIn.waitStarted(shop);
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p1", intent.getStringExtra("id"));
        assertFalse(intent.getBooleanExtra("limit", true));

        shop.tabLayout.getTabAt(0).select();
        // s1 has nothing on tab 0, so that list ends up empty.
        standIn.waitUntil(() -> ids(shop.rvContent).isEmpty());
    }

    /** Without auction rights there is no 竞买 tab; running discounts come first and open as discounts. */
    @Test
    public void storefrontWithoutAuctionRightsOpensOnDiscounts() {
        // Turns off s2's auction rights in the store before the storefront loads.
        standIn.server.store.get("shops", "s2").addProperty("hasAuctionPermission", false);
        ShopDetailActivity shop = storefront("s2");
        assertEquals(2, shop.tabLayout.getTabCount());
        assertEquals("一口价", shop.tabLayout.getTabAt(1).getText().toString());
        assertEquals(0, shop.tabLayout.getSelectedTabPosition());
        assertEquals(Arrays.asList("pd1"), ids(shop.rvContent));
        assertFalse(shop.tvCoupon.isShown());
        assertTrue(shop.tvClassify.isShown());
        tapRow(shop.rvContent, 0, 0);
        Intent intent = standIn.waitStarted(shop);
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pd1", intent.getStringExtra("id"));
        // limit true marks a discount product, where p2 above had limit false.
        assertTrue(intent.getBooleanExtra("limit", false));
    }

    /** The header opens the figures (goods, deals, average rating) and the reviews of its goods, paged. */
    @Test
    public void transactionRecordShowsFiguresAndPagedReviews() {
        for (int i = 0; i < 20; i++) {
            // Twenty product reviews of p2; with the two seeded reviews the list pages to 22.
            insert("reviews", "type", 3001, "productId", "p2", "userId", "u2", "point", 5, "content", "好评" + i);
        }
        ShopDetailActivity shop = storefront("s1");
        StandIn.click(shop, R.id.shopIntro);
        TransactionRecordActivity record = follow(standIn, shop, TransactionRecordActivity.class);
        RecyclerView list = record.findViewById(R.id.rvContent);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() >= 20);
        assertEquals("3", text(record, R.id.tvProductNum));
        assertEquals("3", text(record, R.id.tvTransactionNum));
        // The average rating of s1's reviews, shown with two decimals.
        assertEquals("4.50", text(record, R.id.tvFavorableRate));
        assertEquals("店主老李", rowText(list, 0, R.id.tvName));
        list.scrollToPosition(19);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        // Rows 20 and 21 are the seeded reviews, one of them shown as anonymous.
        assertEquals("匿名用户", rowText(list, 20, R.id.tvName));
        assertEquals("买家小王", rowText(list, 21, R.id.tvName));
        assertEquals("包装很好，和描述一致", rowText(list, 21, R.id.tvContent));
    }

    /**
     * The shop's running coupons that are left; claiming asks to log in first, then lands among My coupons;
     * a coupon still held unused is refused.
     */
    @Test
    public void claimShopCouponsThenSeeThemAmongMine() {
        // With gotNum raised, c2 no longer counts as left and drops off the list, which leaves two
        // coupons.
        standIn.server.store.get("couponCodes", "c2").addProperty("gotNum", 10);
        ShopDetailActivity shop = storefront("s1");
        StandIn.click(shop, R.id.tvCoupon);
        ShopGetCouponActivity coupons = follow(standIn, shop, ShopGetCouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.rvContent);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("满100元减20元", rowText(list, 0, R.id.tvTop));
        assertEquals("满50元减5元", rowText(list, 1, R.id.tvTop));
        assertEquals("有效期：领取后7天内有效", rowText(list, 1, R.id.tvBottom));
        assertFalse(row(list, 1).findViewById(R.id.tvDelete).isShown());

        tapRow(list, 1, R.id.tvGet);
        // While logged out, claiming only asks for login; the store gains no claim.
        assertEquals("登录后才能领取优惠券", dialogMessage());
        confirm();
        assertEquals(LoginActivity.class.getName(), StandIn.started(coupons).getComponent().getClassName());
        assertTrue(standIn.server.store.where("userCouponCodes", "couponCodeId", "c4").isEmpty());

        // After login, row 1 (c4) is claimed by u1.
        standIn.login("u1");
        tapRow(list, 1, R.id.tvGet);
        standIn.waitUntil(() -> "领取成功".equals(StandIn.toast()));
        JsonObject claim = standIn.server.store.where("userCouponCodes", "couponCodeId", "c4").get(0);
        assertEquals("u1", claim.get("userId").getAsString());
        // endTime minus now, in days (86400000 ms each), rounds to 7, matching the "within 7 days"
        // validity text.
        assertEquals(7, Math.round((claim.get("endTime").getAsLong() - System.currentTimeMillis()) / 86400000.0));
        assertEquals(1, standIn.server.store.get("couponCodes", "c4").get("gotNum").getAsInt());
        // Row 0 is a coupon u1 already holds unused, so the server refuses a second claim.
        tapRow(list, 0, R.id.tvGet);
        standIn.waitUntil(() -> "您已领取过该优惠券".equals(StandIn.toast()));

        MyCouponActivity mine = build(MyCouponActivity.class, new Intent(coupons, MyCouponActivity.class));
        RecyclerView held = mine.findViewById(R.id.rvContent);
        // Four held coupons, the new claim among them. Its row is found by id and scrolled to
        // before it is read.
        standIn.waitUntil(() -> held.getAdapter().getItemCount() == 4);
        int row = ids(held).indexOf(claim.get("id").getAsString());
        held.scrollToPosition(row);
        assertEquals("满50元减5元", rowText(held, row, R.id.tvTop));
        assertEquals("店铺券：老李钱币", rowText(held, row, R.id.tvCenter));
    }

    /** The shop's categories in two levels; a sub-category is highlighted and searched within. */
    @Test
    public void categoriesLeadToTheSearchInsideOne() {
        ShopDetailActivity shop = storefront("s2");
        StandIn.click(shop, R.id.tvClassify);
        GoodsClassifyActivity classify = follow(standIn, shop, GoodsClassifyActivity.class);
        RecyclerView list = classify.findViewById(R.id.rvContent);
        // Two top-level categories; only the first shows its sub-categories.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("钱币", rowText(list, 0, R.id.tvName));
        assertEquals("邮票", rowText(list, 1, R.id.tvName));
        RecyclerView sub = row(list, 0).findViewById(R.id.rvContent);
        assertEquals("纪念币", rowText(sub, 0, R.id.tvName));
        assertFalse(row(list, 1).findViewById(R.id.rvContent).isShown());

        // Tapping a sub-category starts the search with the Classify as an extra, here c61.
        tapRow(sub, 0, 0);
        Intent intent = standIn.waitStarted(classify);
        assertEquals(ShopProductSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c61", ((Classify) intent.getSerializableExtra("classify")).getId());
        // The sub-list is fetched again, since its rows may have been rebound after the tap,
        // before the highlight color is read.
        sub = row(list, 0).findViewById(R.id.rvContent);
        assertEquals(ContextCompat.getColor(classify, R.color.font_primary),
                ((ColorDrawable) row(sub, 0).findViewById(R.id.vName).getBackground()).getColor());
        // Builds the search screen from the very intent started, so it searches within c61 and
        // finds pd1 and pd2.
        ShopProductSearchActivity search = build(ShopProductSearchActivity.class, intent);
        RecyclerView found = search.findViewById(R.id.rvProduct);
        standIn.waitUntil(() -> ids(found).equals(Arrays.asList("pd1", "pd2")));
    }

    /** The shop's introduction; favourite, then unfavourite it; one's own shop cannot be favoured. */
    @Test
    public void introductionAndFavouriteTheShop() {
        standIn.login("u1");
        ShopDetailActivity shop = storefront("s1");
        StandIn.click(shop, R.id.tvIntro);
        ShopIntroActivity intro = follow(standIn, shop, ShopIntroActivity.class);
        assertEquals("专营纸币和金银币", text(intro, R.id.tvDescription));
        assertEquals("￥10，购满￥200免邮", text(intro, R.id.tvPostage));
        assertEquals("保密", text(intro, R.id.tvPhone));
        assertEquals("98.0%", text(intro, R.id.tvFavorableRates));
        // The shop's deposit, from the seeded shop.
        assertEquals("500", text(intro, R.id.tvDeposit2));
        assertEquals("收藏", text(intro, R.id.btnFavorite));
        StandIn.tap(intro, R.id.btnFavorite);
        standIn.waitUntil(() -> "已收藏".equals(text(intro, R.id.btnFavorite)));
        assertEquals(1, standIn.server.store.where("favorites", "itemId", "s1").size());

        // A new storefront reads the favourite state from the server, so the button shows the
        // saved state.
        ShopDetailActivity again = storefront("s1");
        StandIn.click(again, R.id.tvIntro);
        ShopIntroActivity favoured = follow(standIn, again, ShopIntroActivity.class);
        assertEquals("已收藏", text(favoured, R.id.btnFavorite));
        StandIn.tap(favoured, R.id.btnFavorite);
        standIn.waitUntil(() -> "收藏".equals(text(favoured, R.id.btnFavorite)));
        assertTrue(standIn.server.store.where("favorites", "itemId", "s1").isEmpty());

        // As u2, the shop's owner, favouriting is refused with a toast. After settling, the store
        // still has no favourite.
        standIn.login("u2");
        StandIn.tap(favoured, R.id.btnFavorite);
        assertEquals("不能收藏自己的店铺", StandIn.toast());
        standIn.settle();
        assertTrue(standIn.server.store.where("favorites", "itemId", "s1").isEmpty());
    }

    /** Contacting the seller asks to log in first, then opens the chat with the shop's owner, not with oneself. */
    @Test
    public void contactTheSellerOnceLoggedIn() {
        ShopDetailActivity shop = storefront("s1");
        // While logged out, contacting the seller only asks for login.
        StandIn.tap(shop, R.id.tvContactShop);
        assertEquals("登录后才能联系卖家", dialogMessage());
        confirm();
        assertEquals(LoginActivity.class.getName(), StandIn.started(shop).getComponent().getClassName());

        standIn.login("u1");
        StandIn.tap(shop, R.id.tvContactShop);
        // The chat opens with the owner u2 and the shop's name as the title.
        Intent intent = StandIn.started(shop);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u2", intent.getStringExtra("userId"));
        assertEquals("老李钱币", intent.getStringExtra("toName"));

        standIn.login("u2");
        StandIn.tap(shop, R.id.tvContactShop);
        // As the owner, no screen starts and only a toast is shown.
        assertNull(StandIn.started(shop));
        assertEquals("不能够和自己聊天", StandIn.toast());
    }
}
