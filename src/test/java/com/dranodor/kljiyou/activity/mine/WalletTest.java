/*
 * Checks the wallet screens against the store: bank cards listed, deleted and added, the balance
 * and transactions, top-up, withdrawal with its local and server checks, points and coupons.
 * fromMine reaches a screen through the Mine tab once the profile has loaded. row scrolls a list
 * position into view and waits until it is bound before a test reads its text. record adds dated
 * rows for u1 so paging can be checked. Several tests pause and resume a controller to make a
 * screen reload.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.toast;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Logs the user in, opens the Mine tab and, once the profile shows, taps the row; the screen it opens. */
    private <T extends Activity> ActivityController<T> fromMine(String userId, int row, Class<T> screen) {
        standIn.login(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbMine).performClick();
        // Waiting for the nickname makes sure the profile request has finished before the row is
        // tapped.
        String name = standIn.server.store.get("users", userId).get("nickName").getAsString();
        standIn.waitUntil(() -> text(home, R.id.tvName).equals(name));
        tap(home, row);
        Intent intent = StandIn.started(home);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The controller is returned so callers can pause and resume the screen.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** A list row (adapter position), scrolled into place. */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A holder exists only after layout, so the lookup is retried until it is bound.
        standIn.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error or hint into the text null, so comparisons fail
        // plainly instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private static String hint(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getHint());
    }

    /** The withdrawal screen as the assets screen opens it with this balance, once the default card shows. */
    private WithdrawActivity withdrawScreen(String balance, String card) {
        // A bare Activity is enough to start the withdrawal screen with the balance, as goActivity
        // packs it.
        Activity assets = Robolectric.buildActivity(Activity.class).setup().get();
        WithdrawActivity.goActivity(assets, new BigDecimal(balance));
        // The intent the bare activity started carries the balance into the real screen.
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, StandIn.started(assets)).setup().get();
        standIn.waitUntil(() -> text(withdraw, R.id.tvCardName).equals(card));
        return withdraw;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Presses a button of the latest dialog, which must be an AppCompat AlertDialog.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The picker column in a dialog's views. */
    private static NumberPicker find(View view) {
        // Searches depth-first and returns the first picker found, or null when there is none
        // inside.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject user(String id) {
        return standIn.server.store.get("users", id);
    }

    private void record(String collection, String title, String field, int value, long createdAt) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", "u1");
        row.addProperty("title", title);
        row.addProperty(field, value);
        row.addProperty("status", 5);
        row.addProperty("inOrOut", 1);
        // Every row gets status 5 and inOrOut 1; createdAt is set after insert so each row has its
        // own time.
        standIn.server.store.insert(collection, row).addProperty("createdAt", createdAt);
    }

    /** The card list of u2 from the account overview: default first; deleting asks first, and cancelling keeps it. */
    @Test
    public void bankCardsAreListedAndDeletedAfterConfirming() {
        PaymentAccountActivity cards = Mine.open(standIn, Mine.overview(standIn, "u2"), R.id.llPaymentAccount,
                PaymentAccountActivity.class);
        RecyclerView list = list(cards, R.id.rvBank);
        // u2 has two cards in the store, and the list loads them asynchronously.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Position 0 holds the default card.
        assertEquals("中国工商银行", rowText(list, 0, R.id.tvCardName));
        assertEquals("尾号7890", rowText(list, 0, R.id.tvCardNum));
        assertEquals("招商银行", rowText(list, 1, R.id.tvCardName));
        row(list, 1).performClick(); // not picking: nothing is returned
        assertFalse(cards.isFinishing());

        row(list, 1).findViewById(R.id.ivDelete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Settling lets anything the cancel triggered finish before the store is counted.
        standIn.settle();
        assertEquals(2, standIn.server.store.where("bankCards", "userId", "u2").size());
        row(list, 1).findViewById(R.id.ivDelete).performClick();
        // Confirming deletes bc2 on the server and removes its row.
        answer(DialogInterface.BUTTON_POSITIVE);
        standIn.waitUntil(() -> "删除成功".equals(toast()));
        assertEquals(1, list.getAdapter().getItemCount());
        // bc2 was the card at position 1; the remaining row is the default card.
        assertNull(standIn.server.store.find("bankCards", "bc2"));
        assertEquals("尾号7890", rowText(list, 0, R.id.tvCardNum));
    }

    /** Adding a card: each missing field says so; the bank from the server's list; the card phone's code; default. */
    @Test
    public void bankCardIsAddedWithTheCardPhonesCodeAndBecomesDefault() {
        AccountManagerActivity overview = Mine.overview(standIn, "u2");
        Mine.click(overview, R.id.llPaymentAccount);
        ActivityController<PaymentAccountActivity> list = Robolectric.buildActivity(PaymentAccountActivity.class,
                standIn.waitStarted(overview)).setup();
        PaymentAccountActivity cards = list.get();
        AddBankActivity add = Mine.open(standIn, cards, R.id.tvAdd, AddBankActivity.class);
        standIn.settle();
        tap(add, R.id.btnCommit);
        standIn.settle();
        // A commit with no bank chosen is refused on the bank first.
        assertEquals("请选择开户银行", toast());

        tap(add, R.id.llBankName);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker banks = find(picker.getWindow().getDecorView());
        assertArrayEquals(new String[]{"中国工商银行", "中国建设银行", "招商银行"}, banks.getDisplayedValues());
        // Value 1 picks the second name.
        banks.setValue(1);
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        standIn.waitUntil(() -> text(add, R.id.tvBankName).equals("中国建设银行"));
        int[] fields = {R.id.etCardNum, R.id.etCardName, R.id.etCardMobile, R.id.etVerify};
        // The code 1 only passes the local check; the real code is typed later.
        String[] values = {"6222021234567890", "李大海", "13900000009", "1"};
        // Each commit flags the first empty field in this order, with its hint as the error, and
        // the loop then fills it.
        for (int i = 0; i < fields.length; i++) {
            tap(add, R.id.btnCommit);
            assertEquals(hint(add, fields[i]), error(add, fields[i]));
            type(add, fields[i], values[i]);
        }
        tap(add, R.id.tvGetVerify);
        // Type 200 is the code sent to the card's phone, 13900000009.
        String code = Mine.code(standIn, "13900000009", 200);
        tap(add, R.id.btnCommit);
        // The code is still wrong, yet the card number is refused first, so the duplicate check
        // comes before the code check.
        standIn.waitUntil(() -> "该银行卡已添加".equals(toast()));
        type(add, R.id.etCardNum, "6217001234500001");
        tap(add, R.id.btnCommit);
        standIn.waitUntil(() -> "验证码错误".equals(toast()));
        type(add, R.id.etVerify, code);
        // Ticking default makes the new card take the default flag from bc1.
        add.findViewById(R.id.cbDefault).performClick();
        tap(add, R.id.btnCommit);
        standIn.waitUntil(() -> "添加银行卡成功".equals(toast()));
        assertTrue(add.isFinishing());

        List<JsonObject> saved = standIn.server.store.where("bankCards", "cardNum", "6217001234500001");
        // The bank picked in the dialog is saved with the card.
        assertEquals("中国建设银行", saved.get(0).get("bankName").getAsString());
        assertEquals(1, saved.get(0).get("isDefault").getAsInt());
        assertEquals(0, standIn.server.store.get("bankCards", "bc1").get("isDefault").getAsInt());
        // Resuming the list reloads it with the new card.
        list.pause().resume(); // back on the list
        RecyclerView rows = list(cards, R.id.rvBank);
        standIn.waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        // The new default now leads the list.
        assertEquals("尾号0001", rowText(rows, 0, R.id.tvCardNum));
    }

    /** My assets from the Mine tab: the balance, then the transactions newest first, 20 a page. */
    @Test
    public void balanceAndTransactionsArePaged() {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 22; i++) {
            // Amounts run from 1 to 22, and transaction i is (30 − i) minutes old. So the one
            // titled with 22 is newest, at 8 minutes, and the one titled with 1 is oldest, at 29
            // minutes.
            record("transactions", "交易" + i, "amount", i, now - (30 - i) * 60000L);
        }
        JsonObject out = standIn.server.store.where("transactions", "title", "交易22").get(0);
        out.addProperty("inOrOut", 0);
        // The newest transaction becomes an outgoing one that failed (status 2).
        out.addProperty("status", 2);
        BalanceActivity balance = fromMine("u1", R.id.rlMyAssets, BalanceActivity.class).get();
        RecyclerView list = list(balance, R.id.rvContent);
        // 21 items: the first page of 20 transactions plus the row at position 0, since
        // transactions start at position 1.
        standIn.waitUntil(() -> text(balance, R.id.tvBalance).equals("￥500.00") && list.getAdapter().getItemCount() == 21);
        assertEquals("交易22", rowText(list, 1, R.id.tvType));
        assertTrue(rowText(list, 1, R.id.tvCreate).endsWith(" 交易失败"));
        // Outgoing amounts show a minus sign and incoming ones a plus, both with two decimals.
        assertEquals("-￥22.00", rowText(list, 1, R.id.tvAmount));
        assertEquals("+￥21.00", rowText(list, 2, R.id.tvAmount));
        list.scrollToPosition(20);
        // Scrolling to the end loads the second page, which adds the last two transactions.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 23);
        // The oldest transaction comes last, at position 22.
        assertEquals("交易1", rowText(list, 22, R.id.tvType));
        assertTrue(rowText(list, 22, R.id.tvCreate).endsWith(" 交易成功"));
    }

    /** Top-up: an amount is needed and checked; Alipay and WeChat (not served here) leave it unpaid and the balance as it was. */
    @Test
    public void topUpByAlipayOrWechatLeavesTheBalanceAsItWas() {
        standIn.login("u1");
        ActivityController<BalanceActivity> assets = Robolectric.buildActivity(BalanceActivity.class).setup();
        BalanceActivity balance = assets.get();
        standIn.waitUntil(() -> text(balance, R.id.tvBalance).equals("￥500.00"));
        Mine.click(balance, R.id.tvCharge);
        Intent intent = StandIn.started(balance);
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        tap(charge, R.id.btnConfirm);
        // With an empty amount, the field shows an error.
        assertEquals("金额", error(charge, R.id.etCharge));
        type(charge, R.id.etCharge, "0");
        tap(charge, R.id.btnConfirm);
        standIn.waitUntil(() -> "请输入正确的金额".equals(toast()));
        // Zero is refused, and no recharge payment is created.
        assertTrue(standIn.server.store.where("payments", "type", "recharge").isEmpty());

        type(charge, R.id.etCharge, "50");
        // The total follows the typed amount, with two decimals.
        assertEquals("￥50.00", text(charge, R.id.tvTotal));
        tap(charge, R.id.btnConfirm);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Alipay is the initial channel: the payment record appears and the loading dialog closes
        // without the screen finishing.
        standIn.waitUntil(() -> standIn.server.store.where("payments", "channelType", "ALI").size() == 1 && !loading.isShowing());
        standIn.settle();
        assertFalse(charge.isFinishing());
        tap(charge, R.id.llWechat);
        tap(charge, R.id.btnConfirm);
        // WeChat cannot be opened here, so the attempt ends in a toast and the form stays open.
        standIn.waitUntil(() -> "未能打开微信支付，支付未完成".equals(toast()));
        assertFalse(charge.isFinishing());

        List<JsonObject> payments = standIn.server.store.where("payments", "type", "recharge");
        assertEquals(2, payments.size());
        for (JsonObject payment : payments) {
            assertEquals(50, payment.get("amount").getAsDouble(), 0);
            // Both attempts stay at status 0, unpaid, with amount 50.
            assertEquals(0, payment.get("status").getAsInt());
        }
        assertEquals(500, user("u1").get("balance").getAsDouble(), 0);
        // Neither attempt writes a transaction or changes the balance of 500.
        assertTrue(standIn.server.store.where("transactions", "userId", "u1").isEmpty());
        assets.pause().resume();
        standIn.settle();
        // A reload still shows the unchanged balance.
        assertEquals("￥500.00", text(balance, R.id.tvBalance));
    }

    /** Withdrawal: the default card, or one picked from the cards; 100 up to the balance; the receipt; the balance falls. */
    @Test
    public void withdrawalToAPickedCardLowersTheBalance() {
        standIn.login("u2");
        ActivityController<BalanceActivity> assets = Robolectric.buildActivity(BalanceActivity.class).setup();
        BalanceActivity balance = assets.get();
        standIn.waitUntil(() -> text(balance, R.id.tvBalance).equals("￥2000.00"));
        Mine.click(balance, R.id.tvWithdraw);
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, StandIn.started(balance)).setup().get();
        standIn.waitUntil(() -> text(withdraw, R.id.tvCardName).equals("中国工商银行"));
        // The hint's maximum is the balance of 2000.00, which is below the 30000 cap.
        assertEquals("本次最多提现2000.00元", hint(withdraw, R.id.etCharge));

        tap(withdraw, R.id.llSelectBank);
        Intent pick = StandIn.started(withdraw);
        // isClick puts the card list into picking mode, where a tap returns the chosen card.
        assertTrue(pick.getBooleanExtra("isClick", false));
        PaymentAccountActivity cards = Robolectric.buildActivity(PaymentAccountActivity.class, pick).setup().get();
        RecyclerView list = list(cards, R.id.rvBank);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick();
        assertTrue(cards.isFinishing());
        // The picked card's result is handed back to the withdrawal screen by hand.
        shadowOf(withdraw).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("招商银行", text(withdraw, R.id.tvCardName));
        assertEquals("尾号4321", text(withdraw, R.id.tvCardNum));

        type(withdraw, R.id.etCharge, "99.99");
        tap(withdraw, R.id.btnSure);
        // 99.99 is below the minimum of 100 and is refused on the screen.
        assertEquals("说明：单次提现金额最低100元，最高不超过3万元", toastNow());
        type(withdraw, R.id.etCharge, "2000.01");
        tap(withdraw, R.id.btnSure);
        // 2000.01 exceeds the balance by one cent.
        assertEquals("本次最多提现2000.00元", toastNow());
        type(withdraw, R.id.etCharge, "300.5");
        tap(withdraw, R.id.btnSure);
        Intent receipt = standIn.waitStarted(withdraw);
        // A valid amount starts the receipt and closes the form.
        assertTrue(withdraw.isFinishing());
        WithdrawSuccessActivity done = Robolectric.buildActivity(WithdrawSuccessActivity.class, receipt).setup().get();
        assertEquals("-￥300.50", text(done, R.id.tvAmount));
        // No fee is charged on this withdrawal.
        assertEquals("￥0.00", text(done, R.id.tvTransactionFee));
        assertEquals("招商银行 6225****4321", text(done, R.id.tvAccount));
        assertEquals("李大海", text(done, R.id.tvAccountName));

        // 2000 − 300.5 = 1699.5 on the server.
        assertEquals(1699.5, user("u2").get("balance").getAsDouble(), 0);
        assets.pause().resume();
        RecyclerView transactions = list(balance, R.id.rvContent);
        // Two items: the row at position 0 and the one withdrawal.
        standIn.waitUntil(() -> text(balance, R.id.tvBalance).equals("￥1699.50") && transactions.getAdapter().getItemCount() == 2);
        assertEquals("提现", rowText(transactions, 1, R.id.tvType));
        // A new withdrawal is listed as still being processed.
        assertTrue(rowText(transactions, 1, R.id.tvCreate).endsWith(" 处理中"));
        assertEquals("-￥300.50", rowText(transactions, 1, R.id.tvAmount));
    }

    /** The server checks a withdrawal again: the balance now, the card still saved, and the 30000 cap. */
    @Test
    public void withdrawalIsCheckedAgainstTheBalanceAndCardsOnTheServer() {
        standIn.login("u2");
        user("u2").addProperty("balance", 40000);
        WithdrawActivity withdraw = withdrawScreen("40000", "中国工商银行");
        // With 40000 available, the hint shows the 30000 cap instead of the balance.
        assertEquals("本次最多提现30000元", hint(withdraw, R.id.etCharge));
        type(withdraw, R.id.etCharge, "30000.01");
        tap(withdraw, R.id.btnSure);
        // One cent over the cap is refused on the screen.
        assertEquals("说明：单次提现金额最低100元，最高不超过3万元", toastNow());

        user("u2").addProperty("balance", 150); // spent elsewhere meanwhile
        type(withdraw, R.id.etCharge, "200");
        tap(withdraw, R.id.btnSure);
        // The screen still believes the balance is 40000, so only the server's balance check
        // refuses 200.
        standIn.waitUntil(() -> "账户余额不足".equals(toast()));
        user("u2").addProperty("balance", 40000);
        // Removing the default card on the server makes the next attempt fail there.
        standIn.server.store.all("bankCards").remove(standIn.server.store.get("bankCards", "bc1"));
        tap(withdraw, R.id.btnSure);
        standIn.waitUntil(() -> "请选择银行卡".equals(toast()));
        assertTrue(standIn.server.store.all("withdraws").isEmpty());
        // After all three refusals, no withdrawal is recorded and the form stays open.
        assertFalse(withdraw.isFinishing());

        standIn.server.store.get("bankCards", "bc2").addProperty("isDefault", 1);
        // A new screen picks up bc2 as the default card.
        WithdrawActivity again = withdrawScreen("40000", "招商银行");
        type(again, R.id.etCharge, "30000");
        tap(again, R.id.btnSure);
        standIn.waitStarted(again);
        // Exactly 30000 is allowed: 40000 − 30000 = 10000.
        assertEquals(10000, user("u2").get("balance").getAsDouble(), 0);
    }

    /** My points from the Mine tab: the total, and the history newest first, 20 a page. */
    @Test
    public void pointsShowTheTotalAndTheHistoryPaged() {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 20; i++) {
            // Twenty point records for u1, with amounts 1 to 20; the last one in the loop is the
            // newest.
            record("points", "签到" + i, "point", i, now - (30 - i) * 60000L);
        }
        MyPointActivity points = fromMine("u1", R.id.llMyPoint, MyPointActivity.class).get();
        RecyclerView list = list(points, R.id.rvContent);
        // The first page of 20 rows plus the row at position 0.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("120", text(points, R.id.tvPoint));
        assertEquals("签到20", rowText(list, 1, R.id.tvTitle));
        assertEquals("+20", rowText(list, 1, R.id.tvPoint));
        list.scrollToPosition(20);
        // The second page adds two older records already in the store.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals("积分抵扣", rowText(list, 21, R.id.tvTitle));
        assertEquals("-30", rowText(list, 21, R.id.tvPoint));
        assertEquals("+150", rowText(list, 22, R.id.tvPoint));
    }

    /** My coupons from the Mine tab, 20 a page; a shop coupon opens its shop, a platform coupon has none to open. */
    @Test
    public void myCouponsArePagedAndAShopCouponOpensItsShop() {
        for (int i = 0; i < 19; i++) {
            JsonObject claim = new JsonObject();
            claim.addProperty("userId", "u1");
            claim.addProperty("couponCodeId", "c1");
            claim.addProperty("status", 0);
            // Nineteen unused claims of coupon c1 for u1.
            standIn.server.store.insert("userCouponCodes", claim);
        }
        standIn.server.store.get("userCouponCodes", "uc2").addProperty("status", 1); // used
        MyCouponActivity coupons = fromMine("u1", R.id.llMyCoupon, MyCouponActivity.class).get();
        RecyclerView list = list(coupons, R.id.rvContent);
        // A first page of 20 rows.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("满100元减20元", rowText(list, 0, R.id.tvTop));
        assertEquals("店铺券：老李钱币", rowText(list, 0, R.id.tvCenter));
        // In this list, the tvDelete and tvGet views stay hidden.
        assertFalse(row(list, 0).findViewById(R.id.tvDelete).isShown() || row(list, 0).findViewById(R.id.tvGet).isShown());
        assertEquals("10元服务费券", rowText(list, 1, R.id.tvTop));
        list.scrollToPosition(19);
        // Scrolling to the end loads one more coupon.
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 21);

        row(list, 1).performClick();
        // The platform coupon at position 1 starts nothing.
        assertNull(StandIn.started(coupons));
        row(list, 0).performClick();
        Intent shop = StandIn.started(coupons);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        // The shop coupon opens its shop, s1.
        assertEquals("s1", shop.getStringExtra("shopId"));
    }

    /** The toast a tap just showed (posted on the main thread). */
    private String toastNow() {
        // The toast is posted to the main looper; settling runs it so that toast() can see it.
        standIn.settle();
        return toast();
    }
}
