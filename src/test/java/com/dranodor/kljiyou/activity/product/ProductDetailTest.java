/*
 * Covers ProductDetailActivity for fixed-price and discounted products against the StandIn server:
 * what the page shows, the quantity stepper, the cart, buy-now, favourites, share, report and the
 * shop link. open() starts the page as a list row would and waits until both tabs exist, the sign
 * that the product has arrived. Most tests then tap through StandIn.tap and read the store to see
 * what the server recorded. Login state comes from standIn.login or SPUtils.clearUser. The
 * logged-out cases expect HomeActivity to be started with tag 1.
 */
package com.dranodor.kljiyou.activity.product;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.activity.product.other.BigImgActivity;
import com.dranodor.kljiyou.activity.product.other.ReportActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** The product page as a list row opens it, once the product has come. */
    private ProductDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("id", id).putExtra("limit", false);
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The tabs are added once the product loads, so two tabs mark a filled page.
        standIn.waitUntil(() -> page.tabLayout.getTabCount() == 2);
        return page;
    }

    private static String shown(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps "+" or "-" that many times and returns the quantity shown. */
    private static String step(ProductDetailActivity page, int id, int times) {
        for (int i = 0; i < times; i++) {
            tap(page, id);
        }
        return shown(page.tvNumInput);
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads every attached child, so it covers only the rows currently laid out, and each
            // of them must have the view.
            texts.add(shown(list.getChildAt(i).findViewById(id)));
        }
        return texts;
    }

    private Intent waitStarted(ProductDetailActivity page, Class<?> screen) {
        // Waits for the next started screen and fails if it belongs to another class.
        Intent intent = standIn.waitStarted(page);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private JsonObject cartLine(String userId, String productId) {
        // Returns null when the user has no cart line for the product.
        for (JsonObject line : standIn.server.store.where("carts", "userId", userId)) {
            if (productId.equals(line.get("productId").getAsString())) {
                return line;
            }
        }
        return null;
    }

    /** Images, name, price, stock, shop and the description; a running discount shows its price and limit. */
    @Test
    public void productPageShowsImagesPriceStockShopAndDescription() {
        ProductDetailActivity page = open("p1");
        // Two page-turning points mean the banner holds two images.
        assertEquals(2, ((ViewGroup) page.cbProduct.findViewById(R.id.loPageTurningPoint)).getChildCount());
        assertEquals("2019年熊猫金币30克 【全品】", shown(page.tvName));
        assertEquals("3200", shown(page.tvPrice));
        // p1's stock of 4 is the bound used in the quantity test.
        assertEquals("数量: 4件", shown(page.tvNum));
        assertEquals("老李钱币", text(page, R.id.tvShopName));
        assertEquals("全新原盒，带证书", text(page, R.id.tvDesc));
        assertTrue(page.llBottom.isShown());
        assertFalse(page.tvLimitCount.isShown());
        // The server counted this open of p1 in viewCount.
        assertEquals(301, standIn.server.store.get("products", "p1").get("viewCount").getAsInt());

        page = open("pd1");
        assertEquals("399", shown(page.tvPrice));
        // pd1 runs a discount: 399 against 500, with 8 left and no purchase limit.
        assertEquals("原价：500", shown(page.tvPriceOld));
        assertEquals("剩余8件", shown(page.tvNum));
        assertEquals("不限购", shown(page.tvLimitCount));
        assertTrue(shown(page.tvEndTime).startsWith("剩余"));
        WebView web = page.findViewById(R.id.myWebView);
        assertEquals("https://www.shop.example/web/product/desc/pd1", shadowOf(web).getLastLoadedUrl());

        // With 2 sold, p2 has none left, so a sold-out label replaces the bottom bar.
        standIn.server.store.get("products", "p2").addProperty("saledQuantity", 2);
        page = open("p2");
        assertEquals("第二套人民币五元 【美品】", shown(page.tvName));
        assertFalse(page.llBottom.isShown());
        assertEquals("已抢光", shown(page.tvBottom));
    }

    /** The reviews tab, newest first, anonymous ones unnamed; scrolling loads past the first 20. */
    @Test
    public void reviewsTabListsReviewsPageByPage() {
        // 23 reviews by u2 on top of the seeded ones make the 25 the list reaches.
        for (int i = 0; i < 23; i++) {
            JsonObject review = new JsonObject();
            review.addProperty("productId", "p1");
            review.addProperty("userId", "u2");
            review.addProperty("point", 5);
            review.addProperty("content", "好评" + i);
            standIn.server.store.insert("reviews", review);
        }
        ProductDetailActivity page = open("p1");
        page.tabLayout.getTabAt(1).select();
        standIn.waitUntil(() -> page.findViewById(R.id.rvReview) != null);
        RecyclerView list = page.findViewById(R.id.rvReview);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() >= 20);
        // The first row is the newest review, one of u2's, shown under u2's name.
        assertEquals("店主老李", rows(list, R.id.tvName).get(0));
        // Scrolling to the end of the first page of 20 loads the remaining five.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        standIn.settle();
        List<String> names = rows(list, R.id.tvName);
        // Newest first, so the last two rows are the oldest: an anonymous review and a named one.
        assertEquals(Arrays.asList("匿名用户", "买家小王"), names.subList(names.size() - 2, names.size()));
        List<String> texts = rows(list, R.id.tvContent);
        assertEquals("包装很好，和描述一致", texts.get(texts.size() - 1));
    }

    /** Tapping the banner opens the images full screen. */
    @Test
    public void bannerOpensTheImagesFullScreen() {
        ProductDetailActivity page = open("p1");
        // The banner's first child is its ViewPager, and tapping a page opens BigImgActivity.
        ViewPager pager = (ViewPager) page.cbProduct.getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent intent = waitStarted(page, BigImgActivity.class);
        // The image paths are passed joined with a semicolon.
        assertEquals("product/p1a.jpg;product/p1b.jpg", intent.getStringExtra("images"));

        BigImgActivity big = Robolectric.buildActivity(BigImgActivity.class, intent).setup().get();
        assertEquals("图片预览", text(big, R.id.tvCenter));
        assertEquals(2, ((ViewGroup) big.findViewById(R.id.loPageTurningPoint)).getChildCount());
    }

    /** The heart adds, then removes the favourite; not for one's own goods; logged out it asks to log in. */
    @Test
    public void favouriteAndUnfavourite() {
        standIn.login("u1");
        ProductDetailActivity page = open("p1");
        page.cbFollow.performClick();
        // Favouriting raises favoriteCount from 12 to 13, and unfavouriting brings it back to 12.
        standIn.waitUntil(() -> standIn.server.store.get("products", "p1").get("favoriteCount").getAsInt() == 13);
        assertEquals(1, standIn.server.store.where("favorites", "userId", "u1").size());
        page = open("p1");
        assertTrue(page.cbFollow.isChecked());
        page.cbFollow.performClick();
        standIn.waitUntil(() -> standIn.server.store.where("favorites", "userId", "u1").isEmpty());
        assertEquals(12, standIn.server.store.get("products", "p1").get("favoriteCount").getAsInt());

        // u2 owns p1, so the server refuses u2's favourite.
        standIn.login("u2");
        open("p1").cbFollow.performClick();
        standIn.waitUntil(() -> "不能收藏自己的商品".equals(StandIn.toast()));
        assertTrue(standIn.server.store.all("favorites").isEmpty());

        SPUtils.clearUser();
        page = open("p1");
        page.cbFollow.performClick();
        assertEquals(1, waitStarted(page, HomeActivity.class).getIntExtra("tag", 0));
        assertTrue(standIn.server.store.all("favorites").isEmpty());
    }

    /** The quantity goes up to the stock, or while a discount runs to the per-user limit (0: the discount stock). */
    @Test
    public void quantityIsBoundedByStockOrDiscountLimit() {
        ProductDetailActivity page = open("p1");
        // Five ups from 1 stop at the stock of 4; one down gives 3, and four downs stop at 1.
        assertEquals("4", step(page, R.id.tvNumUp, 5));
        assertEquals("3", step(page, R.id.tvNumDown, 1));
        assertEquals("1", step(page, R.id.tvNumDown, 4));

        page = open("pd1");
        // With no per-user limit set, nine ups stop at the 8 left in the discount.
        assertEquals("8", step(page, R.id.tvNumUp, 9));

        standIn.server.store.get("products", "pd1").addProperty("limitDiscountLimitQuantity", 2);
        page = open("pd1");
        assertEquals("每人限购2件", shown(page.tvLimitCount));
        // With a limit of 2, three ups stop at 2.
        assertEquals("2", step(page, R.id.tvNumUp, 3));
    }

    /** The chosen quantity goes into the cart, and the dialog's button opens the cart tab. */
    @Test
    public void addToCartThenGoToTheCart() {
        standIn.login("u1");
        ProductDetailActivity page = open("p1");
        // One up makes the quantity 2, which is what the cart line then records.
        step(page, R.id.tvNumUp, 1);
        tap(page, R.id.btnAddCart);
        // The dialog is polled until it is showing and holds the go-to-cart view.
        standIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvGoShoppingCart) != null);
        assertEquals(2, cartLine("u1", "p1").get("quantity").getAsInt());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGoShoppingCart).performClick();
        // The cart is HomeActivity's tag 3.
        assertEquals(3, waitStarted(page, HomeActivity.class).getIntExtra("tag", 0));
    }

    /** The stock counts what is already in the cart; own goods are refused; logged out it asks to log in. */
    @Test
    public void addToCartRefusesOverStockOwnGoodsAndLoggedOut() {
        standIn.login("u1");
        ProductDetailActivity page = open("p1");
        // Two ups give 3, and adding 3 again would make 6 against a stock of 4, so the second add
        // is refused and the line stays at 3.
        step(page, R.id.tvNumUp, 2);
        tap(page, R.id.btnAddCart);
        standIn.waitUntil(() -> cartLine("u1", "p1") != null);
        tap(page, R.id.btnAddCart);
        standIn.waitUntil(() -> "商品库存不足，请联系商家".equals(StandIn.toast()));
        assertEquals(3, cartLine("u1", "p1").get("quantity").getAsInt());

        page = open("pd1");
        step(page, R.id.tvNumUp, 2);
        tap(page, R.id.btnAddCart);
        standIn.waitUntil(() -> cartLine("u1", "pd1") != null);
        // A cart line for a discounted product carries the discount's id.
        assertEquals("ld1", cartLine("u1", "pd1").get("limitDiscountId").getAsString());

        standIn.login("u2");
        tap(open("p1"), R.id.btnAddCart);
        standIn.waitUntil(() -> "不能购买自己店铺的商品".equals(StandIn.toast()));
        assertNull(cartLine("u2", "p1"));

        SPUtils.clearUser();
        page = open("p1");
        tap(page, R.id.btnAddCart);
        assertEquals(1, waitStarted(page, HomeActivity.class).getIntExtra("tag", 0));
    }

    /** "buy now" opens the order confirmation with the product and quantity; not for one's own goods. */
    @Test
    public void buyNowOpensTheOrderConfirmation() {
        standIn.login("u1");
        ProductDetailActivity page = open("p1");
        step(page, R.id.tvNumUp, 2);
        tap(page, R.id.btnNowBuy);
        Intent intent = waitStarted(page, ConfirmOrderActivity.class);
        // confirmList is turned into a JSON tree with the server's Gson so that its fields can be
        // read by name.
        JsonObject order = StandInServer.GSON.toJsonTree(intent.getSerializableExtra("confirmList"))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("s1", order.get("shopId").getAsString());
        JsonObject line = order.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("p1", line.get("productId").getAsString());
        assertEquals(3, line.get("quantity").getAsInt());

        standIn.login("u2");
        page = open("p1");
        tap(page, R.id.btnNowBuy);
        // Checked straight after the tap: the refusal for one's own goods comes at once, and no
        // screen is started.
        assertEquals("不能购买自己店铺的商品", StandIn.toast());
        assertNull(StandIn.started(page));
    }

    /** The share panel shares the product's link, and its report item opens the report screen for it. */
    @Test
    public void shareThePageOrReportIt() {
        ProductDetailActivity page = open("p1");
        tap(page, R.id.ivRight);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 0, 0);
        Intent share = standIn.waitStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("https://www.shop.example/web/product/detail/p1?forShare=true"));

        tap(page, R.id.ivRight);
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The report item is the last one in the share panel, and item 0 is share.
        int report = items.getAdapter().getCount() - 1;
        assertEquals("举报", items.getAdapter().getItem(report));
        items.performItemClick(null, report, report);
        Intent intent = waitStarted(page, ReportActivity.class);
        assertEquals("p1", intent.getStringExtra("itemId"));
        // itemType 1 marks the report as being about a product.
        assertEquals(1, intent.getIntExtra("itemType", 0));
    }

    /** The shop card opens the seller's shop. */
    @Test
    public void shopCardOpensTheShop() {
        ProductDetailActivity page = open("p1");
        tap(page, R.id.shopIntro);
        Intent intent = waitStarted(page, ShopDetailActivity.class);
        assertEquals("s1", intent.getStringExtra("shopId"));
        // The default given is true, so false shows the extra was set to false.
        assertFalse(intent.getBooleanExtra("isPreview", true));
    }
}
