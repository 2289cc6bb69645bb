package com.dranodor.kljiyou.activity.product;

import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.build;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranodor.base.domain.Product;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.AfterSalesScreens;
import com.dranodor.kljiyou.activity.mine.ChargeActivity;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.activity.product.other.BidActivity;
import com.dranodor.kljiyou.activity.product.other.MyPriceActivity;
import com.dranodor.kljiyou.activity.start.WebActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** A lot's page (ProductCompeteActivity) and what it leads to: live bids, bids, deposits, proxy bids, history, chat. */
@RunWith(RobolectricTestRunner.class)
public class ProductCompeteTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void logIn() {
        standIn.login("u1");
    }

    /** Closes the screens, so their live connections and subscriptions end with the test. */
    @After
    public void close() {
        AfterSalesScreens.close(standIn);
    }

    /** A lot's page, started as ProductCompeteActivity.goActivity does, once the lot has arrived. */
    private ProductCompeteActivity lot(String id) {
        ProductCompeteActivity page = build(ProductCompeteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductCompeteActivity.class).putExtra("productId", id));
        // The name stays empty until the lot arrives, so a non-empty name marks the page as
        // loaded.
        standIn.waitUntil(() -> !StandIn.text(page, R.id.tvName).isEmpty());
        return page;
    }

    /** A lot's page open for bidding, with its live connection made. */
    private ProductCompeteActivity bidding(String id) {
        ProductCompeteActivity page = lot(id);
        // The tests that change the price from elsewhere need this count above zero before they
        // act.
        standIn.waitUntil(() -> standIn.server.push.watching(id) > 0);
        return page;
    }

    /** Another buyer bids through the server, as their own app would. */
    private int bidAs(String userId, String lotId, int price) throws IOException {
        String token;
        // The other buyer's token is issued while this thread holds the store's lock, so it does
        // not touch the store at the same time as other code that locks it.
        synchronized (standIn.server.store) {
            token = standIn.server.store.login(standIn.server.store.get("users", userId));
        }
        // The URL joins host() with BASE minus its first character, then bid/ and the lot id.
        HttpURLConnection http = (HttpURLConnection) new URL(standIn.server.host() + StandInServer.BASE.substring(1)
                + "bid/" + lotId).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", token);
        http.setRequestProperty("Content-Type", "application/json");
        // The body is {"bidPrice":price}; the request goes out when getResponseCode is called.
        http.getOutputStream().write(("{\"bidPrice\":" + price + "}").getBytes(StandardCharsets.UTF_8));
        // Returns the HTTP status without reading the body; the tests expect 200 for an accepted
        // bid.
        return http.getResponseCode();
    }

    private JsonObject top(String lotId) {
        JsonObject top = null;
        for (JsonObject bid : standIn.server.store.where("bids", "productId", lotId)) {
            // Keeps the higher bid, and on a tie the one met first; it returns null when the lot
            // has no bids, as for p5.
            top = top == null || bid.get("bidPrice").getAsInt() > top.get("bidPrice").getAsInt() ? bid : top;
        }
        return top;
    }

    /** The dialog on show once it has the view (a custom dialog) or the message (an alert). */
    private Dialog dialog(int id, String message) {
        // A one-slot array carries the dialog out of the lambda, which can only capture
        // effectively final locals.
        Dialog[] shown = new Dialog[1];
        standIn.waitUntil(() -> {
            shown[0] = ShadowDialog.getLatestDialog();
            TextView view = shown[0] == null ? null : shown[0].findViewById(id);
            // A null message accepts any text, for custom dialogs that are matched only by their
            // view.
            return view != null && (message == null || message.equals(view.getText().toString()));
        });
        return shown[0];
    }

    private void confirm(String message) {
        ((AlertDialog) dialog(android.R.id.message, message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A row's text, once the list has been laid out. */
    private static String rowText(RecyclerView list, int row, int id) {
        // Idles 50 ms so the list is laid out before the child is read; a row that is not attached
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Price, bids so far, the countdown by stage, the rules tab and pages. */
    @Test
    public void lotPageShowsPriceBidsCountdownAndRules() {
        ProductCompeteActivity page = lot("p3");
        assertEquals("LOT 1 第三套人民币纪念钞 【全新】", StandIn.text(page, R.id.tvName));
        // p3 has a current price of 110 over a start of 100, with two bids: the leader first, then
        // the one it outbid.
        assertEquals("110", StandIn.text(page, R.id.tvPrice));
        assertEquals("100", StandIn.text(page, R.id.tvStartPrice));
        assertEquals("2条", StandIn.text(page, R.id.tvCountCompete));
        RecyclerView bids = page.findViewById(R.id.rvCompete);
        assertEquals("店**", rowText(bids, 0, R.id.tvName));
        assertTrue(rowText(bids, 0, R.id.tvTime).startsWith("领先"));
        assertTrue(rowText(bids, 1, R.id.tvTime).startsWith("出局"));
        assertEquals("5分钟", StandIn.text(page, R.id.tvDelayCycle));
        // The seeded end is a little over an hour away, and the delay cycle is 5 minutes.
        assertTrue(StandIn.text(page, R.id.tvTime).startsWith("距结束剩余1小时5"));
        assertTrue(page.findViewById(R.id.btnNowPrice).isShown());

        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        standIn.settle();
        WebView rules = page.findViewById(R.id.mwv);
        // Tab 1 holds the rules, loaded as a web page.
        assertTrue(shadowOf(rules).getLastLoadedUrl().endsWith("/web/faq/tag/bidRule"));
        StandIn.tap(page, R.id.tvService);
        Intent web = StandIn.started(page);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("服务费", web.getStringExtra("title"));
        StandIn.tap(page, R.id.tvAddPrice);
        assertTrue(StandIn.started(page).getStringExtra("url").endsWith("/web/faq/tag/bidIncrease"));

        // p6 has not started, so it shows a start countdown and its deposit and has no bid button.
        ProductCompeteActivity preview = lot("p6");
        assertTrue(StandIn.text(preview, R.id.tvTime).startsWith("距开始剩余"));
        assertEquals("（保证金：200元）", StandIn.text(preview, R.id.tvProductDeposit));
        assertFalse(preview.findViewById(R.id.btnNowPrice).isShown());

        ProductCompeteActivity ended = lot("p7");
        assertEquals("已结束", StandIn.text(ended, R.id.tvBottom));
        assertFalse(ended.findViewById(R.id.countDownWidget).isShown());
    }

    /**
     * Bids placed by this app and by another buyer reach the open page, with the end a bid in the last
     * five minutes moves on; another lot's page keeps its own.
     */
    @Test
    public void liveBidsReachTheOpenPage() throws IOException {
        // With the end 30 s away, the page shows 0 min 2x or 3x s, depending on how long loading
        // took.
        standIn.server.store.get("products", "p3").addProperty("endTime", System.currentTimeMillis() + 30000);
        ProductCompeteActivity other = bidding("p5");
        ProductCompeteActivity page = bidding("p3");
        assertTrue(StandIn.text(page, R.id.tvTime).matches("距结束剩余0分[23]\\d秒"));
        StandIn.tap(page, R.id.btnNowPrice);
        // u1's bid of 120, one step above 110, lands inside the last five minutes and pushes the
        // end out to about five minutes, shown as 4 min 5x s.
        standIn.waitUntil(() -> StandIn.text(page, R.id.tvPrice).equals("120"));
        assertEquals("买**", rowText(page.findViewById(R.id.rvCompete), 0, R.id.tvName));
        assertTrue(StandIn.text(page, R.id.tvTime).startsWith("距结束剩余4分5"));

        assertEquals(200, bidAs("u2", "p3", 150));
        standIn.waitUntil(() -> StandIn.text(page, R.id.tvPrice).equals("150"));
        // Two seeded bids plus u1's 120 and u2's 150 make 4, and the suggested next bid becomes
        // 160.
        assertEquals("4条", StandIn.text(page, R.id.tvCountCompete));
        assertEquals("160", StandIn.text(page, R.id.tvNumInput));
        assertEquals("店**", rowText(page.findViewById(R.id.rvCompete), 0, R.id.tvName));
        // p5's page keeps its 800 even though a bid for p3 was pushed.
        assertEquals("800", StandIn.text(other, R.id.tvPrice));

        // Two proxy bids contest in one request: the burst of pushes reaches the page, its last bid too.
        for (String[] agent : new String[][]{{"u1", "2200"}, {"u2", "2150"}}) {
            JsonObject proxy = new JsonObject();
            proxy.addProperty("productId", "p3");
            proxy.addProperty("userId", agent[0]);
            proxy.addProperty("maxPrice", Integer.parseInt(agent[1]));
            standIn.server.store.insert("bidAgents", proxy);
        }
        assertEquals(200, bidAs("u1", "p3", 160));
        // The expected price is read from the store after the contest rather than fixed, so the
        // page must show whatever the last pushed bid was.
        String last = String.valueOf(top("p3").get("bidPrice").getAsInt());
        standIn.waitUntil(() -> StandIn.text(page, R.id.tvPrice).equals(last));
    }

    /** The bid steps up and down from the suggested one, and a bid is placed. */
    @Test
    public void stepTheBidAndPlaceIt() {
        ProductCompeteActivity page = lot("p3");
        // Steps are 10: from 120, two ups reach 140 and one down gives 130.
        assertEquals("120", StandIn.text(page, R.id.tvNumInput));
        StandIn.tap(page, R.id.tvNumUp);
        StandIn.tap(page, R.id.tvNumUp);
        assertEquals("140", StandIn.text(page, R.id.tvNumInput));
        StandIn.tap(page, R.id.tvNumDown);
        assertEquals("130", StandIn.text(page, R.id.tvNumInput));
        StandIn.tap(page, R.id.btnNowPrice);
        standIn.waitUntil(() -> "出价成功".equals(StandIn.toast()));
        assertEquals("u1", top("p3").get("userId").getAsString());
        assertEquals(130, top("p3").get("bidPrice").getAsInt());
        // The accepted bid also becomes the lot's price in the store.
        assertEquals(130, standIn.server.store.get("products", "p3").get("price").getAsInt());
    }

    /** Refusals: not above the current price, no deposit (1600), already leading (1604). */
    @Test
    public void bidsTheServerRefuses() {
        ProductCompeteActivity page = lot("p3");
        // Two downs from 120 reach 110, equal to the current price, which the server refuses.
        StandIn.tap(page, R.id.tvNumDown);
        StandIn.tap(page, R.id.tvNumDown);
        assertEquals("110", StandIn.text(page, R.id.tvNumInput));
        StandIn.tap(page, R.id.btnNowPrice);
        standIn.waitUntil(() -> StandIn.toast() != null && StandIn.toast().startsWith("出价必须高于当前价"));
        assertEquals("u2", top("p3").get("userId").getAsString());

        StandIn.tap(page, R.id.tvNumUp);
        // One up gives 120, which is accepted and puts u1 ahead of u2.
        StandIn.tap(page, R.id.btnNowPrice);
        standIn.waitUntil(() -> "u1".equals(top("p3").get("userId").getAsString()));
        // Bidding again while leading raises the dialog with tvMyPrice instead of placing a bid;
        // the count stays at 3, the two seeded bids and u1's 120.
        StandIn.tap(page, R.id.btnNowPrice);
        Dialog offer = dialog(R.id.tvMyPrice, null);
        assertEquals(3, standIn.server.store.where("bids", "productId", "p3").size());
        offer.findViewById(R.id.tvMyPrice).performClick();
        Intent myPrice = StandIn.started(page);
        assertEquals(MyPriceActivity.class.getName(), myPrice.getComponent().getClassName());
        assertEquals("p3", myPrice.getStringExtra("productId"));

        ProductCompeteActivity noDeposit = lot("p5");
        StandIn.tap(noDeposit, R.id.btnNowPrice);
        // p5 needs a deposit u1 has not paid, so only the question is shown and no bid is stored.
        dialog(android.R.id.message, "出价需要缴纳保证金，是否继续？");
        assertNull(top("p5"));
    }

    /**
     * Registering pays the deposit from the balance; a short balance leads to the payment screen, where WeChat
     * leaves it unpaid and the balance pays it once it is enough.
     */
    @Test
    public void payTheDepositFromBalanceOrThePaymentScreen() {
        ProductCompeteActivity preview = lot("p6");
        StandIn.tap(preview, R.id.llApply);
        // Confirming the registration takes p6's deposit of 200 from the balance of 500, leaving
        // 300.
        confirm("报名需要缴纳保证金，是否继续？");
        standIn.waitUntil(() -> StandIn.text(preview, R.id.tvApply).equals("已报名"));
        assertEquals(300, standIn.server.store.get("users", "u1").get("balance").getAsInt());
        assertEquals(1, standIn.server.store.where("deposits", "productId", "p6").size());

        ProductCompeteActivity page = lot("p5");
        StandIn.tap(page, R.id.btnNowPrice);
        // p5's deposit of 1000 is more than the 300 left, so the payment screen is started and
        // nothing is taken.
        confirm("出价需要缴纳保证金，是否继续？");
        Intent intent = standIn.waitStarted(page);
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(300, standIn.server.store.get("users", "u1").get("balance").getAsInt());

        PaymentActivity payment = build(PaymentActivity.class, intent);
        standIn.waitUntil(() -> StandIn.text(payment, R.id.tvDeposit).equals("￥1000.00")
                && StandIn.text(payment, R.id.tvBalance).equals("￥300.00"));
        assertEquals("缴纳保证金", StandIn.text(payment, R.id.tvCenter));
        StandIn.tap(payment, R.id.llBalance);
        StandIn.tap(payment, R.id.tvGoPay);
        // No wait is needed here: the short-balance toast and the top-up screen follow the tap at
        // once.
        assertEquals("账户余额不足，请充值", StandIn.toast());
        assertEquals(ChargeActivity.class.getName(), StandIn.started(payment).getComponent().getClassName());

        StandIn.tap(payment, R.id.llWechat);
        StandIn.tap(payment, R.id.tvGoPay);
        // The WeChat attempt creates a bidDeposit payment record; channelType appears on it, while
        // its status stays 0 and no deposit is stored.
        JsonObject deposit = standIn.server.store.where("payments", "type", "bidDeposit").get(0);
        standIn.waitUntil(() -> deposit.has("channelType"));
        standIn.settle();
        assertEquals(0, deposit.get("status").getAsInt());
        assertTrue(standIn.server.store.where("deposits", "productId", "p5").isEmpty());
        assertFalse(payment.isFinishing());

        // With enough balance (topped up elsewhere), the payment screen pays it from the balance, and the bid follows.
        standIn.server.store.get("users", "u1").addProperty("balance", 1500);
        PaymentActivity again = build(PaymentActivity.class, intent);
        standIn.waitUntil(() -> StandIn.text(again, R.id.tvDeposit).equals("￥1000.00")
                && StandIn.text(again, R.id.tvBalance).equals("￥1500.00"));
        StandIn.tap(again, R.id.tvGoPay);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.etPassword)).setText("123456");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        standIn.waitUntil(again::isFinishing);
        // 1500 − 1000 = 500.
        assertEquals(500, standIn.server.store.get("users", "u1").get("balance").getAsInt());
        // With the deposit paid, the page raises the bid dialog, and its tvBidPrice places a bid
        // at 800, p5's starting price.
        dialog(R.id.tvBidPrice, null).findViewById(R.id.tvBidPrice).performClick();
        standIn.waitUntil(() -> top("p5") != null);
        assertEquals(800, top("p5").get("bidPrice").getAsInt());
    }

    /** A proxy bid set after 1604 bids for the user when another buyer bids, up to its maximum. */
    @Test
    public void proxyBidUpToTheMaximum() throws IOException {
        ProductCompeteActivity page = bidding("p3");
        StandIn.tap(page, R.id.btnNowPrice);
        // u1 leads at 120, so the next tap brings up the dialog that leads to MyPriceActivity.
        standIn.waitUntil(() -> StandIn.text(page, R.id.tvPrice).equals("120"));
        StandIn.tap(page, R.id.btnNowPrice);
        dialog(R.id.tvMyPrice, null).findViewById(R.id.tvMyPrice).performClick();

        MyPriceActivity myPrice = build(MyPriceActivity.class, StandIn.started(page));
        // The proxy form suggests 140, and one up sets the maximum one step higher.
        assertEquals("140", StandIn.text(myPrice, R.id.tvNumInput));
        StandIn.tap(myPrice, R.id.tvNumUp);
        StandIn.tap(myPrice, R.id.btnSave);
        standIn.waitUntil(myPrice::isFinishing);
        assertEquals("设置成功", StandIn.toast());

        // The proxy answers u2's 130 with 140 for u1, and marks that bid as type 1.
        assertEquals(200, bidAs("u2", "p3", 130));
        JsonObject top = top("p3");
        assertEquals("u1", top.get("userId").getAsString());
        assertEquals(140, top.get("bidPrice").getAsInt());
        assertEquals(1, top.get("type").getAsInt());
        // The proxy does not top u2's 150, so u2 leads.
        assertEquals(200, bidAs("u2", "p3", 150));
        assertEquals("u2", top("p3").get("userId").getAsString());
    }

    /** The whole bid history, 50 a page, the leading bid first. */
    @Test
    public void bidHistoryIsPaged() {
        // Inserts 60 bids from 120 to 710 in tens; prices divisible by 20 go to u2 and the rest to
        // u1, so the top bid of 710 is u1's.
        for (int price = 120; price < 720; price += 10) {
            JsonObject bid = new JsonObject();
            bid.addProperty("productId", "p3");
            bid.addProperty("userId", price % 20 == 0 ? "u2" : "u1");
            bid.addProperty("bidPrice", price);
            standIn.server.store.insert("bids", bid);
        }
        // Together with the two seeded bids that makes 62, and bidCount is set to match.
        standIn.server.store.get("products", "p3").addProperty("bidCount", 62);
        ProductCompeteActivity page = lot("p3");
        StandIn.tap(page, R.id.rlCompeteMore);
        Intent intent = StandIn.started(page);
        // The history screen gets the whole Product as a serializable extra, not just its id.
        assertEquals("p3", ((Product) intent.getSerializableExtra("product")).getId());

        BidActivity history = build(BidActivity.class, intent);
        RecyclerView list = history.findViewById(R.id.rvRecord);
        // The first page holds 50 bids; scrolling to row 49 loads the remaining 12.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() >= 50);
        assertEquals("买**", rowText(list, 0, R.id.tvName));
        assertTrue(rowText(list, 0, R.id.tvTime).startsWith("领先"));
        assertTrue(rowText(list, 1, R.id.tvTime).startsWith("出局"));
        list.scrollToPosition(49);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() >= 62);
    }

    /** The chat with the lot's seller opens with the lot's card. */
    @Test
    public void messageTheSellerAboutTheLot() {
        ProductCompeteActivity page = lot("p3");
        StandIn.tap(page, R.id.tvChat);
        Intent intent = StandIn.started(page);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // p3's seller is u3, and the chat's card repeats the lot's name and current price.
        assertEquals("u3", intent.getStringExtra("userId"));
        assertEquals("官方店铺", intent.getStringExtra("toName"));
        ChatActivity chat = build(ChatActivity.class, intent);
        assertEquals("LOT 1 第三套人民币纪念钞", StandIn.text(chat, R.id.tvName));
        assertEquals("现价: ¥110", StandIn.text(chat, R.id.tvPrice));
    }
}
