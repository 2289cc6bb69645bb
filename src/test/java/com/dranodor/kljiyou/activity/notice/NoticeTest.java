package com.dranodor.kljiyou.activity.notice;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranodor.base.domain.Notice;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.LibraryScreens;
import com.dranodor.kljiyou.activity.market.MarketActivity;
import com.dranodor.kljiyou.activity.order.OrderDetailActivity;
import com.dranodor.kljiyou.activity.product.AuctionDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.dranodor.kljiyou.fragment.message.InfoFragment;
import com.dranodor.kljiyou.fragment.message.NoticeFragment;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 and 4: the message centre (NoticeActivity) with its notices and chats, and a notice's page. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @Rule
    public StandIn standIn = new StandIn();

    private static int bell(android.app.Activity screen) {
        // Returns the resource id the bell's drawable was created from. That is how the tests tell
        // nav_btn_notice_pre from nav_btn_notice.
        return shadowOf(((ImageView) screen.findViewById(R.id.ivNotice)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> titles(NoticeActivity centre) {
        List<String> titles = new ArrayList<>();
        for (Object notice : rows(centre, R.id.rvNotice)) {
            titles.add(((Notice) notice).getTitle());
        }
        return titles;
    }

    private static boolean unread(NoticeActivity centre, int position) {
        // isShown is true only when the view and all of its ancestors are visible, so the row must
        // be laid out and attached.
        return row(centre, R.id.rvNotice, position).findViewById(R.id.tvReaded).isShown();
    }

    /** A screen's bell opens the message centre (logged out: login); it holds the notices and the chats. */
    @Test
    public void theBellOpensTheMessageCentreWithNoticesAndChats() {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        StandIn.tap(market, R.id.ivNotice);
        // When logged out, the bell leads to LoginActivity instead of the centre.
        assertEquals(LoginActivity.class.getName(), StandIn.started(market).getComponent().getClassName());
        standIn.login("u1");
        // The order matters here. The chat client logs in as u2 to send a text to u1, then logs
        // back in as u1, so the centre's chat list sees the conversation from u1's side.
        EaseuiUtils.login("u2");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("还有货吗", "u1"));
        EaseuiUtils.login("u1");
        StandIn.tap(market, R.id.ivNotice);
        Intent intent = StandIn.started(market);
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());

        NoticeActivity centre = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        // The centre opens on the notices fragment.
        assertTrue(centre.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof NoticeFragment);
        // Only two notices belong to u1 here, and the newest one is listed first.
        standIn.waitUntil(() -> titles(centre).size() == 2);
        assertEquals("订单已发货", titles(centre).get(0));
        StandIn.tap(centre, R.id.rbInfo);
        assertTrue(centre.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof InfoFragment);
        ArrayList<View> found = new ArrayList<>();
        centre.findViewById(R.id.flContent).findViewsWithText(found, "还有货吗", View.FIND_VIEWS_WITH_TEXT);
        // The chat list is found through the view showing the message, whose grandparent must be
        // the ListView. This ties the test to that depth of layout.
        ListView chats = (ListView) found.get(0).getParent().getParent();
        assertEquals(1, chats.getCount());
        // performItemClick with a freshly built row view fires the list's item listener the way a
        // tap would.
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        Intent chat = StandIn.started(centre);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens on the other party, u2.
        assertEquals("u2", chat.getStringExtra("userId"));
        StandIn.tap(centre, R.id.rbNotice);
        assertTrue(centre.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof NoticeFragment);
        // EMClient is a singleton, so the chat login is undone here to keep it out of later tests.
        EaseuiUtils.logout();
    }

    /** The user's notices by page; one deleted; one opened and read; all marked read, and the bell follows. */
    @Test
    public void noticesPagedDeletedReadAndAllMarkedReadAsTheBellFollows() {
        // Twenty read notices for u1, with createdAt from 1000 down to 981, sort after the two
        // seeded ones. The first page then holds 20, and a scroll brings the total to 22.
        for (int i = 0; i < 20; i++) {
            JsonObject old = new JsonObject();
            old.addProperty("userId", "u1");
            old.addProperty("title", "旧通知" + i);
            old.addProperty("isReaded", true);
            standIn.server.store.insert("notices", old).addProperty("createdAt", 1000 - i);
        }
        // Another user's notice is not on the list.
        JsonObject others = new JsonObject();
        others.addProperty("userId", "u2");
        others.addProperty("title", "别人的通知");
        standIn.server.store.insert("notices", others);
        standIn.login("u1");
        // The controller is kept so the market screen can be paused and resumed at the end.
        ActivityController<MarketActivity> controller = Robolectric.buildActivity(MarketActivity.class).setup();
        MarketActivity market = controller.get();
        // While u1 has an unread notice, the bell must show nav_btn_notice_pre.
        standIn.waitUntil(() -> bell(market) == R.mipmap.nav_btn_notice_pre);
        StandIn.tap(market, R.id.ivNotice);
        NoticeActivity centre = Robolectric.buildActivity(NoticeActivity.class, StandIn.started(market)).setup().get();
        standIn.waitUntil(() -> titles(centre).size() == 20);
        LibraryScreens.scrollDown(centre, R.id.rvNotice);
        standIn.waitUntil(() -> titles(centre).size() == 22);
        assertEquals("订单已发货", titles(centre).get(0));
        assertEquals("欢迎", titles(centre).get(1));
        // Row 0 is unread and shows its marker. Row 1 is read and does not.
        assertTrue(unread(centre, 0));
        assertFalse(unread(centre, 1));

        // A long press asks for confirmation in an AlertDialog. Its positive button deletes the
        // notice, which is n2, the one shown in row 1.
        row(centre, R.id.rvNotice, 1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        standIn.waitUntil(() -> !titles(centre).contains("欢迎"));
        assertNull(standIn.server.store.find("notices", "n2"));

        // Opening row 0 starts the detail for n1. Its marker must be gone at once, with no wait.
        row(centre, R.id.rvNotice, 0).performClick();
        Intent detail = StandIn.started(centre);
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n1", detail.getStringExtra("noticeId"));
        assertFalse(unread(centre, 0));

        StandIn.tap(centre, R.id.tvRead);
        // The wait is on the toast, and only then is n1 expected to be read in the store.
        standIn.waitUntil(() -> "已全部标为已读".equals(StandIn.toast()));
        assertTrue(standIn.server.store.find("notices", "n1").get("isReaded").getAsBoolean());
        // The market screen is paused and resumed before the plain icon is awaited, so the test
        // relies on the resume to refresh the bell.
        controller.pause().resume();
        standIn.waitUntil(() -> bell(market) == R.mipmap.nav_btn_notice);
    }

    /** A notice's page is asked with the user's token; its links open a product, an order, the Deal tab or a lot. */
    @Test
    public void aNoticePageLinksToItsProductOrderDealsAndAuction() {
        // The login comes first because the page request must carry u1's userToken in its
        // Authorization header.
        standIn.login("u1");
        NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent().putExtra("noticeId", "n1")).setup().get();
        WebView web = screen.findViewById(R.id.mwv);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/message/detail/n1"));
        assertEquals(standIn.server.store.get("users", "u1").get("userToken").getAsString(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each row holds a link, the screen it must start, and an extra's name with its expected
        // value as text (null means no extra is checked). The same type 5 link starts three
        // different screens depending on subType 1, 3 or none. Type 6 sets isUser to true only
        // when itemMark is C.
        String[][] links = {
                {"app://p1?type=4", ProductDetailActivity.class.getName(), "id", "p1"},
                {"app://o1?type=6&itemMark=C", OrderDetailActivity.class.getName(), "isUser", "true"},
                {"app://o1?type=6", OrderDetailActivity.class.getName(), "isUser", "false"},
                {"app://p3?type=5&subType=1", ProductCompeteActivity.class.getName(), null, null},
                {"app://p3?type=5&subType=3", HomeActivity.class.getName(), "filterStatus", "1"},
                {"app://p3?type=5", HomeActivity.class.getName(), "tag", "4"},
                {"app://a1?type=7", AuctionDetailActivity.class.getName(), "auctionId", "a1"},
        };
        for (String[] link : links) {
            // shouldOverrideUrlLoading must return true for every link, which means the WebView
            // does not load the link itself.
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            Intent next = StandIn.started(screen);
            assertEquals(link[0], link[1], next.getComponent().getClassName());
            if (link[2] != null) {
                // String.valueOf turns the extra of any type into text, so it can be compared with
                // the table's strings, for example a true isUser becomes "true".
                assertEquals(link[0], link[3], String.valueOf(next.getExtras().get(link[2])));
            }
        }
    }
}
