/*
 * Drives FollowActivity under Robolectric against the seeded server store held by StandIn. It
 * opens the screen through FollowActivity.goActivity the way a topic or article page would, then
 * reads the R.id.rvReview rows as Post contents. The helpers open, contents and like serve both
 * tests. like clicks a row's checkbox and then waits for that row's count text to change. Each
 * test checks the listed order, the login prompt on writing, and what the store holds after a
 * like, an unlike or a new comment.
 */
package com.dranodor.kljiyou.activity.notice;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.dranodor.base.domain.Post;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.PostDetailTest;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** All replies to a topic or comments on an article (FollowActivity): liking one, writing one. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /**
     * JUnit builds the class anew for each test, so each test gets its own StandIn, which it uses
     * to read the server store and to log users in.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** As the topic's and the article's pages open it. */
    private static FollowActivity open(int itemType, String itemId, String parentId) {
        // This bare Activity only acts as the caller, so that the intent goActivity starts from it
        // can be captured.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FollowActivity.goActivity(page, itemType, itemId, parentId);
        // StandIn.started(page) yields the intent goActivity launched, so the screen receives
        // exactly the extras its real caller would set.
        return Robolectric.buildActivity(FollowActivity.class, StandIn.started(page)).setup().get();
    }

    private static List<String> contents(Activity screen) {
        // Each item is cast to Post, so the list must hold only Post items for this helper to
        // work.
        return rows(screen, R.id.rvReview).stream().map(p -> ((Post) p).getContent()).collect(Collectors.toList());
    }

    private void like(FollowActivity screen, int position, String count) {
        row(screen, R.id.rvReview, position).findViewById(R.id.cbPoint).performClick();
        // The click alone does not show that the server answered. Waiting until the count text
        // equals the expected value ties the check to the reply arriving.
        standIn.waitUntil(() -> text(row(screen, R.id.rvReview, position), R.id.tvPoint).equals(count));
    }

    /** A topic's replies, newest first; a like counts and is taken back; a reply (after logging in) joins them. */
    @Test
    public void aTopicsRepliesAreLikedAndAnswered() {
        // Item type 0, item id "-1" and parent "po1" open a topic's replies. The second test uses
        // type 1 with the article id and an empty parent instead.
        FollowActivity screen = open(0, "-1", "po1");
        // The expected order puts the later reply first, which is the newest-first order.
        standIn.waitUntil(() -> contents(screen).equals(Arrays.asList("谢谢分享。", "背胶最关键。")));
        assertEquals("全部跟帖", StandIn.text(screen, R.id.tvCenter));
        View second = row(screen, R.id.rvReview, 1);
        assertEquals("店主老李 0", text(second, R.id.tvName) + " " + text(second, R.id.tvPoint));
        // This runs before standIn.login, so tapping write must meet the logged-out state and ask
        // for a login.
        PostDetailTest.asksToLogIn(screen, R.id.tvWrite);

        standIn.login("u1");
        // Row 1 is reply po4. Its count goes from 0 to 1, and the store then holds a favorites
        // entry for po4 with userId u1 and type 0.
        like(screen, 1, "1");
        assertTrue(((CheckBox) row(screen, R.id.rvReview, 1).findViewById(R.id.cbPoint)).isChecked());
        JsonObject like = standIn.server.store.where("favorites", "itemId", "po4").get(0);
        assertEquals("u1 0", like.get("userId").getAsString() + " " + like.get("type").getAsInt());
        // A second click takes the like back: the count returns to 0, the box is unchecked, and
        // the favorites entry for po4 is removed.
        like(screen, 1, "0");
        assertFalse(((CheckBox) row(screen, R.id.rvReview, 1).findViewById(R.id.cbPoint)).isChecked());
        assertTrue(standIn.server.store.where("favorites", "itemId", "po4").isEmpty());

        StandIn.tap(screen, R.id.tvWrite);
        PostDetailTest.comment("鉴定证书也要看");
        // The new reply lands on top, ahead of the two older ones.
        standIn.waitUntil(() -> contents(screen).equals(Arrays.asList("鉴定证书也要看", "谢谢分享。", "背胶最关键。")));
        assertEquals("评论成功", StandIn.toast());
    }

    /** An article's comments; a new comment is the article's, not a reply. */
    @Test
    public void anArticlesCommentsAreListedAndAnswered() {
        standIn.login("u2");
        // The user is logged in before the screen opens, so no login prompt comes between tapping
        // write and the comment form.
        FollowActivity screen = open(1, "ar1", "");
        standIn.waitUntil(() -> contents(screen).equals(Arrays.asList("期待新版。")));
        StandIn.tap(screen, R.id.tvWrite);
        PostDetailTest.comment("首日封哪里买？");
        standIn.waitUntil(() -> contents(screen).equals(Arrays.asList("首日封哪里买？", "期待新版。")));
        List<JsonObject> comments = standIn.server.store.where("posts", "itemId", "ar1");
        // The last stored post for ar1 is taken as the new one. It must have itemType 1 and author
        // u2, and no parentId field at all, which is what separates an article comment from a
        // reply.
        JsonObject comment = comments.get(comments.size() - 1);
        assertEquals("1 u2 false", comment.get("itemType").getAsInt() + " " + comment.get("userId").getAsString() + " "
                + comment.has("parentId"));
    }
}
