/*
 * Follows a topic from a collection's forum into PostDetailActivity. It checks the title, web page
 * and reply count, the login prompt for logged-out writing, posting a comment, opening replies and
 * sharing. comment and asksToLogIn are public static so other tests can reuse them. Both act on
 * the latest dialog ShadowDialog recorded, so each must run right after the tap that opens its
 * dialog. The reply count only appears once the page reports finished, which the test triggers by
 * hand.
 */
package com.dranodor.kljiyou.activity.category;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.notice.FollowActivity;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A topic (PostDetailActivity): its page, reply count, a comment on it, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Writes in the comment dialog that the screen opened, and sends it. */
    public static void comment(String words) {
        // getLatestDialog returns the most recently shown dialog, so this relies on the comment
        // dialog being the last one opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText(words);
        dialog.findViewById(R.id.tvSend).performClick();
    }

    /** Logged out, writing asks to log in first; its confirm opens the login screen. */
    public static void asksToLogIn(Activity screen, int writeId) {
        StandIn.tap(screen, writeId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), StandIn.started(screen).getComponent().getClassName());
    }

    /** The topic's page and its reply count; a comment (after logging in) counts; replies open; shared. */
    @Test
    public void aTopicShowsItsRepliesTakesACommentAndIsShared() {
        // Reuses CollectionDetailTest.open; the forum's first row is the pinned topic po1.
        CollectionDetailActivity collection = CollectionDetailTest.open("col1");
        StandIn.tap(collection, R.id.llForum);
        standIn.waitUntil(() -> !rows(collection, R.id.rvForum).isEmpty());
        row(collection, R.id.rvForum, 0).findViewById(R.id.llItem).performClick();
        PostDetailActivity screen = Robolectric.buildActivity(PostDetailActivity.class, StandIn.started(collection)).setup().get();
        assertEquals("猴票真假鉴别", text(screen, R.id.tvCenter));
        WebView web = screen.findViewById(R.id.mwv);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/web/post/detail/po1"));
        // Robolectric does not load pages, so onPageFinished is called on the screen's own
        // WebViewClient by hand. The count is shown only after this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        standIn.waitUntil(() -> text(screen, R.id.tvCount).equals("2"));

        asksToLogIn(screen, R.id.tvReview);
        // Once logged in, the same tap opens the comment dialog instead of the login prompt.
        standIn.login("u2");
        StandIn.tap(screen, R.id.tvReview);
        comment("我也收了一枚");
        // The count rises from 2 to 3 once the reply is stored.
        standIn.waitUntil(() -> text(screen, R.id.tvCount).equals("3"));
        assertEquals("评论成功", StandIn.toast());
        List<JsonObject> replies = standIn.server.store.where("posts", "parentId", "po1");
        // The last reply found for po1 is taken as the one just sent. Its userId and content are
        // joined so one assertion checks both.
        JsonObject reply = replies.get(replies.size() - 1);
        assertEquals("u2 我也收了一枚", reply.get("userId").getAsString() + " " + reply.get("content").getAsString());

        StandIn.tap(screen, R.id.tvCount);
        Intent follow = StandIn.started(screen);
        assertEquals(FollowActivity.class.getName(), follow.getComponent().getClassName());
        // The three extras are joined for one assertion: itemType is 0, itemId is expected as the
        // string -1, and parentId as the topic's id.
        assertEquals("0 -1 po1", follow.getIntExtra("itemType", -1) + " " + follow.getStringExtra("itemId") + " "
                + follow.getStringExtra("parentId"));
        // On this screen the share icon is ivShare; the shared text holds the topic title and its
        // share URL.
        String shared = LibraryScreens.share(screen, R.id.ivShare);
        assertTrue(shared, shared.contains("猴票真假鉴别") && shared.contains("/web/post/detail/po1?forShare=true"));
    }
}
