/*
 * Drives the order confirmation screen through its three entry paths: checkout from the cart, buy
 * now from a product page, and paying for a won auction lot. It then checks both the rendered rows
 * and what ended up in the store behind standIn.server. Each test logs in as u1 and captures the
 * intent that a launching activity started. open() asserts that intent's target before building
 * the screen, then waits for the RecyclerView rows to arrive, and the test taps through coupon
 * selection and payment. The @Before clearing of orders runs before every test, so order lookups
 * and counts see only orders the test itself created.
 */
package com.dranodor.kljiyou.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.address.AddressActivity;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** A tall screen, so every order and coupon row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ConfirmOrderTest {
    /**
     * The rule provides the server and its store, the login, and the waiting and toast helpers
     * every test here relies on.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** Without the seed's orders of u1 (the order screens'), so the store holds only what this test orders. */
    @Before
    public void withoutSeedOrders() {
        // orders() and the s1 lookup take the first match, so leftover seed orders would be read
        // instead of the ones just created.
        standIn.server.store.all("orders").clear();
    }

    /**
     * Clicks through StandIn.click, then idles the main looper so the click's posted work, such as
     * starting the next screen, has run before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        StandIn.click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView inside a row; the cast fails if the id names another kind of view.
     */
    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen an intent opens, once the rows have come. */
    private <T extends Activity> T open(Intent intent, Class<T> screen, int rows) {
        // Fails at once if the intent targets another screen, before an activity is built from it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Rows arrive asynchronously, so this waits for exactly the expected number of laid-out
        // children, which the tall-screen qualifier keeps all attached.
        standIn.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.rvContent)).getChildCount() == rows);
        return activity;
    }

    /**
     * getChildAt indexes laid-out children, not adapter positions, so the row numbers used in the
     * tests rely on every row being on screen.
     */
    private static View row(Activity activity, int row) {
        return ((RecyclerView) activity.findViewById(R.id.rvContent)).getChildAt(row);
    }

    /** The product as its page has it from the server. */
    private Product product(String id) {
        // Builds the JSON the server sends for a product page, then round-trips it through the
        // server's Gson and the app's GsonUtils, so the Product holds only what the app parses.
        JsonObject product = standIn.server.store.product(standIn.server.store.get("products", id), null);
        return GsonUtils.get().fromJson(StandInServer.GSON.toJson(product), Product.class);
    }

    /**
     * A bare Activity serves only as the launcher whose started intent is captured.
     */
    private static Activity from() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts buy-now for one product and waits for its single order row.
     */
    private ConfirmOrderActivity buyNow(String productId, int quantity) {
        Activity page = from();
        ConfirmOrderActivity.goProduct(page, product(productId), quantity);
        return open(StandIn.started(page), ConfirmOrderActivity.class, 1);
    }

    /** Taps a coupon row of the order; SelectCouponActivity opens with the coupons. */
    private SelectCouponActivity coupons(ConfirmOrderActivity confirm, int order, int id, int rows) {
        // Taps the coupon view inside the chosen order row, then follows the picker that confirm
        // starts, waiting for its coupon rows.
        row(confirm, order).findViewById(id).performClick();
        return open(StandIn.started(confirm), SelectCouponActivity.class, rows);
    }

    /**
     * Returns the resource id the row's background drawable was created from; usable and greyed
     * coupons use different mipmaps.
     */
    private static int background(View coupon) {
        return shadowOf(coupon.findViewById(R.id.llItem).getBackground()).getCreatedFromResId();
    }

    private List<JsonObject> orders() {
        return standIn.server.store.where("orders", "userId", "u1");
    }

    /** From the cart: the quote per shop, a shop coupon (those below their minimum greyed), then the orders. */
    @Test
    public void cartOrdersArePricedPerShopTakeAShopCouponAndAreCreated() {
        // The two cart lines come from two shops, so checkout shows one row per shop.
        standIn.login("u1");
        for (String[] line : new String[][]{{"p2", "1"}, {"p4", "2"}}) {
            JsonObject cart = new JsonObject();
            cart.addProperty("userId", "u1");
            cart.addProperty("productId", line[0]);
            cart.addProperty("quantity", Integer.parseInt(line[1]));
            standIn.server.store.insert("carts", cart);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.rbShopping);
        // Waits until the cart adapter holds both shops before selecting all and ordering.
        standIn.waitUntil(() -> ((RecyclerView) home.findViewById(R.id.rvCartShop)).getAdapter().getItemCount() == 2);
        click(home, R.id.cbAll);
        click(home, R.id.btnOrder);
        ConfirmOrderActivity confirm = open(StandIn.started(home), ConfirmOrderActivity.class, 2);
        // The default address loads separately from the rows, so it is awaited on its own.
        standIn.waitUntil(() -> confirm.tvName.getText().toString().equals("王小明"));
        assertEquals("北京市市辖区东城区东长安街1号", confirm.tvAddress.getText().toString());
        assertEquals("官方店铺", shown(row(confirm, 0), R.id.tvShopName));
        assertEquals("共2件商品", shown(row(confirm, 0), R.id.tvTotalQuantity));
        assertEquals("老李钱币", shown(row(confirm, 1), R.id.tvShopName));
        assertEquals("免费", shown(row(confirm, 1), R.id.tvPostage));
        assertEquals("￥971.00", confirm.tvTotalPrice.getText().toString());

        // Opens the coupons for the second row's shop, which lists two.
        SelectCouponActivity select = coupons(confirm, 1, R.id.llCoupon, 2);
        assertEquals("满100元减20元", shown(row(select, 0), R.id.tvTop));
        assertEquals("店铺券：老李钱币", shown(row(select, 0), R.id.tvCenter));
        // The first coupon is drawn as usable, and the second is greyed because the order is below
        // its minimum.
        assertEquals(R.mipmap.user_ic_off_cart_interval_pre, background(row(select, 0)));
        assertEquals(R.mipmap.user_ic_off_cart_interval, background(row(select, 1)));
        // Tapping the greyed coupon only shows a toast, and the picker stays open.
        row(select, 1).performClick();
        standIn.settle();
        assertEquals("您当前订单额度不满足此优惠券的可用条件", StandIn.toast());
        assertFalse(select.isFinishing());
        // Picking the usable 20-off coupon closes the picker and reprices the total: 971 - 20 =
        // 951.
        row(select, 0).performClick();
        assertTrue(select.isFinishing());
        standIn.waitUntil(() -> confirm.tvTotalPrice.getText().toString().equals("￥951.00"));
        assertEquals("-¥20.00", shown(row(confirm, 1), R.id.tvCoupon));

        // Paying creates both orders at once, passes them to PaymentActivity as one serializable
        // list, and finishes the confirmation screen.
        click(confirm, R.id.btnPay);
        Intent payment = standIn.waitStarted(confirm);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(2, ((List<Order>) payment.getSerializableExtra("orders")).size());
        assertTrue(confirm.isFinishing());
        // s1's order is stored unpaid (status 1), carries uc1 and is due 860, which is its share
        // of the total after the 20 off.
        JsonObject s1 = standIn.server.store.where("orders", "shopId", "s1").get(0);
        assertEquals(1, s1.get("status").getAsInt());
        assertEquals("uc1", s1.getAsJsonObject("couponCode").get("id").getAsString());
        assertEquals(860, s1.get("dueAmount").getAsDouble(), 0);
        assertEquals("王小明", s1.get("shipToName").getAsString());
        // Sold counts grew by the quantities ordered, coupon uc1 is marked used, and u1's cart is
        // emptied.
        assertEquals(1, standIn.server.store.get("products", "p2").get("saledQuantity").getAsInt());
        assertEquals(42, standIn.server.store.get("products", "p4").get("saledQuantity").getAsInt());
        assertEquals(1, standIn.server.store.get("userCouponCodes", "uc1").get("status").getAsInt());
        assertTrue(standIn.server.store.where("carts", "userId", "u1").isEmpty());
    }

    /** Buy now: without an address the order waits for one picked from the list; past the stock is refused; a running discount's price. */
    @Test
    public void buyNowNeedsAnAddressPickedFromTheListAndStaysWithinStock() {
        standIn.login("u1");
        // ad1 stops being the main address, so the screen has no address preloaded.
        standIn.server.store.get("addresses", "ad1").addProperty("main", 0);
        ConfirmOrderActivity confirm = buyNow("p1", 2);
        standIn.settle();
        assertEquals("选择收货地址", confirm.tvAddress.getText().toString());
        // Two units at 3200 each: 2 × 3200 = 6400.
        assertEquals("￥6400.00", confirm.tvTotalPrice.getText().toString());
        // Paying without an address is refused on the client, and no order reaches the store.
        click(confirm, R.id.btnPay);
        standIn.settle();
        assertEquals("请选择收货地址", StandIn.toast());
        assertTrue(orders().isEmpty());

        // The address list is started for a result, so its intent is taken from the pending
        // for-result starts.
        click(confirm, R.id.rlAddress);
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        RecyclerView list = addresses.findViewById(R.id.rvAddress);
        standIn.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertTrue(addresses.isFinishing());
        // Both activities are built separately, so the picker's result intent is delivered to
        // confirm explicitly.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("王小明", confirm.tvName.getText().toString());
        click(confirm, R.id.btnPay);
        // Order creation is asynchronous. p1's sold count of 3 is its seed count plus the 2
        // bought.
        standIn.waitUntil(() -> !orders().isEmpty());
        standIn.settle();
        assertEquals("东长安街1号", orders().get(0).get("shipToAddress").getAsString());
        assertEquals(3, standIn.server.store.get("products", "p1").get("saledQuantity").getAsInt());

        // Three of p2 is more than its stock, so the screen refuses on load with a toast instead
        // of rows.
        Activity page = from();
        ConfirmOrderActivity.goProduct(page, product("p2"), 3);
        Robolectric.buildActivity(ConfirmOrderActivity.class, StandIn.started(page)).setup();
        standIn.waitUntil(() -> "商品库存不足，请联系商家".equals(StandIn.toast()));
        // pd1 is priced at its running discount, so one unit totals 399.
        assertEquals("￥399.00", buyNow("pd1", 1).tvTotalPrice.getText().toString());
    }

    /** A won lot: the 5% service fee takes one platform coupon; a lot another bidder won is refused. */
    @Test
    public void wonLotPaysTheServiceFeeLessAPlatformCouponOnce() {
        standIn.login("u1");
        Activity deal = from();
        // goAuction takes a list of won lots; here there is one.
        ConfirmOrderActivity.goAuction(deal, new ArrayList<>(Arrays.asList(product("p7"))));
        ConfirmOrderActivity confirm = open(StandIn.started(deal), ConfirmOrderActivity.class, 1);
        // The fee is 5% of the lot: 273 - 13 leaves 260, 5% of 260 is 13, and 260 + 13 = 273.
        assertEquals("¥13.00", shown(row(confirm, 0), R.id.tvService));
        assertEquals("￥273.00", confirm.tvTotalPrice.getText().toString());

        // The service-fee coupon picker lists three coupons, and the first is greyed.
        SelectCouponActivity select = coupons(confirm, 0, R.id.llServiceCoupon, 3);
        assertEquals(R.mipmap.user_ic_off_cart_interval, background(row(select, 0)));
        assertEquals("平台券 【所有竞买商品均可使用】", shown(row(select, 2), R.id.tvCenter));
        // The third row is a platform coupon; it takes 10 off the fee, so 273 - 10 = 263.
        row(select, 2).performClick();
        standIn.waitUntil(() -> confirm.tvTotalPrice.getText().toString().equals("￥263.00"));
        assertEquals("-¥10.00", shown(row(confirm, 0), R.id.tvServiceCoupon));
        // Choosing the same platform coupon again is refused with a toast that a service coupon
        // serves one shop only.
        select = coupons(confirm, 0, R.id.llServiceCoupon, 3);
        row(select, 2).performClick();
        standIn.waitUntil(() -> "服务费优惠券只能用于一家店铺".equals(StandIn.toast()));

        // The stored userServiceFee is the fee left after the coupon, 13 - 10 = 3, and dueAmount
        // keeps 263.
        click(confirm, R.id.btnPay);
        standIn.waitStarted(confirm);
        JsonObject order = orders().get(0);
        assertEquals(3, order.get("userServiceFee").getAsDouble(), 0);
        assertEquals(263, order.get("dueAmount").getAsDouble(), 0);
        assertEquals("uc3", order.getAsJsonObject("serviceCouponCode").get("id").getAsString());

        // p8 was won by another bidder, so opening its order is refused with a toast.
        ConfirmOrderActivity.goAuction(deal, new ArrayList<>(Arrays.asList(product("p8"))));
        Robolectric.buildActivity(ConfirmOrderActivity.class, StandIn.started(deal)).setup();
        standIn.waitUntil(() -> "该拍品不能下单".equals(StandIn.toast()));
    }
}
