/*
 * Exercises the order detail and single-status list screens on u1's seed orders, using the
 * AfterSalesScreens helpers. The tests cover showing a shipped order, cancelling, paying from the
 * balance, confirming receipt with the pay password, refusal after the stored status has moved on,
 * and the tracking list. Each test acts on a screen and then reads the store behind
 * standIn.server. In that store the asserts treat status 1 as unpaid, 20 as paid, 50 as shipped,
 * 98 as received and 200 as cancelled. The @After hook hands teardown to AfterSalesScreens.close.
 */
package com.dranodor.kljiyou.activity.order;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.detail;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.follow;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.password;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.row;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.shown;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.single;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.tap;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Order;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** One order's details and the steps taken on it: cancel, pay, confirm receipt, tracking. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void close() {
        AfterSalesScreens.close(standIn);
    }

    /**
     * Reads straight from the store, so asserts check server-side state rather than what a screen
     * shows.
     */
    private JsonObject stored(String collection, String id) {
        return standIn.server.store.get(collection, id);
    }

    private int status(String orderId) {
        return stored("orders", orderId).get("status").getAsInt();
    }

    /**
     * Counts the orders the single-status list currently holds.
     */
    private static int count(OrderSingleActivity list) {
        return AfterSalesScreens.rows(list).size();
    }

    /**
     * Returns the message of the latest dialog, which is the question that yes() answers next.
     */
    private static String question() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A shipped order's lines, address, amounts, latest trace and buttons; a line opens its product. */
    @Test
    public void detailShowsTheOrderAndItsLatestTraceAndALineOpensItsProduct() {
        // Opens the list for status 50; its only row is the shipped order o3.
        OrderSingleActivity shipped = single(standIn, 50);
        row(shipped, 0).performClick();
        OrderDetailActivity detail = follow(standIn, shipped, OrderDetailActivity.class);
        // The detail loads after opening, so the order number marks when it has arrived.
        standIn.waitUntil(() -> text(detail, R.id.tvOrderNum).equals("201901161000000001"));
        assertEquals("王小明", text(detail, R.id.tvName));
        assertEquals("13800000001", text(detail, R.id.tvPhone));
        assertEquals("北京市市辖区东城区东长安街1号", text(detail, R.id.tvAddress));
        assertEquals("邮编：100010", text(detail, R.id.tvZipCode));
        // Shipping is zero, and the paid amount is 880.
        assertEquals("￥0.00", text(detail, R.id.tvShippingFee));
        assertEquals("实付金额", text(detail, R.id.tvDueAmount));
        assertEquals("￥880.00", text(detail, R.id.tvDueAmount2));
        assertEquals(View.GONE, detail.findViewById(R.id.llDeposit).getVisibility());
        assertEquals("派送中，快递员张师傅，电话13912345678", text(detail, R.id.tvAcceptStation));
        // A shipped order offers confirm and tracking but not pay.
        assertTrue(detail.findViewById(R.id.tvConfirm).isShown() && detail.findViewById(R.id.tvShip).isShown());
        assertTrue(detail.findViewById(R.id.tvPay).getVisibility() == View.GONE);
        View line = ((RecyclerView) detail.findViewById(R.id.rvProduct)).getChildAt(0);
        assertEquals("第二套人民币五元", shown(line, R.id.tvName));
        assertEquals("x1", shown(line, R.id.tvQuantity));

        // Tapping a product line opens that product's page, identified by its id extra.
        line.performClick();
        Intent product = StandIn.started(detail);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p2", product.getStringExtra("id"));
        // The tracking block starts ShipActivity.
        tap(detail, R.id.llShip);
        assertEquals(ShipActivity.class.getName(), StandIn.started(detail).getComponent().getClassName());
    }

    /** Cancelling after the question closes the order, gives back its stock and coupon, and updates both screens. */
    @Test
    public void cancellingAnUnpaidOrderGivesBackItsStockAndCoupon() {
        // The detail for o1 stays open while the cancel happens in the list, so the test can check
        // that it updates too.
        OrderDetailActivity detail = detail(standIn, "o1");
        OrderSingleActivity unpaid = single(standIn, 1);
        row(unpaid, 0).findViewById(R.id.tvCancel).performClick();
        assertEquals("确定取消订单？", question());
        yes();
        // Cancelled is 200. p1's sold count returns to 0, uc4 goes back to unused (0), and coupon
        // c1's usage count drops to 0.
        standIn.waitUntil(() -> count(unpaid) == 0);
        assertEquals(200, status("o1"));
        assertEquals(0, stored("products", "p1").get("saledQuantity").getAsInt());
        assertEquals(0, stored("userCouponCodes", "uc4").get("status").getAsInt());
        assertEquals(0, stored("couponCodes", "c1").get("usedNum").getAsInt());
        // The still-open detail hides both cancel and pay once it sees the change.
        standIn.waitUntil(() -> detail.findViewById(R.id.tvCancel).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.tvPay).getVisibility());
    }

    /** From an order: 付款 opens the payment of this order, and paying from the balance moves it on. */
    @Test
    public void anUnpaidOrderIsPaidFromItsDetail() {
        // The balance is raised to 5000 so it covers o1; paying leaves 1820, so o1 cost 5000 -
        // 1820 = 3180.
        standIn.server.store.get("users", "u1").addProperty("balance", 5000);
        OrderDetailActivity detail = detail(standIn, "o1");
        tap(detail, R.id.tvPay);
        PaymentActivity payment = follow(standIn, detail, PaymentActivity.class);
        assertEquals("o1", ((List<Order>) payment.getIntent().getSerializableExtra("orders")).get(0).getId());
        // Both the balance and the deposit text must load before balance payment is chosen.
        standIn.waitUntil(() -> text(payment, R.id.tvBalance).equals("￥5000.00") && text(payment, R.id.tvDeposit).length() > 0);
        // llBalance selects balance payment and tvGoPay asks for the pay password; 123456 is the
        // password these tests accept.
        tap(payment, R.id.llBalance);
        tap(payment, R.id.tvGoPay);
        password("123456");
        standIn.waitUntil(() -> "支付成功".equals(StandIn.toast()));
        assertEquals(20, status("o1"));
        assertEquals(1820, stored("users", "u1").get("balance").getAsDouble(), 0);
    }

    /** Receipt is confirmed with the pay password only; the seller then gets the order's income. */
    @Test
    public void receiptIsConfirmedWithThePayPassword() {
        // A wrong password is refused, and o3 stays shipped (50).
        OrderSingleActivity shipped = single(standIn, 50);
        row(shipped, 0).findViewById(R.id.tvConfirm).performClick();
        password("654321");
        standIn.waitUntil(() -> "支付密码错误".equals(StandIn.toast()));
        assertEquals(50, status("o3"));

        // The right password moves o3 to received (98) and pays u2, the seller, 880, raising u2's
        // balance from 2000 to 2880. One transaction records the payment.
        row(shipped, 0).findViewById(R.id.tvConfirm).performClick();
        password("123456");
        standIn.waitUntil(() -> "确认收货成功".equals(StandIn.toast()) && count(shipped) == 0);
        assertEquals(98, status("o3"));
        assertEquals(2880, stored("users", "u2").get("balance").getAsDouble(), 0);
        assertEquals(880, standIn.server.store.where("transactions", "userId", "u2").get(0).get("amount").getAsDouble(), 0);
    }

    /** A screen left open while the order moved on: the server refuses the step the new status does not allow. */
    @Test
    public void aStepTheOrdersStatusNoLongerAllowsIsRefused() {
        // The status changes in the store after the screen loaded, so the screen still offers
        // cancel while the server holds a paid order.
        OrderDetailActivity unpaid = detail(standIn, "o1");
        stored("orders", "o1").addProperty("status", 20);
        tap(unpaid, R.id.tvCancel);
        yes();
        // The server's refusal leaves the status, p1's stock and uc4 untouched.
        standIn.waitUntil(() -> "只能取消未付款的订单".equals(StandIn.toast()));
        assertEquals(20, status("o1"));
        assertEquals(1, stored("products", "p1").get("saledQuantity").getAsInt());
        assertEquals(1, stored("userCouponCodes", "uc4").get("status").getAsInt());

        // The same happens for receipt: o3 is marked received behind the screen, confirm is
        // refused, and u2's balance stays 2000.
        OrderDetailActivity shipped = detail(standIn, "o3");
        stored("orders", "o3").addProperty("status", 98);
        tap(shipped, R.id.tvConfirm);
        password("123456");
        standIn.waitUntil(() -> "该订单不能确认收货".equals(StandIn.toast()));
        assertEquals(2000, stored("users", "u2").get("balance").getAsDouble(), 0);
    }

    /** The tracking lists the courier's traces newest first; a courier's number there can be called. */
    @Test
    public void trackingShowsTheTracesNewestFirst() {
        OrderSingleActivity shipped = single(standIn, 50);
        row(shipped, 0).findViewById(R.id.tvShip).performClick();
        ShipActivity ship = follow(standIn, shipped, ShipActivity.class);
        RecyclerView traces = ship.findViewById(R.id.rvContent);
        // All three traces of o3 must be laid out; the first is the newest.
        standIn.waitUntil(() -> traces.getChildCount() == 3);
        assertEquals("派送中，快递员张师傅，电话13912345678", shown(traces.getChildAt(0), R.id.tvAcceptStation));
        assertEquals("快件已到达北京顺义集散中心", shown(traces.getChildAt(1), R.id.tvAcceptStation));
        assertEquals("卖家已发货，顺丰速运已揽收，运单号SF1001", shown(traces.getChildAt(2), R.id.tvAcceptStation));
        // Accept times read as year-month-day and hour:minute:second.
        assertTrue(shown(traces.getChildAt(0), R.id.tvAcceptTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Tapping a trace that holds a phone number asks first, and yes() leads to a dial intent
        // for that number.
        traces.getChildAt(0).findViewById(R.id.tvAcceptStation).performClick();
        yes();
        Intent call = StandIn.started(ship);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());
    }
}
