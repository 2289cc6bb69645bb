/*
 * Robolectric tests drive the product list screens against a server store that the StandIn rule
 * seeds for each test, and they read each list back from its RecyclerView's ProductAdapter.
 * SearchTest reuses the static helpers names, row, text and search. row depends on names to turn a
 * product name into an adapter position, shifted by the header count because the banner header
 * sits ahead of the products. Each test starts a screen and waits for the expected names. It then
 * taps a sort, search, tab or row control and checks the new list or the Intent the screen
 * started.
 */
package com.dranodor.kljiyou.activity.product;

import static com.dranodor.kljiyou.StandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dranodor.base.domain.Product;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {
    /**
     * JUnit makes a new test class instance for each test method, so each test gets its own rule
     * and its own store.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** The names of the listed products, loaded so far. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while the RecyclerView has no adapter or has a different one, so a
        // wait built on it stays false instead of throwing.
        if (list != null && list.getAdapter() instanceof ProductAdapter) {
            for (Product product : ((ProductAdapter) list.getAdapter()).getData()) {
                names.add(product.getProductName());
            }
        }
        return names;
    }

    /** The row of a listed product, scrolled into view. */
    static View row(RecyclerView list, String name) {
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        // The adapter position is the data index plus the header count; with one banner header,
        // the product at index 2 sits at position 3.
        list.scrollToPosition(names(list).indexOf(name) + adapter.getHeaderLayoutCount());
        // Idling the main looper lets the scroll lay out the target row before the row is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewByPosition returns null if the row is still not laid out.
        return list.getLayoutManager().findViewByPosition(names(list).indexOf(name) + adapter.getHeaderLayoutCount());
    }

    /** Waits for the list's banner header, which comes with its own reply. */
    private void waitBanner(RecyclerView list) {
        // Called before row(), because once the banner arrives the header count shifts every
        // adapter position by one.
        standIn.waitUntil(() -> ((ProductAdapter) list.getAdapter()).getHeaderLayoutCount() == 1);
    }

    static String text(View row, int id) {
        // Also works for buttons such as R.id.btn, since Button extends TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types a keyword and presses the keyboard's search key. */
    static void search(Activity activity, String keyword) {
        EditText field = activity.findViewById(R.id.etSearch);
        field.setText(keyword);
        // Calling onEditorAction directly fires the field's editor action listener, just as the
        // keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass fills in the component on the caller's Intent, so callers pass only extras;
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Fixed-price goods with sold counts and a buy button; a keyword narrows them, the price tap sorts. */
    @Test
    public void fixedPriceGoodsSearchAndSort() {
        OneMouthActivity screen = start(OneMouthActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.rvProduct);
        // The first page has to be in before the test can check that the auction lot, which
        // SearchTest finds on the lot tab, is absent from this fixed-price list.
        standIn.waitUntil(() -> names(list).contains("生肖邮票小版"));
        // Waiting for the banner first keeps row() positions from shifting under the assertions
        // that follow.
        waitBanner(list);
        assertFalse(names(list).contains("1995年熊猫银币"));
        View p4 = row(list, "生肖邮票小版");
        assertEquals("【官方店铺】生肖邮票小版", text(p4, R.id.tvName));
        assertEquals("已售40件", text(p4, R.id.tvLeft));
        assertEquals("购买", text(p4, R.id.btn));

        search(screen, "邮票");
        // The keyword leaves exactly the two stamp products.
        standIn.waitUntil(() -> names(list).size() == 2);
        // The first tap on the price header sorts the two stamps; waitReplies lets the reply
        // arrive before the order is read.
        tap(screen, R.id.llPrice);
        standIn.waitReplies();
        assertEquals(Arrays.asList("生肖邮票大版", "生肖邮票小版"), names(list));
        // A second tap flips the order of the same two products.
        tap(screen, R.id.llPrice);
        standIn.waitUntil(() -> names(list).equals(Arrays.asList("生肖邮票小版", "生肖邮票大版")));

        // The row is fetched again because the list was reordered. The buy button starts order
        // confirmation, while a tap elsewhere on the row opens the detail with the product's id.
        row(list, "生肖邮票小版").findViewById(R.id.btn).performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), standIn.waitStarted(screen).getComponent().getClassName());
        row(list, "生肖邮票小版").performClick();
        Intent detail = standIn.waitStarted(screen);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p4", detail.getStringExtra("id"));
    }

    /** Limited-time discounts, running, coming and past, each tab with its own row texts. */
    @Test
    public void limitedDiscountsRunningComingAndPast() {
        LimitDiscountActivity screen = start(LimitDiscountActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.rvLimit);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The running tab holds one product before the banner and the rows are checked.
        standIn.waitUntil(() -> names(list).equals(Arrays.asList("生肖纪念币套装")));
        waitBanner(list);
        View running = row(list, "生肖纪念币套装");
        assertEquals("¥399", text(running, R.id.tvPrice));
        assertEquals("剩余8件", text(running, R.id.tvRight));
        assertEquals("抢购", text(running, R.id.btn));
        running.findViewById(R.id.btn).performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), standIn.waitStarted(screen).getComponent().getClassName());

        // Each tab reloads the list, so the wait is on the new names rather than on a count.
        tabs.getTabAt(1).select();
        standIn.waitUntil(() -> names(list).equals(Arrays.asList("生肖邮票大版")));
        assertEquals("限购2件", text(row(list, "生肖邮票大版"), R.id.tvRight));
        row(list, "生肖邮票大版").performClick();
        Intent detail = standIn.waitStarted(screen);
        assertEquals("pd2", detail.getStringExtra("id"));
        // Details opened from the limited list carry limit=true as well as the id.
        assertEquals(true, detail.getBooleanExtra("limit", false));

        tabs.getTabAt(2).select();
        standIn.waitUntil(() -> names(list).equals(Arrays.asList("第四套人民币小全套")));
        assertEquals("已售1件", text(row(list, "第四套人民币小全套"), R.id.tvLeft));
    }

    /** The home lists (featured, new, most favoured) with a keyword; scrolling loads past the first 20. */
    @Test
    public void homeListsSearchAndLoadPastTwenty() {
        // The type extra picks the home list; type 0 shows two products in a fixed order.
        RecyclerView featured = start(ProductListActivity.class, new Intent().putExtra("type", 0)).findViewById(R.id.rvProduct);
        standIn.waitUntil(() -> names(featured).equals(Arrays.asList("2019年熊猫金币30克", "第二套人民币五元")));
        RecyclerView favourite = start(ProductListActivity.class, new Intent().putExtra("type", 2)).findViewById(R.id.rvProduct);
        // Only the first two names are compared, since the most favoured list holds more products.
        standIn.waitUntil(() -> names(favourite).size() > 2);
        assertEquals(Arrays.asList("第二套人民币五元", "2019年熊猫金币30克"), names(favourite).subList(0, 2));

        // Seeds 24 new products so the new list spans two pages. The first load stops at 20, and
        // scrolling fetches the rest: 26 in all, counting the two new products already in the
        // store.
        for (int i = 0; i < 24; i++) {
            JsonObject product = new JsonObject();
            product.addProperty("shopId", "s1");
            product.addProperty("name", "新品银元" + i);
            product.addProperty("productType", 0);
            product.addProperty("status", 1);
            product.addProperty("price", 100 + i);
            product.addProperty("totalQuantity", 1);
            product.addProperty("isNewlyRecommend", true);
            standIn.server.store.insert("products", product);
        }
        ProductListActivity screen = start(ProductListActivity.class, new Intent().putExtra("type", 1));
        RecyclerView list = screen.findViewById(R.id.rvProduct);
        standIn.waitUntil(() -> names(list).size() == 20);
        // Bringing position 19, the last loaded product, into view triggers the next page.
        list.scrollToPosition(19);
        standIn.waitUntil(() -> names(list).size() == 26);

        // The keyword search replaces all loaded pages with the single match.
        search(screen, "熊猫");
        standIn.waitUntil(() -> names(list).equals(Arrays.asList("2019年熊猫金币30克")));
    }
}
