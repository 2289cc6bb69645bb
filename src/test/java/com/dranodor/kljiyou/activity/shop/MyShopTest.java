/*
 * Robolectric tests cover a seller's shop flow reached from the Mine tab of HomeActivity, with all
 * server state held in the StandIn store and changed directly by the tests. mine() logs in and
 * taps the shop row. next() builds whichever activity the current screen started and keeps its
 * controller in last, so a test follows a chain of screens one at a time. The seeded user and shop
 * states decide which screen opens. After forms are sent, the tests check the store: the new shop,
 * uploaded logo sizes, and status and balance changes.
 */
package com.dranodor.kljiyou.activity.shop;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.base.db.custom.RegionDaoCustom;
import com.dranodor.base.domain.Region;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.DeviceUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.PostNewTest;
import com.dranodor.kljiyou.activity.mine.RealNameActivity;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The seller's own shop, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyShopTest {
    @Rule
    public StandIn standIn = new StandIn();
    /**
     * Holds the controller of the activity the latest next() built; a test copies it before the
     * next call replaces it, so it can pause and resume the dashboard later.
     */
    private ActivityController<? extends Activity> last;

    /** A new user u9: balance 600, pay password 123456. */
    private JsonObject user(int realNameAuth) {
        // JsonParser parses leniently, so the unquoted inline JSON is accepted.
        JsonObject user = json("{id:u9,nickName:新店主,balance:600,payPassword:e14fcd72fc01736928c70c08a0328de5}");
        // With 0, mine() starts the real-name check; with 1, it goes on to opening a shop.
        user.addProperty("realNameAuth", realNameAuth);
        // Added to the users list as is, with its fixed id, so later lookups by u9 find it.
        standIn.server.store.all("users").add(user);
        return user;
    }

    private JsonObject shop(int status) {
        // The status picks the route mine() takes: -2 leads to the deposit screen and -4 to the
        // closed-shop toast.
        return standIn.server.store.insert("shops", json("{userId:u9,name:新店,deposit:0,status:" + status + "}"));
    }

    private static JsonObject json(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private JsonObject s1() {
        return standIn.server.store.get("shops", "s1");
    }

    /** Logs in, opens the Mine tab and, once the profile shows, taps the shop row. */
    private HomeActivity mine(String userId) {
        standIn.login(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbMine).performClick();
        String name = standIn.server.store.get("users", userId).get("nickName").getAsString();
        // Waits for the profile name taken from the store, so the shop row is tapped on a loaded
        // profile for any seeded user.
        standIn.waitUntil(() -> text(home, R.id.tvName).equals(name));
        tap(home, R.id.llShop);
        return home;
    }

    /** Starts the screen the activity opened, of this class (its controller: last). */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // If the started screen is of another class, the test fails here before anything is built.
        Intent intent = StandIn.started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Reusing the started Intent gives the new screen the same extras.
        last = Robolectric.buildActivity(type, intent).setup();
        return type.cast(last.get());
    }

    private ShopActivity dashboard() {
        ShopActivity shop = next(mine("u2"), ShopActivity.class);
        // A non-empty shop name shows that the dashboard's reply has arrived.
        standIn.waitUntil(() -> !text(shop, R.id.tvShopName).isEmpty());
        return shop;
    }

    private static void menu(ShopActivity shop, String name) {
        RecyclerView menu = shop.findViewById(R.id.rvMenu);
        // Only laid-out menu rows are searched, and no match does nothing; the looper is idled
        // after a click so the opened screen or toast is in place.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                menu.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Takes the logo with the camera and crops it to a file of this size. */
    private static void logo(OpenShopActivity form, int size) throws Exception {
        Thread.sleep(5);
        tap(form, R.id.llLogo);
        // The photo dialog's camera choice starts the camera; returning RESULT_OK with no data
        // makes the form start the crop.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        shadowOf(form).receiveResult(StandIn.started(form), Activity.RESULT_OK, null);
        Intent crop = StandIn.started(form);
        // The crop Intent names its output file. Writing size bytes under the cache dir gives the
        // cropped image a known length, which uploaded() reads back.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(AppUtils.getCacheDir(), output.getLastPathSegment()).toPath(), new byte[size]);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private String error(Activity form, int id) {
        // String.valueOf turns a missing error into the text null, so the assertion reports it
        // instead of throwing.
        return String.valueOf(((EditText) form.findViewById(id)).getError());
    }

    private int uploaded(JsonObject shop) {
        // Finds the stored object whose key is the shop's logo path and returns its size; get(0)
        // throws if nothing was uploaded under that key.
        return standIn.server.store.where("objects", "key", shop.get("logo").getAsString()).get(0).get("size").getAsInt();
    }

    private static int image(Activity activity, int id) {
        // Compares the drawable's resource id, which tells the open and closed shop icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** No shop asks for the real-name check, then opens one; unpaid deposit, closed; else the dashboard. */
    @Test
    public void myShopRoutesByItsStateToTheDashboardWithItsFigures() {
        JsonObject user = user(0);
        // Each mine() call goes through login and the Mine tab again, so every state change made
        // to the stored user or shop takes effect.
        assertEquals(RealNameActivity.class.getName(), StandIn.started(mine("u9")).getComponent().getClassName());
        user.addProperty("realNameAuth", 1);
        assertEquals(OpenShopActivity.class.getName(), StandIn.started(mine("u9")).getComponent().getClassName());
        JsonObject shop = shop(-2);
        assertEquals(ShopDepositActivity.class.getName(), StandIn.started(mine("u9")).getComponent().getClassName());
        shop.addProperty("status", -4);
        // A closed shop starts no screen and only shows the toast.
        assertNull(StandIn.started(mine("u9")));
        assertEquals("您的店铺已关闭，请联系客服", StandIn.toast());

        standIn.server.store.insert("orders", json("{shopId:s1,status:50}"));
        ShopActivity dashboard = dashboard();
        assertEquals("老李钱币", text(dashboard, R.id.tvShopName));
        assertEquals("成交4单", text(dashboard, R.id.tvOrdersAmount));
        assertEquals("好评率98.0%", text(dashboard, R.id.tvFavorableRate));
        assertEquals(R.mipmap.shoper_open, image(dashboard, R.id.ivShopper));
    }

    /** Each missing field says so; the logo is uploaded, the address picked near the phone's location. */
    @Test
    @Config(shadows = PostNewTest.Places.class)
    public void opensAShopWithLogoAddressAndAgreement() throws Exception {
        // The regions go into the local database so that the located district maps to the code
        // 330106, which the shop stores.
        RegionDaoCustom.insertUpdate(Arrays.asList(new Region("330000", "浙江省", 1, 1),
                new Region("330100", "杭州市", 1, 1), new Region("330106", "西湖区", 1, 1)));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The wait makes sure DeviceUtils knows the district before the address screen reads it.
        standIn.waitUntil(() -> DeviceUtils.get().getDistrict().equals("西湖区"));

        user(1);
        OpenShopActivity form = next(mine("u9"), OpenShopActivity.class);
        tap(form, R.id.tvAgree);
        assertEquals("https://www.app.example/web/faq/tag/openShop", StandIn.started(form).getStringExtra("url"));
        // Commit is tapped after each fix. Logo, name, address and postage are reported in turn,
        // some by toast and some by field error.
        tap(form, R.id.tvCommit);
        assertEquals("请设置店铺招牌", StandIn.toast());
        logo(form, 300);
        tap(form, R.id.tvCommit);
        assertEquals("名称", error(form, R.id.etName));
        type(form, R.id.etName, "新开的店");
        type(form, R.id.etDescription, "邮票和钱币");
        type(form, R.id.etPhone, "13900000009");
        tap(form, R.id.tvCommit);
        assertEquals("请选择店铺地址", StandIn.toast());

        tap(form, R.id.llAddress);
        SelectShopAddressActivity address = next(form, SelectShopAddressActivity.class);
        assertEquals("浙江省杭州市西湖区", text(address, R.id.tvRegion));
        tap(address, R.id.btnCommit);
        assertEquals("详细地址", error(address, R.id.etAddress));
        type(address, R.id.etAddress, "文三路1号");
        tap(address, R.id.btnCommit);
        // The address screen's result is handed to the form by hand, using the Intent that started
        // it and the result it set.
        shadowOf(form).receiveResult(address.getIntent(), Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("浙江省杭州市西湖区文三路1号", text(form, R.id.tvAddress));
        tap(form, R.id.tvCommit);
        assertEquals("运费", error(form, R.id.etPostage));
        type(form, R.id.etPostage, "8");
        tap(form, R.id.tvCommit);
        standIn.waitUntil(form::isFinishing);

        JsonObject shop = standIn.server.store.where("shops", "userId", "u9").get(0);
        assertEquals("新开的店", shop.get("name").getAsString());
        assertEquals(300, uploaded(shop));
        assertEquals("330106", shop.get("regionCode").getAsString());
        // A new shop starts at status -2, which the first test routes to the deposit screen.
        assertEquals(-2, shop.get("status").getAsInt());
        assertTrue(SPUtils.getUser().isHasShop());
    }

    /** Settings save without an upload; a taken name is refused; a new logo is uploaded. */
    @Test
    public void settingsUploadTheLogoOnlyWhenChanged() throws Exception {
        ShopActivity dashboard = dashboard();
        ActivityController<? extends Activity> back = last;
        menu(dashboard, "店铺设置");
        OpenShopActivity form = next(dashboard, OpenShopActivity.class);
        // The form opens already filled with s1's settings.
        assertEquals("200", text(form, R.id.etFreePostage));
        type(form, R.id.etPhone, "010-12345678");
        type(form, R.id.etName, "官方店铺");
        tap(form, R.id.tvCommit);
        // The other shop already uses this name; the wait is on the toast because it arrives with
        // the reply.
        standIn.waitUntil(() -> "店铺名称已被使用".equals(StandIn.toast()));
        type(form, R.id.etName, "老李钱庄");
        tap(form, R.id.tvCommit);
        standIn.waitUntil(form::isFinishing);
        assertEquals("老李钱庄", s1().get("name").getAsString());
        assertEquals("shop/s1.png", s1().get("logo").getAsString());
        // Nothing was uploaded, so the unchanged logo keeps its stored path.
        assertTrue(standIn.server.store.all("objects").isEmpty());
        // Pausing and resuming the saved dashboard controller makes it load again and show the new
        // name.
        back.pause().resume();
        standIn.waitUntil(() -> text(dashboard, R.id.tvShopName).equals("老李钱庄"));
        menu(dashboard, "店铺设置");
        form = next(dashboard, OpenShopActivity.class);
        logo(form, 200);
        tap(form, R.id.tvCommit);
        standIn.waitUntil(form::isFinishing);
        // The size matches the 200 bytes that logo() wrote.
        assertEquals(200, uploaded(s1()));
    }

    /** Alipay and WeChat leave the deposit unpaid; the balance pays it on the payment screen. */
    @Test
    public void depositIsPaidFromTheBalance() {
        user(1);
        JsonObject shop = shop(-2);
        ShopDepositActivity deposit = next(mine("u9"), ShopDepositActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog shown on opening is confirmed before the amount is awaited.
        standIn.waitUntil(() -> text(deposit, R.id.tvDeposit).equals("￥500.00"));
        // Both the default method and WeChat end with a toast, and status stays -2.
        tap(deposit, R.id.tvGoPay);
        standIn.waitUntil(() -> "支付未完成".equals(StandIn.toast()));
        tap(deposit, R.id.llWechat);
        tap(deposit, R.id.tvGoPay);
        standIn.waitUntil(() -> "未能打开微信支付，支付未完成".equals(StandIn.toast()));
        assertEquals(-2, shop.get("status").getAsInt());

        tap(deposit, R.id.llBalance);
        tap(deposit, R.id.tvGoPay);
        // Choosing the balance finishes the deposit screen at once and hands over to
        // PaymentActivity.
        assertTrue(deposit.isFinishing());
        PaymentActivity payment = next(deposit, PaymentActivity.class);
        standIn.waitUntil(() -> text(payment, R.id.tvDeposit).equals("￥500.00") && text(payment, R.id.tvBalance).equals("￥600.00"));
        tap(payment, R.id.llBalance);
        tap(payment, R.id.tvGoPay);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPassword)).setText("123456");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        standIn.waitUntil(payment::isFinishing);
        assertEquals("支付成功", StandIn.toast());
        assertEquals(0, shop.get("status").getAsInt());
        assertEquals(500, shop.get("deposit").getAsInt());
        // Paying 500 out of 600 leaves 100, and the shop's status goes from -2 to 0.
        assertEquals(100, standIn.server.store.get("users", "u9").get("balance").getAsInt());
    }

    /** Closing asks first (cancel keeps it open), reopening does not; the deposit is paid. */
    @Test
    public void closesAfterConfirmingAndReopens() {
        ShopActivity dashboard = dashboard();
        menu(dashboard, "经营保证金");
        // s1's deposit is already paid, so this menu entry only shows a toast.
        assertEquals("保证金已缴纳", StandIn.toast());
        tap(dashboard, R.id.ivShopper);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        // Cancel sends nothing; settle lets pending work finish before the status, still 0, is
        // read.
        standIn.settle();
        assertEquals(0, s1().get("status").getAsInt());
        tap(dashboard, R.id.ivShopper);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClose).performClick();
        // Closing sets status -4 and swaps the icon; tapping the icon again reopens the shop
        // without asking.
        standIn.waitUntil(() -> image(dashboard, R.id.ivShopper) == R.mipmap.shoper_close);
        assertEquals(-4, s1().get("status").getAsInt());
        tap(dashboard, R.id.ivShopper);
        standIn.waitUntil(() -> image(dashboard, R.id.ivShopper) == R.mipmap.shoper_open);
        assertEquals(0, s1().get("status").getAsInt());
    }

    /** The share panel hands the shop's name and link to the chosen platform. */
    @Test
    public void sharesMyShop() {
        ShopActivity dashboard = dashboard();
        menu(dashboard, "微信分享");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = StandIn.started(dashboard);
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("老李钱币") && shared.contains("https://www.shop.example/web/shop/detail/s1?forShare=true"));
    }

    /** The preview is the storefront visitors see. */
    @Test
    public void previewsMyStorefront() {
        ShopActivity dashboard = dashboard();
        menu(dashboard, "店铺预览");
        ShopDetailActivity storefront = next(dashboard, ShopDetailActivity.class);
        // The preview is ShopDetailActivity, showing the seller's own shop name.
        standIn.waitUntil(() -> text(storefront, R.id.tvShopName).equals("老李钱币"));
    }
}
