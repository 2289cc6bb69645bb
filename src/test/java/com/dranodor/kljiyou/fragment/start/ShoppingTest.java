/*
 * Fills u1's server cart with lines from two shops, opens the cart tab, and checks how lines group
 * by shop and how selection, quantity and select-all drive the total and the button count. Lines
 * are reached by shop index, then line index, inside nested lists. Quantities are read back from
 * the server store to show that each change was saved. The second test covers the stock limit,
 * opening a line's product page and its shop, and deleting a line only after the dialog is
 * confirmed.
 */
package com.dranodor.kljiyou.fragment.start;

import static com.dranodor.kljiyou.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranodor.base.domain.ConfirmOrder;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A tall screen, so both shops' rows are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShoppingTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** u1's cart tab, once it shows two shops' lines: these products and quantities, put in the cart in turn. */
    private HomeActivity cart(Object... lines) {
        standIn.login("u1");
        for (int i = 0; i < lines.length; i += 2) {
            JsonObject line = new JsonObject();
            line.addProperty("userId", "u1");
            line.addProperty("productId", (String) lines[i]);
            line.addProperty("quantity", (Integer) lines[i + 1]);
            standIn.server.store.insert("carts", line);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.rbShopping);
        // The wait needs two shop rows, so callers must name products from two different shops.
        standIn.waitUntil(() -> shops(home).getChildCount() == 2);
        return home;
    }

    /** Clicks, then lets the main thread run (ButterKnife takes one click per frame). */
    private static void click(HomeActivity home, int id) {
        StandIn.click(home, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView shops(HomeActivity home) {
        RecyclerView shops = home.findViewById(R.id.rvCartShop);
        // Before the cart list is inflated this returns a new empty RecyclerView, so waits read
        // zero rows instead of hitting null.
        return shops == null ? new RecyclerView(home) : shops;
    }

    private static View line(HomeActivity home, int shop, int line) {
        // The first index picks the shop row, the second a line in that shop's nested rvCart.
        return ((RecyclerView) shops(home).getChildAt(shop).findViewById(R.id.rvCart)).getChildAt(line);
    }

    /** The fragment's total (rows have a tvPrice too). */
    private static String total(HomeActivity home) {
        return ((ShoppingFragment) home.getSupportFragmentManager().findFragmentById(R.id.rlContent)).tvPrice.getText().toString();
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int quantity(String productId) {
        // Reads from the server store, not the screen; 0 means u1 has no line for the product, as
        // after a delete.
        for (JsonObject line : standIn.server.store.where("carts", "userId", "u1")) {
            if (productId.equals(line.get("productId").getAsString())) {
                return line.get("quantity").getAsInt();
            }
        }
        return 0;
    }

    /** Lines by shop with postage; selection, quantity and select-all drive the total; settle with or without a pick. */
    @Test
    public void cartGroupsByShopAndTotalsFollowTheSelection() {
        HomeActivity home = cart("p2", 1, "p4", 2);
        // Shop 0 holds p4 and shop 1 holds p2, even though p2 was put in the cart first.
        assertEquals("官方店铺", shown(shops(home).getChildAt(0), R.id.tvShopName));
        assertEquals("免运费", shown(shops(home).getChildAt(0), R.id.tvPostage));
        assertEquals("老李钱币", shown(shops(home).getChildAt(1), R.id.tvShopName));
        assertEquals("运费：￥10.0，购满￥200.0免邮", shown(shops(home).getChildAt(1), R.id.tvPostage));
        assertEquals("生肖邮票小版", shown(line(home, 0, 0), R.id.tvName));
        assertEquals("仅剩60件", shown(line(home, 0, 0), R.id.tvQuantity));
        // With nothing selected the total is ¥0 and the button shows no count.
        assertEquals("¥0", total(home));
        assertEquals("结算", text(home, R.id.btnOrder));

        // Settling with nothing picked only shows a toast and starts no screen.
        click(home, R.id.btnOrder);
        standIn.settle();
        assertEquals("请选择要结算的商品", StandIn.toast());
        assertEquals(null, StandIn.started(home));

        // Selecting the p4 line gives 2 × ¥45.5 = ¥91; the button counts units, 2, not lines.
        line(home, 0, 0).findViewById(R.id.rlSelect).performClick();
        standIn.waitUntil(() -> text(home, R.id.btnOrder).equals("结算 (2)"));
        assertEquals("¥91", total(home));
        assertFalse(((CheckBox) home.findViewById(R.id.cbAll)).isChecked());

        // One more unit gives 3 × ¥45.5 = ¥136.5, and the new quantity 3 is saved on the server.
        line(home, 0, 0).findViewById(R.id.tvNumUp).performClick();
        standIn.waitUntil(() -> text(home, R.id.btnOrder).equals("结算 (3)"));
        assertEquals(3, quantity("p4"));
        assertEquals("¥136.5", total(home));
        assertEquals("3", shown(line(home, 0, 0), R.id.tvNumInput));

        // Select-all adds p2's single unit, for 4 units; ¥1016.5 − ¥136.5 leaves ¥880 for that
        // line.
        click(home, R.id.cbAll);
        standIn.waitUntil(() -> text(home, R.id.btnOrder).equals("结算 (4)"));
        assertEquals("¥1016.5", total(home));
        click(home, R.id.btnOrder);
        Intent confirm = StandIn.started(home);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirm list has one ConfirmOrder per shop, so two here.
        assertEquals(2, ((List<ConfirmOrder>) confirm.getSerializableExtra("confirmList")).size());

        // Clearing select-all drops every line, back to ¥0 and a bare button label.
        click(home, R.id.cbAll);
        standIn.waitUntil(() -> text(home, R.id.btnOrder).equals("结算"));
        assertEquals("¥0", total(home));
    }

    /** The stock bounds a line's quantity; a line opens its product, a header its shop; deleting asks first. */
    @Test
    public void linesStayWithinStockOpenTheirPagesAndAreDeletedAfterConfirming() {
        HomeActivity home = cart("p2", 1, "p4", 1);
        View p2 = line(home, 1, 0);
        p2.findViewById(R.id.tvNumUp).performClick();
        standIn.waitUntil(() -> shown(line(home, 1, 0), R.id.tvNumInput).equals("2"));
        line(home, 1, 0).findViewById(R.id.tvNumUp).performClick();
        // The third unit is refused with a toast, and the quantity stays 2 on the server and on
        // screen, so p2's stock allows two.
        standIn.waitUntil(() -> "商品库存不足，请联系商家".equals(StandIn.toast()));
        assertEquals(2, quantity("p2"));
        assertEquals("2", shown(line(home, 1, 0), R.id.tvNumInput));

        // Tapping the line body opens its product; llShop in the shop header opens that shop.
        line(home, 1, 0).performClick();
        Intent product = StandIn.started(home);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p2", product.getStringExtra("id"));
        shops(home).getChildAt(1).findViewById(R.id.llShop).performClick();
        assertEquals(ShopDetailActivity.class.getName(), StandIn.started(home).getComponent().getClassName());

        line(home, 0, 0).findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling keeps the line, so p4's quantity is still 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, quantity("p4"));
        line(home, 0, 0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes p4's line; its shop then has no lines and drops out, leaving 老李钱币 at
        // index 0.
        standIn.waitUntil(() -> shops(home).getChildCount() == 1);
        assertEquals(0, quantity("p4"));
        assertEquals("老李钱币", shown(shops(home).getChildAt(0), R.id.tvShopName));
    }
}
