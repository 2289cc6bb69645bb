/*
 * Checks PostListActivity's category tabs and PostSearchActivity's keyword search against server
 * data. Tag's static cache is cleared first so the tab names come from this server. The list
 * screen is built from the intent goActivity starts. shows waits until the adapter's titles equal
 * the expected ones in order. texts reads visible tvTop pin badges from laid-out rows, which is
 * why the tall screen qualifier matters.
 */
package com.dranodor.kljiyou.activity.category;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dranodor.base.domain.Post;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The forum by category tab (PostListActivity) and its search (PostSearchActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a tall screen shows every row
public class PostListTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Titles come from the adapter's data, in list order, including rows that are not laid out.
     */
    private static List<String> titles(Activity screen) {
        return LibraryScreens.<Post>rows(screen, R.id.rvPost).stream().map(Post::getTitle).collect(Collectors.toList());
    }

    private void shows(Activity screen, String... titles) {
        // Called with no titles, it waits until the list is empty.
        standIn.waitUntil(() -> titles(screen).equals(Arrays.asList(titles)));
    }

    /** Recommended shows every topic, a category tab its own (forum-wide pins marked); search finds by words. */
    @Test
    public void tabsListTheForumsTopicsAndTheSearchFindsThem() throws Exception {
        LibraryScreens.forgetTags();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PostListActivity.goActivity(home);
        PostListActivity screen = Robolectric.buildActivity(PostListActivity.class, StandIn.started(home)).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Recommended, the tab selected at start, lists all three topics.
        shows(screen, "五元券品相讨论", "熊猫金币收藏心得", "猴票真假鉴别");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "纸币", "金银币", "邮票"), names);
        // texts counts only badges that are shown, so an empty result means no visible pin on this
        // tab.
        assertEquals(Collections.emptyList(), texts(screen, R.id.rvPost, R.id.tvTop)); // no pin badge here
        tabs.getTabAt(2).select();
        shows(screen, "熊猫金币收藏心得");
        // On the 金银币 tab, its one topic carries a visible pin badge.
        assertEquals(1, texts(screen, R.id.rvPost, R.id.tvTop).size());
        tabs.getTabAt(1).select();
        shows(screen, "五元券品相讨论"); // a collection of a sub-category
        tabs.getTabAt(3).select();
        shows(screen, "猴票真假鉴别");
        assertEquals(Collections.emptyList(), texts(screen, R.id.rvPost, R.id.tvTop)); // pinned in its collection only

        // tvSearch starts PostSearchActivity, which is then built from that intent.
        StandIn.tap(screen, R.id.tvSearch);
        Intent next = StandIn.started(screen);
        PostSearchActivity search = Robolectric.buildActivity(PostSearchActivity.class, next).setup().get();
        EditText field = search.findViewById(R.id.etSearch);
        field.setText("品相");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(search, "五元券品相讨论");
        field.setText("背胶"); // in a topic's content
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(search, "猴票真假鉴别");
        field.setText("古钱");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match leaves the list empty.
        shows(search);
        ArrayList<View> empty = new ArrayList<>();
        // With no data, the adapter's empty view takes position 0. findViewsWithText collects the
        // views showing this text, and exactly one is expected.
        row(search, R.id.rvPost, 0).findViewsWithText(empty, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, empty.size());
    }
}
