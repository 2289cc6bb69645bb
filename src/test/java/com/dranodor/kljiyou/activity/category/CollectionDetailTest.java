/*
 * Exercises CollectionDetailActivity's three tabs against server data: the introduction web page
 * with swipe navigation and sharing, the related-goods list switched by three tab buttons, and the
 * paged forum list. open launches the screen from a plain host activity with start index 0, so
 * every test begins on the first id it passes. swipe synthesizes one touch gesture and drains the
 * looper, while page and goods read what the screen currently shows.
 */
package com.dranodor.kljiyou.activity.category;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.Product;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** A collection's page (CollectionDetailActivity): its introduction, related goods and forum. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDetailTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Opened from a list of collections, as a row of CollectionListActivity opens it. */
    static CollectionDetailActivity open(String... ids) {
        // A bare Activity is enough as the launcher because only the intent it starts is used
        // afterwards.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The ids are copied into an ArrayList, the list type goActivity takes, and index 0 makes
        // the first id current.
        CollectionDetailActivity.goActivity(list, new ArrayList<>(Arrays.asList(ids)), 0);
        return Robolectric.buildActivity(CollectionDetailActivity.class, StandIn.started(list)).setup().get();
    }

    /** A quick horizontal swipe across the view. */
    private static void swipe(View view, float fromX, float toX) {
        // All three events share one down time, as a single gesture needs. The move and up follow
        // 20 ms and 40 ms later at a fixed y of 300, so the 500 px spans used by the tests form a
        // quick, purely horizontal gesture.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        // Idling lets the screen's reaction run before the caller checks, such as loading the next
        // URL or posting a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String page(Activity screen) {
        // Robolectric's WebView shadow records the last URL passed to a load call, so this tells
        // which collection is shown without rendering anything.
        return shadowOf((WebView) screen.findViewById(R.id.wv)).getLastLoadedUrl();
    }

    private static List<String> goods(Activity screen) {
        // Reads the adapter's data rather than laid-out rows, so it counts items that are off
        // screen too.
        return LibraryScreens.<Product>rows(screen, R.id.rvGoods).stream().map(Product::getName).collect(Collectors.toList());
    }

    /** The introduction page; swiping moves through the list to its ends; the collection is shared. */
    @Test
    public void introductionSwipesThroughTheListAndIsShared() {
        standIn.login("u1"); // the favourite state is asked for too
        // With ids col1 then col2, a right-to-left swipe (600 to 100) moves forward and a
        // left-to-right swipe moves back.
        CollectionDetailActivity screen = open("col1", "col2");
        View web = screen.findViewById(R.id.wv);
        assertTrue(page(screen).endsWith("/web/collection/detail/col1"));
        assertEquals("简介", StandIn.text(screen, R.id.tvCenter));
        swipe(web, 600, 100);
        assertTrue(page(screen).endsWith("/web/collection/detail/col2"));
        // At col2, the last id, a forward swipe keeps the page and only shows a toast.
        swipe(web, 600, 100);
        assertEquals("已经是最后一个了", StandIn.toast());
        // Pending work from the previous swipe finishes before the next gesture begins.
        standIn.settle();
        swipe(web, 100, 600);
        assertTrue(page(screen).endsWith("/web/collection/detail/col1"));
        swipe(web, 100, 600);
        standIn.settle();
        assertEquals("已经是第一个了", StandIn.toast()); // and no failure of the collection or its favourite state

        // The swipes ended back on col1, so the share text carries that collection's name, its
        // intro and its share URL.
        String shared = LibraryScreens.share(screen, R.id.ivRight);
        assertTrue(shared, shared.contains("庚申年猴票") && shared.contains("第一轮生肖邮票首枚")
                && shared.contains("/web/collection/detail/col1?forShare=true"));
    }

    /** Fixed-price goods, coming and running auctions of the collection shown, each opening its page. */
    @Test
    public void relatedGoodsByTabEachOpeningItsPage() {
        // col4 is current at first; col6 is reached later by one forward swipe.
        CollectionDetailActivity screen = open("col4", "col6");
        // Each of llGoods, llPre and llCompeteBuy reloads rvGoods with its own kind of goods. The
        // wait polls until the expected names appear.
        StandIn.tap(screen, R.id.llGoods);
        standIn.waitUntil(() -> goods(screen).equals(Collections.singletonList("2019年熊猫金币30克")));
        row(screen, R.id.rvGoods, 0).performClick();
        Intent product = StandIn.started(screen);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // Fixed-price goods open ProductDetailActivity with an "id" extra, while auction lots open
        // ProductCompeteActivity with "productId".
        assertEquals("p1", product.getStringExtra("id"));
        StandIn.tap(screen, R.id.llPre);
        standIn.waitUntil(() -> goods(screen).equals(Collections.singletonList("1995年熊猫银币")));
        row(screen, R.id.rvGoods, 0).performClick();
        Intent lot = StandIn.started(screen);
        assertEquals(ProductCompeteActivity.class.getName(), lot.getComponent().getClassName());
        assertEquals("p6", lot.getStringExtra("productId"));
        StandIn.tap(screen, R.id.llCompeteBuy);
        standIn.waitUntil(() -> goods(screen).isEmpty()); // lot p3 runs, but for another collection

        // Back on the intro tab, one forward swipe makes col6 current, and the goods tabs then
        // query for col6.
        StandIn.tap(screen, R.id.llIntro);
        swipe(screen.findViewById(R.id.wv), 600, 100);
        StandIn.tap(screen, R.id.llGoods);
        standIn.settle();
        assertEquals(Collections.emptyList(), goods(screen)); // col6 has a lot only
        StandIn.tap(screen, R.id.llCompeteBuy);
        standIn.waitUntil(() -> goods(screen).equals(Collections.singletonList("第三套人民币纪念钞")));
        row(screen, R.id.rvGoods, 0).performClick();
        assertEquals("p3", StandIn.started(screen).getStringExtra("productId"));
    }

    /** The collection's topics, its pinned one first, 20 a page; a topic opens. */
    @Test
    public void forumListsTheCollectionsTopicsPaged() {
        // Adds 21 topics for col1, each one minute older than the last (createdAt is now minus i
        // minutes). Together with the seeded pinned topic, that fills a first page of 20 and
        // leaves two for the next page. createdAt is added on the object that insert returns.
        for (int i = 0; i < 21; i++) {
            JsonObject topic = new JsonObject();
            topic.addProperty("itemType", 0);
            topic.addProperty("itemId", "col1");
            topic.addProperty("userId", "u2");
            topic.addProperty("title", "帖子" + i);
            topic.addProperty("content", "内容" + i);
            standIn.server.store.insert("posts", topic).addProperty("createdAt", System.currentTimeMillis() - i * 60000);
        }
        CollectionDetailActivity screen = open("col1");
        StandIn.tap(screen, R.id.llForum);
        // Page one holds the pinned topic first, then 帖子0 to 帖子18, newest first.
        standIn.waitUntil(() -> rows(screen, R.id.rvForum).size() == 20);
        assertEquals("论坛", StandIn.text(screen, R.id.tvCenter));
        View first = row(screen, R.id.rvForum, 0);
        assertEquals(Arrays.asList("猴票真假鉴别", "2人跟帖", "买家小王"),
                Arrays.asList(text(first, R.id.tvTitle), text(first, R.id.tvFollowCount), text(first, R.id.tvName)));
        // isShown is true only when the view and all its ancestors are visible, so this checks
        // that the pin badge is actually displayed.
        assertTrue(first.findViewById(R.id.tvTop).isShown());
        assertEquals("帖子0", text(row(screen, R.id.rvForum, 1), R.id.tvTitle));
        // The click goes to llItem inside the row, since that is where the topic's click is
        // handled here.
        row(screen, R.id.rvForum, 0).findViewById(R.id.llItem).performClick();
        Intent detail = StandIn.started(screen);
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("po1", ((Post) detail.getSerializableExtra("post")).getId());

        // Scrolling to the last loaded row triggers the next page, which adds 帖子19 and 帖子20. Index
        // 21 is therefore the oldest inserted topic, i = 20.
        LibraryScreens.scrollDown(screen, R.id.rvForum);
        standIn.waitUntil(() -> rows(screen, R.id.rvForum).size() == 22);
        assertEquals("内容20", LibraryScreens.<Post>rows(screen, R.id.rvForum).get(21).getContent());
    }
}
