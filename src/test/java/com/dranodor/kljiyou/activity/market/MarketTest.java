/*
 * Robolectric tests of the market screen, where a ViewPager holds one page per market tag. Each
 * page is a fragment with a RecyclerView of Market rows. The helpers find the page on show by
 * matching the fragment's "position" argument to the pager's current item, and they read row names
 * from the adapter's data. Other helpers type a keyword, tap the filter's two columns and check
 * the arrows. Both tests call LibraryScreens.forgetTags first. The second then fetches the tags
 * before the screen starts, so the two tests cover tags that are fetched later and tags that are
 * already there.
 */
package com.dranodor.kljiyou.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dranodor.base.domain.Market;
import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.CollectionDetailActivity;
import com.dranodor.kljiyou.activity.category.LibraryScreens;
import com.dranodor.kljiyou.adapter.market.MarketAdapter;
import com.dranodor.kljiyou.utils.MyUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set by each test before any helper runs; the helpers all read it.
     */
    private MarketActivity market;

    /** The names of the rows the page on show holds. */
    private List<String> rows() {
        // Reads the adapter's data rather than the laid-out children, so rows that are not yet
        // bound still count.
        RecyclerView list = page().getView().findViewById(R.id.rvCollect);
        List<String> names = new ArrayList<>();
        for (Market row : ((MarketAdapter) list.getAdapter()).getData()) {
            names.add(row.getShortDisplayName());
        }
        return names;
    }

    /** What the first row of the page on show says in one of its views. */
    private String firstRow(int id) {
        // Idles 50 ms so the list lays out its children; without this, getChildAt(0) can be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = page().getView().findViewById(R.id.rvCollect);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private Fragment page() {
        // The fragment manager can hold neighbouring pages too, so the page is chosen by position,
        // and only if its view exists.
        int current = ((ViewPager) market.findViewById(R.id.vPager)).getCurrentItem();
        for (Fragment fragment : market.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("position") == current && fragment.getView() != null) {
                return fragment;
            }
        }
        // Fails with the pager index when no page matches.
        throw new AssertionError("no page " + current);
    }

    private void waitRows(String... names) {
        // Matches names and their order exactly.
        standIn.waitUntil(() -> rows().equals(Arrays.asList(names)));
    }

    private void search(String keyword) {
        EditText search = market.findViewById(R.id.etSearch);
        search.setText(keyword);
        // The search runs on the IME search action, not on text change; an empty keyword brings
        // back the page's full list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the row of the filter's left (parent) or right (child) column. */
    private void filter(int listId, int position) {
        RecyclerView list = market.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The position is a child index on screen, not an adapter position.
        list.getChildAt(position).performClick();
    }

    private void arrows(boolean left, boolean right) {
        // isShown also needs every parent to be visible.
        assertEquals(left, market.findViewById(R.id.ibLeft).isShown());
        assertEquals(right, market.findViewById(R.id.ibRight).isShown());
    }

    /** A page per market tag, the keyword, the arrows, the two-level filter, and a row's collection. */
    @Test
    public void pagesByTagWithKeywordArrowsFilterAndRows() throws Exception {
        LibraryScreens.forgetTags();
        market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        waitRows("二版五元", "三版大全套");
        assertEquals("纸币行情", StandIn.text(market, R.id.tvTag));
        assertEquals("RMB2-5", firstRow(R.id.tvNum));
        assertEquals("二版五元", firstRow(R.id.tvName));
        assertEquals(MyUtils.getPrice(new BigDecimal(5200)), firstRow(R.id.tvPriceMarket));
        // On the first page only the right arrow shows; on the second only the left arrow shows,
        // so there are two pages.
        arrows(false, true);

        search("五元");
        waitRows("二版五元");
        search("");
        waitRows("二版五元", "三版大全套");

        StandIn.tap(market, R.id.ibRight);
        waitRows("庚申猴");
        assertEquals("邮票行情", StandIn.text(market, R.id.tvTag));
        arrows(true, false);

        // The filter's child tag takes its parent's page; the next page change drops it.
        assertFalse(market.findViewById(R.id.cFilter).isShown());
        StandIn.tap(market, R.id.tvFilter);
        filter(R.id.rvLeft, 0);
        // The right column starts with "全部", followed by the parent's child tags.
        assertEquals(Arrays.asList("全部", "第二套人民币", "第三套人民币"), LibraryScreens.texts(market, R.id.rvRight, R.id.tvCategory));
        // Position 2 picks the second child tag: the page shows only its rows, the tag label shows
        // its name and the filter panel closes.
        filter(R.id.rvRight, 2);
        waitRows("三版大全套");
        assertEquals("第三套人民币", StandIn.text(market, R.id.tvTag));
        assertFalse(market.findViewById(R.id.cFilter).isShown());
        arrows(false, true);
        StandIn.tap(market, R.id.tvFilter);
        filter(R.id.rvLeft, 0);
        filter(R.id.rvRight, 1);
        waitRows("二版五元");
        assertEquals("第二套人民币", StandIn.text(market, R.id.tvTag));
        StandIn.tap(market, R.id.ibRight);
        waitRows("庚申猴");
        assertEquals("邮票行情", StandIn.text(market, R.id.tvTag));
        // Leaving the page and coming back drops the child tag: the parent's label and both rows
        // return.
        StandIn.tap(market, R.id.ibLeft);
        waitRows("二版五元", "三版大全套");
        assertEquals("纸币行情", StandIn.text(market, R.id.tvTag));

        RecyclerView list = page().getView().findViewById(R.id.rvCollect);
        list.getChildAt(0).performClick();
        Intent detail = standIn.waitStarted(market);
        assertEquals(CollectionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets a one-element list holding the row's collection id.
        assertEquals(Arrays.asList("col5"), detail.getSerializableExtra("collectionList"));
    }

    /**
     * With the tags already fetched (as a tree), the first page loads while the screen starts and the filter has the
     * child tags; a parent without children is picked at once; a row whose collection is not in the library opens
     * nothing.
     */
    @Test
    public void cachedTagsChildlessParentAndMissingCollection() throws Exception {
        LibraryScreens.forgetTags();
        // Fetches the tags with an empty callback and waits until they are cached, before the
        // screen exists.
        MyUtils.getTagList(RuntimeEnvironment.getApplication(), () -> { });
        standIn.waitUntil(Tag::isCache);
        market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        waitRows("二版五元", "三版大全套");

        StandIn.tap(market, R.id.tvFilter);
        // The second parent has no child tags, so tapping it picks it and closes the filter at
        // once.
        filter(R.id.rvLeft, 1);
        waitRows("庚申猴");
        assertEquals("邮票行情", StandIn.text(market, R.id.tvTag));
        assertFalse(market.findViewById(R.id.cFilter).isShown());
        StandIn.tap(market, R.id.tvFilter);
        filter(R.id.rvLeft, 0);
        assertEquals(Arrays.asList("全部", "第二套人民币", "第三套人民币"), LibraryScreens.texts(market, R.id.rvRight, R.id.tvCategory));
        // "全部" picks the parent as a whole and restores both of its rows.
        filter(R.id.rvRight, 0);
        waitRows("二版五元", "三版大全套");
        assertEquals("纸币行情", StandIn.text(market, R.id.tvTag));

        // Deletes col6 from the server store, so the second row's collection can no longer be
        // found.
        standIn.server.store.all("collections").remove(standIn.server.store.get("collections", "col6"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((RecyclerView) page().getView().findViewById(R.id.rvCollect)).getChildAt(1).performClick();
        standIn.waitUntil(() -> "资源未找到".equals(StandIn.toast()));
        // Only a toast follows; no screen is started.
        assertNull(StandIn.started(market));
    }
}
