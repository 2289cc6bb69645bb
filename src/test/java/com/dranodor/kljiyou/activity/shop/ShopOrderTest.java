/*
 * Robolectric tests of the seller's order screens, run against the server behind the StandIn rule,
 * whose store the tests both seed and read back. Each test reaches ShopOrderActivity through
 * orders(): it logs in as u2, opens the shop screen, taps its menu row, waits for the first tab's
 * rows, then selects a tab and waits for the expected ids. Buyer-side steps skip the screens and
 * call the API through as() and buyer(), which switch the login and switch it back to u2, so later
 * taps still act as the seller. Checks compare on-screen text, toasts, and store fields such as
 * status, shippingFee and both users' balances.
 */
package com.dranodor.kljiyou.activity.shop;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dranodor.base.utils.APIUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.*;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import retrofit2.Call;

/** The seller u2's orders of shop s1: u1's seed orders o1 to o6, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp")
public class ShopOrderTest {
    /**
     * The value sent as "password" in confirmReceipt and shopConfirmReceipt requests made straight
     * to the API; the screens instead take a typed password through password().
     */
    private static final String PAY_PASSWORD = "e14fcd72fc01736928c70c08a0328de5"; // "123456"
    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void close() {
        // Closes every screen opened during the test, so none carries over into the next test.
        AfterSalesScreens.close(standIn);
    }

    /** u2's orders from the shop's 订单管理, on the tab. */
    private ShopOrderActivity orders(int tab, String expected) {
        // Logs in before the shop screen is built, so the screen opened next is the seller's own.
        standIn.login("u2");
        ShopActivity shop = build(ShopActivity.class, null);
        // The shop name arriving shows the screen has loaded, so the menu row tapped next is laid
        // out.
        standIn.waitUntil(() -> text(shop, R.id.tvShopName).equals("老李钱币"));
        ((RecyclerView) shop.findViewById(R.id.rvMenu)).getChildAt(4).performClick();
        // Returns the activity started from the shop screen by that tap.
        ShopOrderActivity orders = follow(standIn, shop, ShopOrderActivity.class);
        standIn.waitUntil(() -> !rows(orders).isEmpty()); // the first tab's, before another's
        // Tab 0 is already selected, so for it this only repeats the wait on the expected ids.
        tab(orders, tab, expected);
        return orders;
    }

    /**
     * ids(orders) is compared as one comma-joined string in list order, such as "o2,o3" for tab 2
     * with the seed orders.
     */
    private void tab(ShopOrderActivity orders, int position, String expected) {
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(position).select();
        standIn.waitUntil(() -> ids(orders).equals(expected));
    }

    /** Taps the row's button (0: the row); returns the screen it opens. */
    private <T extends Activity> T open(ShopOrderActivity orders, int position, int button, Class<T> screen) {
        (button == 0 ? row(orders, position) : row(orders, position).findViewById(button)).performClick();
        // A button of 0 taps the row itself, which opens the order detail; any other value is a
        // view id inside the row.
        return follow(standIn, orders, screen);
    }

    /** The user's request's HTTP status; the seller is then the app's user again. */
    private int as(String user, Function<APIUtils, Call<?>> request) throws IOException {
        // Logging in here changes the token that HttpUtils.call attaches, so the request runs as
        // this user.
        standIn.login(user);
        // Retrofit's execute() runs the call synchronously and returns non-2xx responses rather
        // than throwing, so a refusal comes back as its code, such as 417.
        int code = request.apply(HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)).execute().code();
        // Restoring u2 keeps the screens that are still open acting as the seller.
        standIn.login("u2");
        return code;
    }

    private void buyer(Function<APIUtils, Call<?>> request) throws IOException {
        // Buyer steps only set up a test's preconditions, so each one must succeed with 200.
        assertEquals(200, as("u1", request));
    }

    /** Types into the latest dialog's field and confirms; returns its text before. */
    private static String answer(int field, String text) {
        // The caller's tap just before must have opened this dialog, because the latest shown
        // dialog is taken.
        EditText edit = ShadowDialog.getLatestDialog().findViewById(field);
        String before = edit.getText().toString();
        edit.setText(text);
        yes();
        return before;
    }

    /**
     * Arguments alternate key and value, so map("type", 101, "refundAmount", 880) gives {type=101,
     * refundAmount=880}. An odd count makes pairs[i + 1] run past the end, and a key that is not a
     * String fails the cast.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private JsonObject order(String id) {
        // Reads the order straight from the server store, not from what the app shows.
        return standIn.server.store.get("orders", id);
    }

    private int status(String id) {
        // Example values in these tests: 50 once shipped, 100 while a request is open, 199 once
        // refunded.
        return order(id).get("status").getAsInt();
    }

    /** The buyer's and seller's balances, e.g. "500 2000". */
    private String balances() {
        // Buyer u1 first, then seller u2, joined by a space.
        return standIn.server.store.get("users", "u1").get("balance").getAsInt() + " "
                + standIn.server.store.get("users", "u2").get("balance").getAsInt();
    }

    /** Tabs, badges, a row's buyer and seller buttons, the seller's detail, paging. */
    @Test
    public void shopOrdersByTabPagedAndTheSellersDetail() {
        // A copy of o1 moved to shop s2 must stay out of s1's list, which tab 0 still expects to
        // hold only o1 to o6.
        JsonObject other = order("o1").deepCopy();
        other.addProperty("shopId", "s2");
        standIn.server.store.insert("orders", other);
        ShopOrderActivity orders = orders(0, "o1,o2,o3,o4,o5,o6");
        // The three badges are concatenated: 1 pending, 2 processing and 2 refund give "122".
        assertEquals("122", text(orders, R.id.tvPendingIndex) + text(orders, R.id.tvProcessingIndex)
                + text(orders, R.id.tvRefundIndex));
        assertEquals("买家小王 待买家付款", shown(row(orders, 0), R.id.tvName) + " "
                + shown(row(orders, 0), R.id.tvStatusDisplay));
        assertEquals("共1件商品 总计：¥3180.00 实收：¥3180.00", shown(row(orders, 0), R.id.tvTotal));
        assertTrue(visible(row(orders, 0), R.id.tvPostage) && visible(row(orders, 0), R.id.tvContactUser));
        OrderDetailActivity detail = open(orders, 0, 0, OrderDetailActivity.class);
        // The order number filling in shows the detail has loaded, before its amounts are read.
        standIn.waitUntil(() -> text(detail, R.id.tvOrderNum).length() > 0);
        assertEquals("实收金额 ￥3180.00", text(detail, R.id.tvDueAmount) + " " + text(detail, R.id.tvDueAmount2));
        assertTrue(detail.findViewById(R.id.tvPostage).isShown());

        // Tab 2 holds the paid orders: o2 still has a send button, and o3 has a tracking button.
        tab(orders, 2, "o2,o3");
        assertTrue(visible(row(orders, 0), R.id.tvSend) && visible(row(orders, 1), R.id.tvShip));

        // Together with o1 these copies make 21 unpaid orders. A page holds 20, so the first load
        // shows 20 rows and the 21st arrives only after scrolling to the end.
        for (int i = 0; i < 20; i++) {
            standIn.server.store.insert("orders", order("o1").deepCopy());
        }
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(1).select();
        standIn.waitUntil(() -> rows(orders).size() == 20);
        assertEquals("21", text(orders, R.id.tvPendingIndex));
        ((RecyclerView) orders.findViewById(R.id.rvContent)).scrollToPosition(19);
        standIn.waitUntil(() -> rows(orders).size() == 21);
        // Newest first, so the last row on the second page is the seed order o1.
        assertEquals("o1", rows(orders).get(20).getId());
    }

    /** An unpaid order's postage and totals change, in whole yuan; once the buyer cancelled it, no more. */
    @Test
    public void thePostageOfAnUnpaidOrderChanges() throws IOException {
        // Tab 1 holds only the unpaid o1.
        ShopOrderActivity orders = orders(1, "o1");
        row(orders, 0).findViewById(R.id.tvPostage).performClick();
        // The field starts at the current fee of 0; a fee of 12 turns the 3180.00 total into
        // 3192.00.
        assertEquals("0", answer(R.id.etPrice, "12"));
        standIn.waitUntil(() -> shown(row(orders, 0), R.id.tvTotal).equals("共1件商品 总计：¥3192.00 实收：¥3192.00"));
        assertEquals("修改运费成功", StandIn.toast());
        assertEquals(12, order("o1").get("shippingFee").getAsInt());

        OrderDetailActivity detail = open(orders, 0, 0, OrderDetailActivity.class);
        standIn.waitUntil(() -> text(detail, R.id.tvShippingFee).equals("￥12.00"));
        tap(detail, R.id.tvPostage);
        // The field now starts at 12. A fractional fee is refused with a toast before any request,
        // and the fee stays 12.
        assertEquals("12", answer(R.id.etPrice, "12.5"));
        assertEquals("您输入的价格有误，请重新输入！", StandIn.toast());
        // Once the buyer deletes o1, the server refuses the next change: the toast comes from the
        // server and the stored fee stays 12.
        buyer(api -> api.deleteOrder("o1"));
        tap(detail, R.id.tvPostage);
        answer(R.id.etPrice, "15");
        standIn.waitUntil(() -> "只能修改未付款订单的运费".equals(StandIn.toast()));
        assertEquals(12, order("o1").get("shippingFee").getAsInt());
    }

    /** A paid order ships with a chosen courier and number; the detail then tracks it. */
    @Test
    public void aPaidOrderIsShipped() {
        ShopOrderActivity orders = orders(2, "o2,o3");
        SendShipActivity send = open(orders, 0, R.id.tvSend, SendShipActivity.class);
        // Picks the first courier on the list, which is stored as expressId e1.
        choose(standIn, send, R.id.llExpress, SelectExpressActivity.class, 0);
        // The number is padded with spaces; the trace checked below shows it without them.
        StandIn.type(send, R.id.etExpressNumber, " SF2002 ");
        tap(send, R.id.btnSure);
        standIn.waitUntil(send::isFinishing);
        assertEquals("填下发货单成功", StandIn.toast());
        // 50 is the shipped status.
        assertEquals(50, status("o2"));
        assertEquals("e1", order("o2").get("expressId").getAsString());
        standIn.waitUntil(() -> shown(row(orders, 0), R.id.tvStatusDisplay).equals("已发货"));

        OrderDetailActivity detail = open(orders, 0, 0, OrderDetailActivity.class);
        standIn.waitUntil(() -> text(detail, R.id.tvAcceptStation).equals("卖家已发货，顺丰速运已揽收，运单号SF2002"));
        assertTrue(detail.findViewById(R.id.tvShip).isShown());
    }

    /** The latest request; a refund only agreed to is paid at once, a refusal needs a reason. */
    @Test
    public void aRefundRequestIsAgreedToOrRefusedWithAReason() throws IOException {
        // After the buyer confirms receipt, o3's income is paid to the seller: the seller's
        // balance goes from 2000 to 2880. o3's refund request is type 102 for 800, and o6's is
        // type 101 for 880.
        buyer(api -> api.confirmReceipt("o3", map("password", PAY_PASSWORD)));
        buyer(api -> api.afterSales("o3", map("type", 102, "refundAmount", 800, "reasonType", 2, "reason", "颜色偏暗")));
        buyer(api -> api.afterSales("o6", map("type", 101, "refundAmount", 880, "reasonType", 4)));
        assertEquals("500 2880", balances());
        // Tab 4 lists orders with after-sales requests.
        ShopOrderActivity orders = orders(4, "o3,o5,o6");
        CheckRefundActivity check = open(orders, 0, R.id.tvCheckRefund, CheckRefundActivity.class);
        standIn.waitUntil(() -> text(check, R.id.tvReason).equals("颜色偏暗"));
        assertEquals("仅退款 商品与描述不符 800.00 800.00（平台承担￥0.00）", String.join(" ", text(check, R.id.tvRefundType),
                text(check, R.id.tvReasonType), text(check, R.id.tvRefundAmount), text(check, R.id.tvPlatRefund)));
        tap(check, R.id.btnAgree);
        standIn.waitUntil(check::isFinishing);
        assertEquals("已同意", StandIn.toast());
        assertEquals(199, status("o3"));
        // Agreeing to the refund-only request moves 800 at once: the buyer goes 500 to 1300 and
        // the seller 2880 to 2080.
        assertEquals("1300 2080", balances());
        standIn.waitUntil(() -> shown(row(orders, 0), R.id.tvStatusDisplay).equals("已退款"));

        // Row 2 is o6, the return-and-refund request.
        CheckRefundActivity refuse = open(orders, 2, R.id.tvCheckRefund, CheckRefundActivity.class);
        standIn.waitUntil(() -> text(refuse, R.id.tvRefundType).equals("退货并退款"));
        tap(refuse, R.id.btnReject);
        // A reason of only a space is refused with a toast and no request, so o6 stays at 100.
        answer(R.id.etRefund, " ");
        standIn.waitUntil(() -> "请填写拒绝理由".equals(StandIn.toast()));
        assertEquals(100, status("o6"));
        tap(refuse, R.id.btnReject);
        answer(R.id.etRefund, "划痕是寄回时造成的");
        standIn.waitUntil(refuse::isFinishing);
        assertEquals("已拒绝", StandIn.toast());
        // 159 is the refused status. Index 3 is o6's fourth after-sales log in store order, the
        // one the refusal added.
        assertEquals(159, status("o6"));
        assertEquals("划痕是寄回时造成的",
                standIn.server.store.where("afterSalesLogs", "orderId", "o6").get(3).get("reason").getAsString());
    }

    /** A return agreed to, sent back; its receipt, with the pay password, refunds the buyer. */
    @Test
    public void returnedGoodsAreConfirmedWithThePayPasswordAndRefunded() throws IOException {
        // o4 gets a return-and-refund request for 2380.
        buyer(api -> api.afterSales("o4", map("type", 101, "refundAmount", 2380, "reasonType", 4)));
        ShopOrderActivity orders = orders(4, "o4,o5,o6");
        CheckRefundActivity check = open(orders, 0, R.id.tvCheckRefund, CheckRefundActivity.class);
        standIn.waitUntil(() -> text(check, R.id.tvRefundType).equals("退货并退款"));
        tap(check, R.id.btnAgree);
        standIn.waitUntil(() -> shown(row(orders, 0), R.id.tvStatusDisplay).equals("待买家退货"));
        buyer(api -> api.refundShip("o4", map("expressId", "e2", "shippingNumber", "ZT9001")));
        // Switching tabs away and back reloads tab 4, so the row shows the status the buyer's
        // shipping step left on the server.
        tab(orders, 0, "o1,o2,o3,o4,o5,o6");
        tab(orders, 4, "o4,o5,o6");
        assertEquals("退货中", shown(row(orders, 0), R.id.tvStatusDisplay));

        row(orders, 0).findViewById(R.id.tvConfirm).performClick();
        // A wrong password is refused with a toast, and o4 stays at 161, the returning status.
        password("654321");
        standIn.waitUntil(() -> "支付密码错误".equals(StandIn.toast()));
        assertEquals(161, status("o4"));
        row(orders, 0).findViewById(R.id.tvConfirm).performClick();
        password("123456");
        standIn.waitUntil(() -> shown(row(orders, 0), R.id.tvStatusDisplay).equals("已退款"));
        assertEquals("确认收货成功", StandIn.toast());
        // The order's income was still held: the refund comes out of it, not the seller's balance.
        assertEquals("2880 2000", balances());
    }

    /** The seller's complaint about a return it agreed to; the detail and the list then show the new status. */
    @Test
    public void theSellersComplaintShowsInTheDetailAndTheList() {
        // o5 is a seed return the seller already agreed to, so its detail offers arbitration.
        ShopOrderActivity orders = orders(4, "o5,o6");
        OrderDetailActivity detail = open(orders, 0, 0, OrderDetailActivity.class);
        standIn.waitUntil(() -> detail.findViewById(R.id.tvArbitration).isShown());
        tap(detail, R.id.tvArbitration);
        ArbitrationActivity complaint = follow(standIn, detail, ArbitrationActivity.class);
        StandIn.type(complaint, R.id.etReason, "买家寄回的不是原物");
        tap(complaint, R.id.btnConfirm);
        standIn.waitUntil(complaint::isFinishing);
        assertEquals("提交成功", StandIn.toast());
        // 182 is the status for a seller's arbitration request.
        assertEquals(182, status("o5"));
        // The detail hides the arbitration button once it is submitted, and the list row no longer
        // offers it.
        standIn.waitUntil(() -> !detail.findViewById(R.id.tvArbitration).isShown());
        standIn.waitUntil(() -> shown(row(orders, 0), R.id.tvStatusDisplay).equals("卖家申请仲裁"));
        assertFalse(visible(row(orders, 0), R.id.tvArbitration));
    }

    /** A finished order's reviews, a shipped one's traces (newest first). */
    @Test
    public void theSellerSeesTheReviewsAndTracksTheShipment() throws IOException {
        // Product lines (3001) for p2 and pd3, one 2001 score of 5 and one 1001 score of 4. The
        // second product line has no content, which the screen shows as the fallback text.
        buyer(api -> api.review("o4", Arrays.asList(map("type", 3001, "productId", "p2", "point", 5, "content", "品相很好"),
                map("type", 3001, "productId", "pd3", "point", 3), map("type", 2001, "point", 5),
                map("type", 1001, "point", 4))));
        ShopOrderActivity orders = orders(3, "o4");
        SeeReviewActivity reviews = open(orders, 0, R.id.tvSeeReview, SeeReviewActivity.class);
        RecyclerView lines = reviews.findViewById(R.id.rvContent);
        // Only the two product lines become rows; the 1001 and 2001 scores fill the shop and
        // shipping rating bars.
        standIn.waitUntil(() -> lines.getChildCount() == 2);
        assertEquals(4, ((AppCompatRatingBar) reviews.findViewById(R.id.rbShopPoint)).getProgress());
        assertEquals(5, ((AppCompatRatingBar) reviews.findViewById(R.id.rbShipPoint)).getProgress());
        assertEquals("品相很好", shown(lines.getChildAt(0), R.id.tvReview));
        assertEquals("没有填写评价。", shown(lines.getChildAt(1), R.id.tvReview));

        tab(orders, 2, "o2,o3");
        // Row 1 is o3, whose tracking button opens its shipment traces.
        ShipActivity ship = open(orders, 1, R.id.tvShip, ShipActivity.class);
        RecyclerView traces = ship.findViewById(R.id.rvContent);
        // Three traces, newest first: index 0 is the delivery step and index 2 is the seller's
        // shipment.
        standIn.waitUntil(() -> traces.getChildCount() == 3);
        assertEquals("派送中，快递员张师傅，电话13912345678", shown(traces.getChildAt(0), R.id.tvAcceptStation));
        assertEquals("卖家已发货，顺丰速运已揽收，运单号SF1001", shown(traces.getChildAt(2), R.id.tvAcceptStation));
    }

    /** The seller's steps: own orders only, in their statuses, valid values, enough money. */
    @Test
    public void theServerRefusesStepsTheOrderOrTheSellerCannotTake() throws IOException {
        // u1 owns no shop, so listing shop orders is refused with 417.
        assertEquals(417, as("u1", api -> api.getShopOrderList(null, null, 0, 20)));
        // A negative fee and a fractional fee are both refused, and o1's fee stays 0.
        assertEquals(417, as("u2", api -> api.changeShippingFee("o1", map("shippingFee", -1))));
        assertEquals(417, as("u2", api -> api.changeShippingFee("o1", map("shippingFee", 12.5))));
        assertEquals(0, order("o1").get("shippingFee").getAsInt());
        // o5 is not at the step where the seller confirms a returned parcel, so confirming receipt
        // is refused.
        assertEquals(417, as("u2", api -> api.shopConfirmReceipt("o5", map("password", PAY_PASSWORD))));

        // A refund after the income went to the seller comes out of the balance, which must cover it.
        buyer(api -> api.confirmReceipt("o3", map("password", PAY_PASSWORD)));
        buyer(api -> api.afterSales("o3", map("type", 102, "refundAmount", 880, "reasonType", 1)));
        // 100 is less than the 880 refund, so agreeing (type 1) must fail and leave status and
        // balances unchanged.
        standIn.server.store.get("users", "u2").addProperty("balance", 100);
        assertEquals(417, as("u2", api -> api.shopAfterSales("o3", map("type", 1))));
        assertEquals(100, status("o3"));
        assertEquals("500 100", balances());
    }
}
