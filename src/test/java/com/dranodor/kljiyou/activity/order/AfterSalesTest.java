/*
 * Walks the buyer's after-sales screens under Robolectric. It opens order details as u1 through
 * AfterSalesScreens and follows each started intent into the next screen. The tests read order
 * status and the afterSalesLogs entries from the store in StandIn to check what the server
 * recorded. An @After hook lets pending replies arrive and then closes every screen that was
 * opened. The tests cover a refund asked for and asked for again, goods sent back with a courier,
 * and a complaint that must show on both the detail and the list.
 */
package com.dranodor.kljiyou.activity.order;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.choose;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.detail;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.follow;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.ids;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.row;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.shown;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Refunds and after-sales on the buyer's side: asking (again), sending goods back, complaining. */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest {
    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void close() {
        // AfterSalesScreens keeps the opened screens in a static list, so without closing them
        // here they would carry into later tests.
        AfterSalesScreens.close(standIn);
    }

    private int status(String orderId) {
        // This reads the status straight from the store, so it reflects what the server recorded,
        // not what a screen shows.
        return standIn.server.store.get("orders", orderId).get("status").getAsInt();
    }

    /** The order's after-sales log entries, oldest first. */
    private List<JsonObject> logs(String orderId) {
        return standIn.server.store.where("afterSalesLogs", "orderId", orderId);
    }

    /** Type, listed reason, an amount within the order's total and a note; again once the seller refused. */
    @Test
    public void aRefundIsAskedWithReasonAndAmountAndAskedAgainAfterARefusal() {
        // o2 is paid and not yet shipped, and the form starts with the full amount, 1200.00.
        OrderDetailActivity paid = detail(standIn, "o2");
        tap(paid, R.id.tvRefund);
        RefundActivity refund = follow(standIn, paid, RefundActivity.class);
        assertEquals("1200.00", text(refund, R.id.etRefundAmount));
        // Settling first makes sure the hidden reason box is checked after the form's replies have
        // arrived.
        standIn.settle();
        assertEquals(View.GONE, refund.findViewById(R.id.llReason).getVisibility());
        // With no reason chosen, the commit is stopped with a toast.
        tap(refund, R.id.btnCommit);
        assertEquals("请选择退款原因", StandIn.toast());
        // Row 1 of the reason list is picked. The stored reasonType later reads 2.
        choose(standIn, refund, R.id.llReasonType, RefundReasonActivity.class, 1);
        assertEquals("商品与描述不符", text(refund, R.id.tvReasonType));
        // Nothing has been shipped yet: a return is refused, a refund only is taken.
        tap(refund, R.id.btnCommit);
        standIn.waitUntil(() -> "卖家尚未发货，请申请仅退款".equals(StandIn.toast()));
        // The refused request leaves the status at 20.
        assertEquals(20, status("o2"));
        tap(refund, R.id.rbRefund102);
        // 1300 is above the paid 1200.00, so the amount field gets an error.
        StandIn.type(refund, R.id.etRefundAmount, "1300");
        tap(refund, R.id.btnCommit);
        assertEquals("退款金额不能大于支付金额", ((EditText) refund.findViewById(R.id.etRefundAmount)).getError().toString());
        // 1000.5 is within 1200, and it is stored exactly as typed.
        StandIn.type(refund, R.id.etRefundAmount, "1000.5");
        StandIn.type(refund, R.id.etReason, "不想要了");
        tap(refund, R.id.btnCommit);
        // The success toast and the finishing screen together show that the reply was handled.
        standIn.waitUntil(() -> "申请成功".equals(StandIn.toast()) && refund.isFinishing());
        // The status has moved from 20 to 100, and the first log entry holds type 102, reasonType
        // 2, the amount and the note.
        assertEquals(100, status("o2"));
        JsonObject asked = logs("o2").get(0);
        assertEquals(102, asked.get("type").getAsInt());
        assertEquals(2, asked.get("reasonType").getAsInt());
        assertEquals(1000.5, asked.get("refundAmount").getAsDouble(), 0);
        assertEquals("不想要了", asked.get("reason").getAsString());
        // The detail refreshes by itself and hides its refund button, and this wait relies on that
        // refresh.
        standIn.waitUntil(() -> paid.findViewById(R.id.tvRefund).getVisibility() == View.GONE);

        // The seller has refused o6, and the new form shows the refusal reason once it has loaded.
        OrderDetailActivity refused = detail(standIn, "o6");
        tap(refused, R.id.tvAgainRefund);
        RefundActivity again = follow(standIn, refused, RefundActivity.class);
        standIn.waitUntil(() -> again.findViewById(R.id.llReason).getVisibility() == View.VISIBLE);
        assertEquals("实物与图片一致，不同意退款", text(again, R.id.tvReason));
        choose(standIn, again, R.id.llReasonType, RefundReasonActivity.class, 3);
        tap(again, R.id.btnCommit);
        standIn.waitUntil(() -> again.isFinishing());
        assertEquals(100, status("o6"));
        // The new request is the third log entry (index 2), with type 101. Its amount of 880 came
        // with no amount typed.
        assertEquals(101, logs("o6").get(2).get("type").getAsInt());
        assertEquals(880, logs("o6").get(2).get("refundAmount").getAsDouble(), 0);
        standIn.waitUntil(() -> refused.findViewById(R.id.tvAgainRefund).getVisibility() == View.GONE);
    }

    /** After the seller agreed to a return, the goods go back with a chosen courier and a tracking number. */
    @Test
    public void returnedGoodsAreSentBackWithACourierAndNumber() {
        OrderDetailActivity agreed = detail(standIn, "o5");
        tap(agreed, R.id.tvRefundShip);
        SendShipActivity send = follow(standIn, agreed, SendShipActivity.class);
        // The courier is checked before the number.
        tap(send, R.id.btnSure);
        assertEquals("请选择快递公司", StandIn.toast());
        choose(standIn, send, R.id.llExpress, SelectExpressActivity.class, 1);
        assertEquals("中通快递", text(send, R.id.tvExpress));
        tap(send, R.id.btnSure);
        // With a courier chosen, the empty number now puts an error on its field.
        assertEquals("快递单号", ((EditText) send.findViewById(R.id.etExpressNumber)).getError().toString());
        StandIn.type(send, R.id.etExpressNumber, "ZT3001");
        tap(send, R.id.btnSure);
        standIn.waitUntil(() -> send.isFinishing());
        assertEquals("填下发货单成功", StandIn.toast());
        // The order status moves to 161.
        assertEquals(161, status("o5"));

        // The refreshed detail now tracks the parcel going back.
        standIn.waitUntil(() -> agreed.findViewById(R.id.tvRefundShip).getVisibility() == View.GONE);
        // The tracking line is built from the chosen courier and the typed number ZT3001.
        assertEquals("买家已发货，中通快递已揽收，运单号ZT3001", text(agreed, R.id.tvAcceptStation));
        tap(agreed, R.id.tvShip);
        ShipActivity ship = follow(standIn, agreed, ShipActivity.class);
        RecyclerView traces = ship.findViewById(R.id.rvContent);
        // There is a single trace, the buyer's shipment.
        standIn.waitUntil(() -> traces.getChildCount() == 1);
        assertEquals("买家已发货，中通快递已揽收，运单号ZT3001", shown(traces.getChildAt(0), R.id.tvAcceptStation));
    }

    /** A complaint about a refused refund; the list and the detail behind it then show the new status. */
    @Test
    @Config(qualifiers = "h6000dp")
    public void aComplaintShowsInTheListAndTheDetail() {
        // The h6000dp qualifier gives a tall screen, so row(orders, 1) finds a laid-out view
        // holder. row reads findViewHolderForAdapterPosition, which needs one.
        OrderDetailActivity refused = detail(standIn, "o6");
        // OrderActivity is built without an intent, and tab 4 then narrows the list to o5 and o6.
        OrderActivity orders = AfterSalesScreens.build(OrderActivity.class, null);
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(4).select();
        standIn.waitUntil(() -> ids(orders).equals("o5,o6"));

        tap(refused, R.id.tvArbitration);
        ArbitrationActivity complaint = follow(standIn, refused, ArbitrationActivity.class);
        tap(complaint, R.id.btnConfirm);
        // An empty reason puts an error on the field.
        assertEquals("原因", ((EditText) complaint.findViewById(R.id.etReason)).getError().toString());
        StandIn.type(complaint, R.id.etReason, "实物有明显划痕，与图片不符");
        tap(complaint, R.id.btnConfirm);
        standIn.waitUntil(() -> complaint.isFinishing());
        assertEquals("提交成功", StandIn.toast());
        // The status becomes 181, and the reason is stored in the third log entry.
        assertEquals(181, status("o6"));
        assertEquals("实物有明显划痕，与图片不符", logs("o6").get(2).get("reason").getAsString());

        // After the complaint, the detail hides both the complaint button and the ask-again
        // button.
        standIn.waitUntil(() -> refused.findViewById(R.id.tvArbitration).getVisibility() == View.GONE);
        assertEquals(View.GONE, refused.findViewById(R.id.tvAgainRefund).getVisibility());
        // The list refreshes too: row 1, which is o6, shows the new status text and loses its
        // complaint button.
        standIn.waitUntil(() -> shown(row(orders, 1), R.id.tvStatusDisplay).equals("买家申请仲裁"));
        assertTrue(row(orders, 1).findViewById(R.id.tvArbitration).getVisibility() == View.GONE);
        // tvRefundIndex still reads 2, matching the two orders listed.
        assertEquals("2", text(orders, R.id.tvRefundIndex));
    }
}
