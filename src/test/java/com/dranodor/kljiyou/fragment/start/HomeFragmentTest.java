/*
 * Checks Home's first tab against the server store: channel names, the notice line, the bidding
 * and preview auctions, and the product sections, plus the screen and extras each tappable part
 * opens. start() builds Home and waits until every section has loaded. tap() then reads back the
 * Intent through the kept controller. The second test empties or changes parts of the store before
 * start, to show that sections hide, and it pauses and resumes the activity to show that auctions
 * are fetched again.
 */
package com.dranodor.kljiyou.fragment.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.notice.NoticeDetailActivity;
import com.dranodor.kljiyou.activity.product.AuctionActivity;
import com.dranodor.kljiyou.activity.product.AuctionDetailActivity;
import com.dranodor.kljiyou.activity.product.LimitDiscountActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductListActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Kept so tap() can read the started intent and so the second test can pause and resume the
     * activity.
     */
    private ActivityController<HomeActivity> controller;
    private HomeFragment fragment;

    private void start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // HomeFragment sits in rlContent as the tab Home shows first.
        fragment = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.rlContent);
        // The wait needs the favorites grid on screen and the channel cells filled in; settle then
        // lets the remaining loads finish.
        standIn.waitUntil(() -> fragment.rvFavorite.isShown() && fragment.rvChannel.getChildCount() > 0);
        standIn.settle();
    }

    /** The texts of one view of each row. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Formats an auction's stored time field to the minute, in the same yyyy-MM-dd HH:mm pattern a
     * card uses when the time is over an hour away.
     */
    private String minute(String auction, String field) {
        return TimeUtils.getString(standIn.server.store.get("auctions", auction).get(field).getAsLong(), "yyyy-MM-dd HH:mm");
    }

    /** Taps the view and returns the screen it opened. */
    private Intent tap(View view) {
        // ButterKnife takes one click per main-looper turn.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isShown());
        view.performClick();
        return StandIn.started(controller.get());
    }

    /** Banners, channels, notice line, auctions and products come from the server; a tap opens each one's screen. */
    @Test
    public void homeShowsTheServersContentAndOpensItsScreens() {
        start();
        List<String> channels = new ArrayList<>();
        for (JsonObject channel : standIn.server.store.all("channels")) {
            channels.add(channel.get("name").getAsString());
        }
        // Channel names must appear in the same order as the server store lists them.
        assertEquals(channels, texts(fragment.rvChannel, R.id.tvChannel));
        // The notice line joins both scroll texts, each followed by three spaces.
        assertEquals("新人注册送优惠券   本周六晚八点纪念币专场开拍   ", fragment.tvBullet.getText().toString());
        // Exactly one bidding auction and one preview auction show, each with its own name and,
        // for the preview, its consigner line.
        assertEquals(Arrays.asList("纪念钞专场"), texts(fragment.rvAuctionCompete, R.id.tvAuctionName));
        assertEquals(Arrays.asList("金银币预展"), texts(fragment.rvAuctionPreview, R.id.tvAuctionName));
        assertEquals(Arrays.asList("送拍机构：老李钱币"), texts(fragment.rvAuctionPreview, R.id.tvAuction));
        // Over an hour away, a card shows the minute: the bidding one's end, the preview's start.
        assertEquals(Arrays.asList(minute("a1", "realEndTime")), texts(fragment.rvAuctionCompete, R.id.tvTime));
        assertEquals(Arrays.asList(minute("a2", "beginTime")), texts(fragment.rvAuctionPreview, R.id.tvTime));
        assertTrue(texts(fragment.rvRecommend, R.id.tvName).contains("2019年熊猫金币30克"));
        assertTrue(texts(fragment.rvNew, R.id.tvName).contains("生肖邮票小版"));

        // The page on show is the first type-1 banner, a product.
        ViewPager pager = (ViewPager) ((ViewGroup) fragment.bannerWidget.findViewById(R.id.cbBanner)).getChildAt(0);
        Intent intent = tap(pager.getChildAt(0));
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p1", intent.getStringExtra("id"));
        intent = tap(fragment.rvChannel.getChildAt(0));
        assertEquals(LimitDiscountActivity.class.getName(), intent.getComponent().getClassName());
        intent = tap(fragment.llBullet);
        assertEquals(NoticeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sc1", intent.getStringExtra("noticeId"));
        intent = tap(fragment.rlAuctionCompete);
        assertEquals(AuctionActivity.class.getName(), intent.getComponent().getClassName());
        // The bidding header opens AuctionActivity on tab 2.
        assertEquals(2, intent.getIntExtra("selectTab", 0));
        intent = tap(fragment.rvAuctionCompete.getChildAt(0));
        assertEquals(AuctionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a1", intent.getStringExtra("auctionId"));
        intent = tap(fragment.rlFavorite);
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from type 2.
        assertEquals(2, intent.getIntExtra("type", -1));
        intent = tap(fragment.rvFavorite.getChildAt(0));
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Product grids show full rows of three; empty sections stay hidden, and auctions are asked again on resume. */
    @Test
    public void sectionsShowFullRowsAndHideWhatTheServerLacks() {
        // Marking p4 and pd1 as featured adds them to the featured products before Home loads.
        for (String id : new String[]{"p4", "pd1"}) {
            standIn.server.store.get("products", id).addProperty("isFeatured", true);
        }
        // With no scroll notices and no type-1 banners left, the notice line and the banner widget
        // are expected to stay hidden.
        standIn.server.store.all("scrolls").clear();
        standIn.server.store.all("banners").removeIf(banner -> banner.get("bannerType").getAsInt() == 1);
        start();
        // Row counts follow the store as edited above.
        assertEquals(3, fragment.rvRecommend.getChildCount());
        assertEquals(2, fragment.rvNew.getChildCount());
        assertEquals(6, fragment.rvFavorite.getChildCount());
        assertFalse(fragment.llBullet.isShown());
        assertFalse(fragment.bannerWidget.isShown());
        assertTrue(fragment.rvAuctionCompete.isShown());

        standIn.server.store.all("auctions").clear();
        // Pausing and resuming makes the fragment ask for auctions again; with none left, both
        // auction sections hide.
        controller.pause().resume();
        standIn.waitUntil(() -> !fragment.rlAuctionCompete.isShown());
        assertFalse(fragment.rvAuctionCompete.isShown());
        assertFalse(fragment.rlAuctionPreview.isShown());
    }
}
