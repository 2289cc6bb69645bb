/*
 * Checks the auction screens against the StandIn server. AuctionActivity's tabs list sessions by
 * stage under a banner header, and AuctionDetailActivity shows one session with its lots and a
 * share panel. Both tests read rows through texts(), which collects one text view per visible row.
 * They also change the store directly to move a session from one stage to another. The adapters
 * put a header row first, so clicks on a session or a lot use child 1.
 */
package com.dranodor.kljiyou.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.start.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Auction sessions by stage (AuctionActivity) and one session with its lots (AuctionDetailActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a tall screen shows every row
public class AuctionTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** One text view of each row that has it (the header rows have none), once the list has been laid out. */
    private static List<String> texts(RecyclerView list, int id) {
        // A 50 ms idle lets the RecyclerView lay out and bind after the last change, before its
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // A row counts only if it has the view and the view is shown, which leaves out header
            // rows and hidden fields.
            if (view != null && view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private List<String> stage(AuctionActivity screen, int tab) {
        RecyclerView list = screen.findViewById(R.id.rvCompete);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        standIn.settle();
        return texts(list, R.id.tvTop);
    }

    /** Home's header opens the preview stage; each stage lists its sessions by the clock, under the banner. */
    @Test
    public void sessionsByStageFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        standIn.waitUntil(() -> home.findViewById(R.id.rlAuctionPreview).isShown());
        StandIn.click(home, R.id.rlAuctionPreview);
        AuctionActivity screen = Robolectric.buildActivity(AuctionActivity.class, StandIn.started(home)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvCompete);
        // Waiting for exactly one session row and one header keeps the assertions from running
        // against a half-filled list.
        standIn.waitUntil(() -> texts(list, R.id.tvTop).size() == 1
                && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount() == 1);
        assertEquals(Arrays.asList("金银币预展"), texts(list, R.id.tvTop));
        assertTrue(texts(list, R.id.tvCenter).get(0).startsWith("展期: "));
        assertEquals(Arrays.asList("（本场共1件拍品）"), texts(list, R.id.tvBottom));

        assertEquals(Arrays.asList("纪念钞专场"), stage(screen, 1));
        assertTrue(texts(list, R.id.tvCenter).get(0).startsWith("剩余时间: "));
        assertEquals(Arrays.asList("往期纸钞专场"), stage(screen, 2));
        // Child 0 is the header, so child 1 is the first session; on tab 2 that is a3.
        list.getChildAt(1).findViewById(R.id.aiwItem).performClick();
        Intent detail = StandIn.started(screen);
        assertEquals(AuctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a3", detail.getStringExtra("auctionId"));

        // The preview's start time passes: the session is bidding now.
        standIn.server.store.get("auctions", "a2").addProperty("beginTime", System.currentTimeMillis() - 1000);
        assertEquals(Arrays.asList("纪念钞专场", "金银币预展"), stage(screen, 1));
        assertEquals(Arrays.asList(), stage(screen, 0));
    }

    /** A session's page with its lots (asked for once the list exists); a lot opens; the session is shared. */
    @Test
    public void sessionWithItsLotsAndShare() {
        AuctionDetailActivity screen = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), AuctionDetailActivity.class).putExtra("auctionId", "a1")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvProduct);
        // Two price rows mean both lots are bound.
        standIn.waitUntil(() -> texts(list, R.id.tvPrice).size() == 2);
        assertEquals("竞买中", StandIn.text(screen, R.id.tvCenter));
        // The session is bidding, so the commit button stays hidden.
        assertFalse(screen.findViewById(R.id.btnCommit).isShown());
        assertEquals(Arrays.asList("纪念钞专场"), texts(list, R.id.tvTop));
        assertEquals(Arrays.asList("（本场共2件拍品）"), texts(list, R.id.tvBottom));
        assertEquals(Arrays.asList("LOT 1 第三套人民币纪念钞", "LOT 2 建国钞整版"), texts(list, R.id.tvName));
        // The lot with bids shows its current price, and the lot with none shows its starting
        // price.
        assertEquals(Arrays.asList("当前价: ¥110", "起拍价: ¥800"), texts(list, R.id.tvPrice));
        assertEquals(Arrays.asList("2次出价", "0次出价"), texts(list, R.id.tvLeft));
        // Child 1 is the first lot under the header, LOT 1, which is p3.
        list.getChildAt(1).performClick();
        Intent lot = StandIn.started(screen);
        assertEquals(ProductCompeteActivity.class.getName(), lot.getComponent().getClassName());
        assertEquals("p3", lot.getStringExtra("productId"));

        StandIn.tap(screen, R.id.ivCollect);
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the share panel is the share action; it leads to a chooser that wraps a text
        // intent.
        panel.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = StandIn.started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the message, so a failure prints the whole shared text.
        assertTrue(text, text.contains("纪念钞专场") && text.contains("共2件拍品")
                && text.contains("/web/auction/detail/a1?forShare=true"));
    }
}
