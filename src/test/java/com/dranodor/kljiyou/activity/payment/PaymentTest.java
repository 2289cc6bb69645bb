/*
 * Drives the buy-now checkout through PaymentActivity against the StandIn rule's in-process
 * server, and checks both what the screens show and what the server's store holds afterwards. Each
 * test starts from pay(), which logs u1 in, opens the order confirmation for one product and
 * follows its pay button to the payment screen. The tests then act on that screen with click() and
 * password(), and order() reads the single order back. The app and the assertions share the same
 * store, so clearing the seeded orders first is what lets order() take the first match.
 */
package com.dranodor.kljiyou.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.mine.ChargeActivity;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Without the seed's orders of u1 (the order screens'), so the store holds only what this test orders. */
    @Before
    public void withoutSeedOrders() {
        standIn.server.store.all("orders").clear();
    }

    /** u1 buys now and confirms; the payment screen it opens, once the amount and the balance show. */
    private PaymentActivity pay(String productId, int quantity) {
        standIn.login("u1");
        // An empty host activity only gives goProduct a context to start from; the intent it
        // starts is read back with StandIn.started.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The store's product JSON goes out through the server's Gson and back in through the
        // app's GsonUtils, so the Product passed on has the shape the app would parse from a
        // response.
        JsonObject product = standIn.server.store.product(standIn.server.store.get("products", productId), null);
        ConfirmOrderActivity.goProduct(page, GsonUtils.get().fromJson(StandInServer.GSON.toJson(product), Product.class), quantity);
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, StandIn.started(page)).setup().get();
        // Waiting for the default address means the confirmation has loaded; settle() then lets
        // the remaining work finish before the pay tap.
        standIn.waitUntil(() -> StandIn.text(confirm, R.id.tvAddress).startsWith("北京市"));
        standIn.settle();
        click(confirm, R.id.btnPay);
        Intent intent = standIn.waitStarted(confirm);
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // Both conditions are needed because the amount and the balance arrive separately, and the
        // tests read tvDeposit as soon as this returns.
        standIn.waitUntil(() -> payment.tvDeposit.getText().length() > 0 && StandIn.text(payment, R.id.tvBalance).equals("￥500.00"));
        return payment;
    }

    private static void click(Activity activity, int id) {
        StandIn.click(activity, id);
        // Idling the main looper runs what the click posted, so the next assertion sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject order() {
        // Takes the first of u1's orders; this is valid only because the seed's orders are cleared
        // and each test places one order.
        return standIn.server.store.where("orders", "userId", "u1").get(0);
    }

    private static void password(String password) {
        // Expects the latest dialog to be the pay-password prompt with an etPassword field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Balance: a wrong pay password is refused; the right one moves the money, and the order list opens. */
    @Test
    public void balancePaysWithThePayPasswordAndLeadsToTheOrderList() {
        PaymentActivity payment = pay("p4", 2);
        // Two of p4 come to ￥91.00, the amount the balance later loses.
        assertEquals("￥91.00", payment.tvDeposit.getText().toString());
        click(payment, R.id.llBalance);
        click(payment, R.id.tvGoPay);
        password("654321");
        standIn.waitUntil(() -> "支付密码错误".equals(StandIn.toast()));
        // After the refused password the order stays at status 1 and the balance at 500, so
        // nothing was charged.
        assertEquals(1, order().get("status").getAsInt());
        assertEquals(500, standIn.server.store.get("users", "u1").get("balance").getAsDouble(), 0);

        click(payment, R.id.tvGoPay);
        password("123456");
        // Success shows as the screen started next: HomeActivity on its order tab.
        Intent home = standIn.waitStarted(payment);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.TAG_ORDER, home.getIntExtra("tag", 0));
        assertEquals("支付成功", StandIn.toast());
        assertEquals(20, order().get("status").getAsInt());
        // 500 − 91 = 409, and the one transaction records the 91.
        assertEquals(409, standIn.server.store.get("users", "u1").get("balance").getAsDouble(), 0);
        assertEquals(91, standIn.server.store.where("transactions", "userId", "u1").get(0).get("amount").getAsDouble(), 0);
    }

    /** A short balance offers the top-up; Alipay and WeChat (billing, not served here) leave the order unpaid and say so; back with a topped-up balance, the balance pays. */
    @Test
    public void shortBalanceOffersTopUpAndBillingLeavesTheOrderUnpaid() {
        PaymentActivity payment = pay("p2", 1);
        click(payment, R.id.llBalance);
        click(payment, R.id.tvGoPay);
        // The top-up screen is asserted right after the click with no wait, while the toast is
        // only checked after settle().
        assertEquals(ChargeActivity.class.getName(), StandIn.started(payment).getComponent().getClassName());
        standIn.settle();
        assertEquals("账户余额不足，请充值", StandIn.toast());

        click(payment, R.id.llAlipay);
        click(payment, R.id.tvGoPay);
        standIn.waitUntil(() -> "支付未完成".equals(StandIn.toast()));
        click(payment, R.id.llWechat);
        click(payment, R.id.tvGoPay);
        standIn.waitUntil(() -> "未能打开微信支付，支付未完成".equals(StandIn.toast()));
        assertEquals(1, order().get("status").getAsInt());
        assertEquals(500, standIn.server.store.get("users", "u1").get("balance").getAsDouble(), 0);
        // Neither billing channel changed the status or the balance, and nothing is reported as
        // started from the payment screen.
        assertEquals(null, StandIn.started(payment));

        // The balance is raised in the store directly; resuming the screen makes it read the
        // balance again, which the wait on ￥5000.00 confirms.
        standIn.server.store.get("users", "u1").addProperty("balance", 5000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(payment);
        standIn.waitUntil(() -> StandIn.text(payment, R.id.tvBalance).equals("￥5000.00"));
        click(payment, R.id.llBalance);
        click(payment, R.id.tvGoPay);
        password("123456");
        standIn.waitUntil(() -> "支付成功".equals(StandIn.toast()));
    }
}
