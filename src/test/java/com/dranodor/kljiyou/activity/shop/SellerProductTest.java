/*
 * Robolectric tests, run on a 2000dp-tall screen, that act as seller u2 on shop s1's goods: the
 * selling list's on and off sale, publishing into a shop category with each missing field
 * reported, editing, deleting, copying lots and relisting, limited-time discounts, and shop
 * categories. Screens open through next, which waits for the intent a screen fired and builds its
 * target through AfterSalesScreens.build. Answers from picker screens are passed back with
 * receiveResult. Adapter data and JSON records are compared through small helpers: rows reads a
 * list's data, at finds a row by name, and f joins record fields into one string.
 */
package com.dranodor.kljiyou.activity.shop;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.toast;
import static com.dranodor.kljiyou.StandIn.type;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.build;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.AfterSalesScreens;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.Store;

/** The seller u2's goods and categories in shop s1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SellerProductTest {
    @Rule
    public StandIn standIn = new StandIn();
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Login happens before the store is read, so every screen loads as seller u2.
        standIn.login("u2");
        store = standIn.server.store;
    }

    @After
    public void close() {
        // AfterSalesScreens.close tears down what build opened.
        AfterSalesScreens.close(standIn);
    }

    /** Fixed-price goods, paged; one taken off sale (confirmed), then on. */
    @Test
    public void takesGoodsOffSaleAndOn() throws Exception {
        // 20 copies of p2 join the seeded goods; after selling waits for the first rows, scrolling
        // to row 19 loads the next page, 23 rows in all.
        for (int i = 0; i < 20; i++) {
            store.insert("products", p("p2").deepCopy());
        }
        Activity s = selling();
        ((RecyclerView) s.findViewById(R.id.rvContent)).scrollToPosition(19);
        until(() -> rows(s).size() == 23);
        // The row is found by name in its JSON rather than by position.
        int at = at(s, "2019年熊猫金币30克");
        tapRow(s, at, R.id.tvUpAndDown);
        // Taking goods off sale needs the dialog's confirmation, while putting them back on sale
        // (below) happens with no dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDown).performClick();
        until(() -> rowText(s, at, R.id.tvUpAndDown).equals("上架"));
        tapRow(s, at, R.id.tvUpAndDown);
        until(() -> rowText(s, at, R.id.tvUpAndDown).equals("下架"));
        // The store shows status 1 again after the round trip.
        assertEquals("1", f(p("p1"), "status"));
    }

    /** A category's goods; goods added to it (pinned-id button), each missing field saying so. */
    @Test
    public void publishesGoodsIntoACategory() throws Exception {
        // A new shop tag attached to p1 makes category row 0 hold exactly one good.
        p("p1").add("shopProductTags", new JsonParser().parse("[" + insert("shopTags", "{shopId: 's1', name: '熊猫'}") + "]"));
        Activity screen = classify();
        tapRow(screen, 0, 0);
        Activity goods = next(screen);
        until(() -> rows(goods).size() == 1);
        tap(goods, R.id.tvAdd);
        Activity form = next(goods);
        // said taps save and reads what is reported. The form reports one missing field at a time,
        // in this order: name, quality (toast), quantity, price, images (toast), description, then
        // category (toast, waited for).
        assertEquals("请输入商品名称", said(form, R.id.etName));
        type(form, R.id.etName, "猴票");
        assertEquals("请选择品相", said(form, 0));
        pick(form, R.id.llQuality, 0, "全品");
        assertEquals("请输入正确的商品数量", said(form, R.id.etTotalQuantity));
        type(form, R.id.etTotalQuantity, "3");
        assertEquals("价格必须大于0", said(form, R.id.etPrice));
        type(form, R.id.etPrice, "80");
        assertEquals("请上传图片", said(form, 0));
        upload(form);
        assertEquals("请输入商品描述", said(form, R.id.etDescription));
        type(form, R.id.etDescription, "新");
        said(form, 0);
        until(() -> "请选择分类".equals(toast()));
        pick(form, R.id.llCategory, 0, "邮票");
        // Choosing seven topics brings the at-most-six toast, and the final regex expects exactly
        // six topics in tags.
        pick(form, R.id.llTopic, R.id.tvSure, "生肖专题", "熊猫专题", "长城专题", "航天专题", "奥运专题", "花卉专题", "名人专题");
        assertEquals("最多只能选择6个！", toast());
        // Confirmed with no row tapped; the stored shopProductTags still contain 熊猫.
        pick(form, R.id.llShopClassify, R.id.tvSure);
        save(form);
        tapRow(screen, 0, 0);
        Activity again = next(screen);
        until(() -> rows(again).size() == 2);
        // Expected: shop s1, status 1, category t3, quality 全品, six topics, the 熊猫 tag and an
        // image path under upload/kljiyou/u2/.
        assertTrue(f(store.where("products", "name", "猴票").get(0), "shopId", "status", "categoryId", "qualityDisplay", "tags",
                "shopProductTags", "images").matches("s1 1 t3 全品 \\[(.*专题.*){6}] .*熊猫.* upload/kljiyou/u2/.*"));
        // On sale with no favourites yet, it leaves Home's lists in place.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> !rows(home, R.id.rvFavorite).isEmpty());
    }

    /** Edit (the seed's quality kept), delete (confirmed); a lot's edit, its copy to another session; relisting. */
    @Test
    public void editsDeletesCopiesAndRelists() throws Exception {
        // Both records are changed in the store before the selling list loads.
        p("pd3").addProperty("status", 0);
        p("p2").addProperty("status", 0);
        Activity s = selling();
        tapRow(s, at(s, "第四套人民币小全套"), R.id.tvEdit);
        Activity form = next(s);
        // Waits for the loaded price before typing, so the edit replaces 1500.
        until(() -> text(form, R.id.etPrice).equals("1500"));
        type(form, R.id.etPrice, "1499");
        save(form);
        // The seeded quality 上品 survives a save that only changed the price.
        assertEquals("1499 上品", f(p("pd3"), "price", "qualityDisplay"));
        tapRow(s, 1, R.id.tvEdit);
        // Row 1's form deletes after confirmation, leaving two rows.
        tap(next(s), R.id.btnDelete);
        yes();
        until(() -> rows(s).size() == 2);

        long now = System.currentTimeMillis(), day = 86400000L;
        // A new s1 session previews tomorrow, begins in two days and ends in three, as a target
        // for the copied lot.
        String to = f(insert("auctions", "{shopId: 's1', title: '下月专场', previewBeginTime: " + (now + day)
                + ", beginTime: " + (now + 2 * day) + ", realEndTime: " + (now + 3 * day) + "}"), "id");
        Activity session = Robolectric.buildActivity(Activity.class).setup().get();
        // ProductAdapter is driven directly on a blank Activity. With p6's seeded status its
        // button starts the form with copy false; with status 10 the same button starts the copy
        // form.
        ProductAdapter lots = new ProductAdapter(session, 0, "s1");
        Product p6 = GsonUtils.get().fromJson(StandInServer.GSON.toJson(p("p6")), Product.class);
        lots.setNewData(Collections.singletonList(p6));
        lots.onBtnClick(0);
        assertFalse(standIn.waitStarted(session).getBooleanExtra("copy", true));
        p6.setStatus(10);
        lots.onBtnClick(0);
        Activity copy = next(session);
        until(() -> text(copy, R.id.tvAuction).equals("金银币预展"));
        assertEquals("金银币 原光", text(copy, R.id.tvCategory) + " " + text(copy, R.id.tvQuality));
        assertFalse(copy.findViewById(R.id.btnDelete).isShown());
        // sure 0: tapping the session row itself answers the picker.
        pick(copy, R.id.llAuction, 0, "下月专场");
        save(copy);
        // The copy becomes lot 1 of the new session, while p6 stays in a2.
        assertEquals("1995年熊猫银币 1 a2", f(store.where("products", "auctionId", to).get(0), "name", "lotNum") + " " + f(p("p6"), "auctionId"));

        // An order by u2 with status 98 for p4 backs the relist that follows.
        insert("orders", "{userId: 'u2', status: 98, orderLines: [{productId: 'p4'}]}");
        Activity relist = go(h -> AddProductActivity.goActivity(h, "s1", "p4", 0, true));
        until(() -> text(relist, R.id.etName).equals("生肖邮票小版"));
        save(relist);
        // The second product of that name is the relisted one in s1, and the original p4 stays in
        // s2.
        assertEquals("s1 s2", f(store.where("products", "name", "生肖邮票小版").get(1), "shopId") + " " + f(p("p4"), "shopId"));
    }

    /** Price at most 2/3, quantity within stock, per-buyer limit; created, edited, deleted. */
    @Test
    public void createsEditsAndDeletesADiscount() throws Exception {
        Activity s = selling();
        tapRow(s, 0, R.id.tvJoinLimit);
        Activity form = next(s);
        type(form, R.id.etDiscountPrice, "2200");
        // The cap shown, 2133.33, is two thirds of 3200, so 2200 is refused.
        assertEquals("须低于市价1/3以上（最高¥2133.33）", said(form, R.id.etDiscountPrice));
        type(form, R.id.etDiscountPrice, "2000");
        type(form, R.id.etQuantity, "5");
        // A quantity of 5 exceeds stock, 4 is accepted, and a per-buyer limit above the discount
        // quantity is refused.
        assertEquals("折扣数量不能超过库存数量", said(form, R.id.etQuantity));
        type(form, R.id.etQuantity, "4");
        form.findViewById(R.id.sLimit).performClick();
        type(form, R.id.etLimitQuantity, "5");
        assertEquals("限购数量不能超过折扣数量", said(form, R.id.etLimitQuantity));
        type(form, R.id.etLimitQuantity, "1");
        save(form);
        assertEquals("2000 4 1", f(p("p1"), "limitDiscountPrice", "limitDiscountTotalQuantity", "limitDiscountLimitQuantity"));
        // After settling, tab 0 lists the one discounted good, whose edit form changes and then
        // deletes the discount.
        standIn.settle();
        ((TabLayout) s.findViewById(R.id.tabLayout)).getTabAt(0).select();
        until(() -> rows(s).size() == 1);
        tapRow(s, 0, R.id.tvLimitEdit);
        Activity edit = next(s);
        type(edit, R.id.etDiscountPrice, "1800");
        save(edit);
        assertEquals("1800", f(p("p1"), "limitDiscountPrice"));
        tapRow(s, 0, R.id.tvLimitEdit);
        Activity last = next(s);
        tap(last, R.id.btnDelete);
        yes();
        until(last::isFinishing);
        // Deleting removes the discount link from p1.
        assertFalse(p("p1").has("limitDiscountId"));
    }

    /** A category (pinned-id add button), a sub-category; renamed, moved out, deleted. */
    @Test
    public void managesShopCategories() throws Exception {
        Activity screen = classify();
        tap(screen, R.id.tvAdd);
        // Adds a top category, then a sub-category under it through row 0's add icon, giving two
        // rows.
        name("钱币");
        until(() -> rows(screen).size() == 1);
        tapRow(screen, 0, R.id.ivAdd);
        name("纸币");
        until(() -> rows(screen).size() == 2);
        tapRow(screen, 1, R.id.ivEdit);
        name("纸钞");
        until(() -> rowText(screen, 1, R.id.tvName).equals("纸钞"));
        // A parent with a sub-category can't be deleted. Confirming the sub-category's add icon
        // makes it top-level with no children, and then the parent can go.
        tapRow(screen, 0, R.id.ivDelete);
        yes();
        until(() -> "请先删除子分类".equals(toast()));
        tapRow(screen, 1, R.id.ivAdd);
        yes();
        until(() -> rowText(screen, 1, R.id.tvCount).equals("一级分类，共0个子分类"));
        tapRow(screen, 0, R.id.ivDelete);
        yes();
        until(() -> rows(screen).size() == 1);
        // The one category left is the renamed one, at idx 0.
        assertEquals("纸钞 0", f(store.where("shopTags", "shopId", "s1").get(0), "name", "idx"));
    }

    private JsonObject p(String id) {
        return store.get("products", id);
    }

    private static String f(JsonObject o, String... fields) {
        // String.valueOf of a missing field gives "null", and quotes are stripped so strings and
        // numbers compare alike.
        return Arrays.stream(fields).map(k -> String.valueOf(o.get(k)).replace("\"", "")).collect(Collectors.joining(" "));
    }

    private JsonObject insert(String collection, String json) {
        return store.insert(collection, new JsonParser().parse(json).getAsJsonObject());
    }

    private Shop shop() {
        // Shop s1 read from the server's JSON with the app's Gson, for goActivity.
        return GsonUtils.get().fromJson(StandInServer.GSON.toJson(store.get("shops", "s1")), Shop.class);
    }

    private Activity selling() throws Exception {
        Activity s = go(h -> SellingProductActivity.goActivity(h, shop()));
        standIn.settle();
        ((TabLayout) s.findViewById(R.id.tabLayout)).getTabAt(1).select();
        until(() -> rows(s).size() >= 3);
        return s;
    }

    private Activity classify() throws Exception {
        Activity screen = go(h -> ClassifyManagerActivity.goActivity(h, shop()));
        standIn.settle();
        return screen;
    }

    private Activity go(Consumer<Activity> how) throws Exception {
        // A blank Activity fires the screen's intent, which next then builds.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        how.accept(from);
        return next(from);
    }

    private Activity next(Activity from) throws Exception {
        // Waits for the intent and builds whichever class it names.
        Intent intent = standIn.waitStarted(from);
        return build(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Picks the rows of these names, confirms with sure (0: a tap answers), and hands the answer back. */
    private void pick(Activity form, int row, int sure, String... names) throws Exception {
        tap(form, row);
        Activity picker = next(form);
        until(() -> !rows(picker).isEmpty());
        for (String name : names) {
            tapRow(picker, at(picker, name), 0);
        }
        if (sure != 0) {
            tap(picker, sure);
        }
        // The form receives the picker's result intent as if the picker had finished.
        shadowOf(form).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** A cropped gallery picture into the empty image slot. */
    private static void upload(Activity form) throws Exception {
        ((RecyclerView) form.findViewById(R.id.rvImages)).getChildAt(0).performClick();
        // Choosing the gallery fires a pick intent, and the returned picture then fires a crop
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPicture).performClick();
        Uri picture = Uri.fromFile(new File(AppUtils.getCacheDir(), "picture.jpg"));
        shadowOf(form).receiveResult(StandIn.started(form), Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = StandIn.started(form);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes 99 bytes where the crop's output points, so the form finds a file when the crop
        // returns.
        Files.write(new File(AppUtils.getCacheDir(), output.getLastPathSegment()).toPath(), new byte[99]);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Saves; what the field (0: a toast) then says. */
    private static String said(Activity form, int field) {
        tap(form, R.id.btnSave);
        // field 0 reads the latest toast; otherwise it reads the field's error text.
        return field == 0 ? toast() : String.valueOf(((EditText) form.findViewById(field)).getError());
    }

    private void until(BooleanSupplier condition) {
        standIn.waitUntil(condition);
    }

    private void save(Activity form) {
        tap(form, R.id.btnSave);
        until(form::isFinishing);
    }

    private static List<?> rows(Activity screen) {
        return rows(screen, R.id.rvContent);
    }

    private static List<?> rows(Activity screen, int list) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(list)).getAdapter()).getData();
    }

    private static int at(Activity screen, String name) {
        int i = 0;
        // Steps through rows until one's JSON holds the quoted name; a name not present runs past
        // the end and throws.
        while (!GsonUtils.get().toJson(rows(screen).get(i)).contains('"' + name + '"')) {
            i++;
        }
        return i;
    }

    private static View row(Activity screen, int position) {
        RecyclerView view = screen.findViewById(R.id.rvContent);
        view.scrollToPosition(position);
        // Idling after the scroll lets the row be laid out before findViewByPosition.
        shadowOf(Looper.getMainLooper()).idle();
        return view.getLayoutManager().findViewByPosition(position);
    }

    /**
     * id 0 taps the row itself, and the looper is idled so the click's effects run.
     */
    private static void tapRow(Activity screen, int position, int id) {
        View row = row(screen, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(Activity screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    private static void name(String name) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etLevel)).setText(name);
        yes();
    }
}
