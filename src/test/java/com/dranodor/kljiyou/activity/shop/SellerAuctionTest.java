/*
 * Robolectric tests that log in as seller u2 and drive the shop's auction-session list, the
 * session application form, a session's lot page and the coupon list and form. Each test seeds or
 * edits records in the rule's store, then checks the screens' text against those records, and
 * checks the records the screens write back. A screen is reached by letting its static goActivity
 * (or a menu row) fire an intent from a blank or parent Activity, then building the target from
 * that captured intent. Every controller built this way is kept in `open` in launch order and torn
 * down after the rule settles.
 */
package com.dranodor.kljiyou.activity.shop;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.toast;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranodor.base.domain.Auction;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;
import standin.Store;

/** The seller's (u2, shop s1) auction sessions, their lots, and the shop's coupons. */
@RunWith(RobolectricTestRunner.class)
public class SellerAuctionTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to shift session times and to turn a
     * coupon's begin-to-end span into whole days.
     */
    private static final long DAY = 86400000L;
    @Rule
    public StandIn standIn = new StandIn();
    /**
     * Controllers built by start, in launch order; in the coupon test index 0 is ShopActivity and
     * index 1 is the coupon screen.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    private Store store;

    @Before
    public void setUp() {
        store = standIn.server.store;
        // Logging in before each test means every screen loads as seller u2 of shop s1.
        standIn.login("u2");
    }

    @After
    public void close() {
        // Settling first lets pending work finish before the screens are paused, stopped and
        // destroyed in the order they were opened.
        standIn.settle();
        open.forEach(c -> c.pause().stop().destroy());
    }

    /** The screen that go opens from a page, started with the intent it built. */
    private <T extends Activity> T open(Class<T> screen, Consumer<Activity> go) {
        // A plain set-up Activity serves as the launcher so goActivity has a context, and
        // started(page) returns the intent it fired.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        go.accept(page);
        return start(screen, StandIn.started(page));
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks the fired intent names the expected class, so a wrong navigation fails here
        // instead of building the wrong screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** The screen that the entry at this place of the seller's shop menu (from Mine) opens. */
    private <T extends Activity> T fromShop(int entry, Class<T> screen) {
        ShopActivity shop = open(ShopActivity.class, ShopActivity::goActivity);
        // Waits for the shop name so the menu has loaded before its row is clicked; row 1 leads to
        // sessions and row 6 to coupons.
        standIn.waitUntil(() -> !text(shop, R.id.tvShopName).isEmpty());
        row(shop.findViewById(R.id.rvMenu), entry).performClick();
        return start(screen, StandIn.started(shop));
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lets the layout manager lay the row out, since
        // findViewByPosition gives null for rows not laid out; scrolling to a page's last row is
        // also what makes the lists load their next page.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        TextView view = row(list, position).findViewById(id);
        // Gives null for a view that is not shown, so a test can assert that a row's action is
        // hidden.
        return view.isShown() ? view.getText().toString() : null;
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into "null", so comparing it with the hint fails
        // plainly instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private static String hint(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getHint());
    }

    /** Moves session a2 so that it starts in `from` days (negative: ended) and lasts a day. */
    private Auction a2(int from) {
        // Rewrites the seeded a2 record in the store itself, so screens that load afterwards see
        // the new times. For example, from = 2 gives a preview at now + 1.5 days, a start at now +
        // 2 days and an end at now + 3 days, while from = -2 gives a session that ended a day ago.
        // The returned Auction is read from the server's JSON with the app's Gson.
        JsonObject a2 = store.get("auctions", "a2");
        long begin = System.currentTimeMillis() + from * DAY;
        a2.addProperty("previewBeginTime", begin - DAY / 2);
        a2.addProperty("beginTime", begin);
        a2.addProperty("endTime", begin + DAY);
        a2.addProperty("realEndTime", begin + DAY);
        return GsonUtils.get().fromJson(StandInServer.GSON.toJson(a2), Auction.class);
    }

    @Test
    public void sessionsPaged() {
        // The 21 copies plus the seeded session make 22, a first page of 20 and a second of 2.
        // Copy i starts i + 1 days after a2, so a2 is row 0 and 专场20 is last, at row 21.
        for (int i = 0; i < 21; i++) {
            JsonObject copy = store.get("auctions", "a2").deepCopy();
            copy.addProperty("title", "专场" + i);
            copy.addProperty("beginTime", copy.get("beginTime").getAsLong() + (i + 1) * DAY);
            store.insert("auctions", copy);
        }
        AuctionManagerActivity sessions = fromShop(1, AuctionManagerActivity.class);
        RecyclerView list = sessions.findViewById(R.id.rvContent);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("金银币预展", rowText(list, 0, R.id.tvTop));
        assertEquals("预展中", rowText(list, 0, R.id.tvBottom));
        // Row 19 is the last row of the first page; reaching it loads the remaining two.
        row(list, 19);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("专场20", rowText(list, 21, R.id.tvTop));

        // Tapping a session opens its detail with the Auction and the shop id, and tvAdd opens the
        // application form.
        row(list, 0).performClick();
        Intent intent = StandIn.started(sessions);
        assertEquals(ShopAuctionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a2", ((Auction) intent.getSerializableExtra("auction")).getId());
        assertEquals("s1", intent.getStringExtra("shopId"));
        tap(sessions, R.id.tvAdd);
        assertEquals(ApplyAuctionActivity.class.getName(), StandIn.started(sessions).getComponent().getClassName());
    }

    @Test
    public void applyForSession() {
        ApplyAuctionActivity apply = open(ApplyAuctionActivity.class, ApplyAuctionActivity::goActivity);
        // The phone field starts filled with the logged-in user's number.
        assertEquals("13800000002", text(apply, R.id.etPhone));
        // The form checks name, phone and description in that order, stopping at the first bad
        // one. An empty field gets its own hint as its error, and "2380000000" is refused as a
        // phone. The store stays empty until all three pass.
        tap(apply, R.id.tvCommit);
        assertEquals(hint(apply, R.id.etName), error(apply, R.id.etName));
        type(apply, R.id.etName, "李大海");
        type(apply, R.id.etPhone, "2380000000");
        tap(apply, R.id.tvCommit);
        assertEquals("请输入正确的手机号", error(apply, R.id.etPhone));
        type(apply, R.id.etPhone, "13900000009");
        tap(apply, R.id.tvCommit);
        assertEquals(hint(apply, R.id.etDescription), error(apply, R.id.etDescription));
        assertTrue(store.all("auctionRequests").isEmpty());
        type(apply, R.id.etDescription, "金银币专场");
        tap(apply, R.id.tvCommit);
        standIn.waitUntil(apply::isFinishing);
        assertEquals("已提交申请，请耐心等待", toast());
        JsonObject request = store.all("auctionRequests").get(0);
        // Joining the four stored fields lets one assertion check them all.
        assertEquals("s1 李大海 13900000009 金银币专场", request.get("shopId").getAsString() + " "
                + request.get("contactName").getAsString() + " " + request.get("contactPhone").getAsString() + " "
                + request.get("desc").getAsString());
    }

    @Test
    public void sessionLotsAddAndCopy() {
        // Moving a2 two days ahead gives a session still in preparation, which shows the add-lot
        // button. next is a second copy of a2 under a new id, and the copied lot is later moved
        // into it.
        Auction coming = a2(2);
        JsonObject next = store.insert("auctions", store.get("auctions", "a2").deepCopy());
        next.addProperty("title", "下一场");
        ShopAuctionDetailActivity lots = open(ShopAuctionDetailActivity.class,
                p -> ShopAuctionDetailActivity.goActivity(p, coming, "s1"));
        RecyclerView list = lots.findViewById(R.id.rvProduct);
        // the header and an empty view show until the lots arrive
        standIn.waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1
                && "专场筹备中，已有1件拍品".equals(rowText(list, 0, R.id.tvBottom)));
        // Row 0 is the header, so the session's single lot is at row 1.
        assertEquals("专场筹备中 编辑", rowText(list, 1, R.id.tvLeft) + " " + rowText(list, 1, R.id.btn));
        tap(lots, R.id.btnCommit);
        AddProductActivity add = start(AddProductActivity.class, StandIn.started(lots));
        // The add-lot form opens with this session already chosen.
        assertEquals("添加拍品 金银币预展", text(add, R.id.tvCenter) + " " + text(add, R.id.tvAuction));

        // The same session moved two days into the past shows the ended summary and hides the add
        // button. Its lot's row button opens the add-lot form as a copy.
        Auction ended = a2(-2);
        ShopAuctionDetailActivity past = open(ShopAuctionDetailActivity.class,
                p -> ShopAuctionDetailActivity.goActivity(p, ended, "s1"));
        RecyclerView pastList = past.findViewById(R.id.rvProduct);
        standIn.waitUntil(() -> ((BaseQuickAdapter<?, ?>) pastList.getAdapter()).getData().size() == 1
                && "共1件拍品，成交0件".equals(rowText(pastList, 0, R.id.tvCenter)));
        assertFalse(past.findViewById(R.id.btnCommit).isShown());
        assertEquals("流拍", rowText(pastList, 1, R.id.tvLeft));
        row(pastList, 1).findViewById(R.id.btn).performClick();
        // Held so the last assertion can show that the original lot is still attached to a2 after
        // the copy is saved.
        JsonObject p6 = store.get("products", "p6");
        AddProductActivity copy = start(AddProductActivity.class, StandIn.started(past));
        standIn.waitUntil(() -> text(copy, R.id.etName).equals("1995年熊猫银币"));
        // The copy starts with no session chosen; tapping llAuction opens a picker whose result is
        // handed back with the next session.
        assertEquals("", text(copy, R.id.tvAuction));
        tap(copy, R.id.llAuction);
        shadowOf(copy).receiveResult(StandIn.started(copy), Activity.RESULT_OK, new Intent().putExtra("auction",
                GsonUtils.get().fromJson(StandInServer.GSON.toJson(next), Auction.class)));
        tap(copy, R.id.btnSave);
        standIn.waitUntil(copy::isFinishing);
        JsonObject lot = store.where("products", "auctionId", next.get("id").getAsString()).get(0);
        // The saved copy keeps the name and start price 500 and is stored with status 1 under
        // next's id.
        assertEquals("1995年熊猫银币 500 1", lot.get("name").getAsString() + " " + lot.get("startPrice") + " " + lot.get("status"));
        assertEquals(p6, store.where("products", "auctionId", "a2").get(0));
    }

    @Test
    public void couponsPagedAndStopped() {
        // 20 copies of c4 with thresholds 1000 to 1019, added to the shop's 3 seeded coupons, make
        // 23. The list shows the last inserted (1019) first, and a first page of 20 then 3 more.
        for (int i = 0; i < 20; i++) {
            JsonObject copy = store.get("couponCodes", "c4").deepCopy();
            copy.addProperty("minOrderAmount", 1000 + i);
            store.insert("couponCodes", copy);
        }
        ShopCouponActivity coupons = fromShop(6, ShopCouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.rvContent);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("满1019元减5元", rowText(list, 0, R.id.tvTop));
        assertEquals("共50份 【所有人可用】", rowText(list, 0, R.id.tvCenter));
        row(list, 19);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals("满100元减20元", rowText(list, 22, R.id.tvTop));
        // Stopping the last coupon, c1, removes its row and stores status -1.
        row(list, 22).findViewById(R.id.tvDelete).performClick();
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        assertEquals(-1, store.get("couponCodes", "c1").get("status").getAsInt());

        // Pausing and resuming the coupon screen (open index 1) reloads it. After paging again the
        // stopped coupon is listed once more, 23 rows, but its stop action is hidden.
        open.get(1).pause().resume();
        row(list, 19);
        standIn.waitUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals(null, rowText(list, 22, R.id.tvDelete));
        tap(coupons, R.id.tvAdd);
        assertEquals(AddCouponActivity.class.getName(), StandIn.started(coupons).getComponent().getClassName());
    }

    /** Opens the view's picker, moves its first shown column to value and confirms. */
    private static void pick(Activity activity, int id, int value) {
        tap(activity, id);
        // Depth-first search of the dialog's views for the first visible NumberPicker, which gets
        // the value before the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView()).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NumberPicker find(View view) {
        // A hidden picker gives null so the search moves on to the next sibling; the loop stops at
        // the first picker found.
        if (view instanceof NumberPicker) {
            return view.getVisibility() == View.VISIBLE ? (NumberPicker) view : null;
        }
        NumberPicker found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** The coupon form filled in; with check, each empty field is first tried and named. */
    private AddCouponActivity addCoupon(boolean check, String amount, String min) {
        AddCouponActivity add = open(AddCouponActivity.class, AddCouponActivity::goActivity);
        // Fields are checked in this order. With check, tapping sure before each field is typed
        // shows that field's hint as its error, so each empty field is proved to be caught in
        // turn.
        int[] fields = {R.id.etTitle, R.id.etAmount, R.id.etMinAmount, R.id.etTotalNum};
        String[] values = {"满减", amount, min, "50"};
        for (int i = 0; i < fields.length; i++) {
            if (check) {
                tap(add, R.id.btnSure);
                assertEquals(hint(add, fields[i]), error(add, fields[i]));
            }
            type(add, fields[i], values[i]);
        }
        return add;
    }

    private JsonObject lastCoupon() {
        // Relies on store.all listing records in insertion order, so the newest coupon is last.
        return store.all("couponCodes").get(store.all("couponCodes").size() - 1);
    }

    @Test
    public void createCoupon() {
        AddCouponActivity add = addCoupon(true, "30", "200");
        tap(add, R.id.rbNew);
        tap(add, R.id.btnSure);
        standIn.waitUntil(add::isFinishing);
        assertEquals("添加优惠券成功", toast());
        JsonObject coupon = lastCoupon();
        // Expected values are shop s1, type 1, new-users-only 1 from rbNew, amount 30, threshold
        // 200, 0 days after receipt, and a begin-to-end span that divides by DAY to 10.
        assertEquals("s1 1 1 30 200 0 10", coupon.get("shopId").getAsString() + " " + coupon.get("type") + " "
                + coupon.get("onlyNewUser") + " " + coupon.get("amount") + " " + coupon.get("minOrderAmount") + " "
                + coupon.get("daysAfterGet") + " " + (coupon.get("endTime").getAsLong() - coupon.get("beginTime").getAsLong()) / DAY);

        // A second coupon valid for a number of days after receipt: picker value 29 shows as 30
        // and is stored as daysAfterGet 30, with beginTime 0 and not new-users-only.
        AddCouponActivity byDays = addCoupon(false, "30", "200");
        tap(byDays, R.id.rbDay);
        pick(byDays, R.id.tvAfter, 29);
        assertEquals("30", text(byDays, R.id.tvAfter));
        tap(byDays, R.id.btnSure);
        standIn.waitUntil(byDays::isFinishing);
        coupon = lastCoupon();
        assertEquals("30 0 0", coupon.get("daysAfterGet") + " " + coupon.get("beginTime") + " " + coupon.get("onlyNewUser"));
    }

    @Test
    public void couponRefused() {
        // An amount of 300 above the threshold 200 is refused by a toast. A non-numeric total gets
        // its hint as its error, and an end date picked before the start gets the time-order
        // toast.
        AddCouponActivity add = addCoupon(false, "300", "200");
        tap(add, R.id.btnSure);
        standIn.waitUntil(() -> "使用门槛不能低于优惠金额".equals(toast()));
        type(add, R.id.etMinAmount, "500");
        type(add, R.id.etTotalNum, "五十");
        tap(add, R.id.btnSure);
        assertEquals(hint(add, R.id.etTotalNum), error(add, R.id.etTotalNum));
        type(add, R.id.etTotalNum, "50");
        pick(add, R.id.tvEnd, 2000);
        tap(add, R.id.btnSure);
        assertEquals("开始时间必须早于结束时间", toast());
        assertFalse(add.isFinishing());
        // Nothing was saved: the shop still has only its 3 seeded coupons.
        assertEquals(3, store.where("couponCodes", "shopId", "s1").size());
    }
}
