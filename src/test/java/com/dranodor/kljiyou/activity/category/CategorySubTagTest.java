/*
 * Drives the category flow end to end under Robolectric. It clears Tag's static cached lists and
 * adds a third-level tag to the server store, then opens HomeActivity and switches to the category
 * tab. From there it follows the started intents into CategorySubTagActivity and then
 * CollectionListActivity. Each screen is built from the intent the previous one started, so the
 * steps must run in this order. The row and name helpers read laid-out rows after draining the
 * main looper, and the assertions check both the navigation extras and which tag carries the
 * highlight colour.
 */
package com.dranodor.kljiyou.activity.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategorySubTagTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Pending main-looper work is drained first so adapter updates and layout have run.
     * findViewByPosition only returns views that are laid out, so a position that is not on screen
     * gives null and the caller's findViewById would throw.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Assumes the row holds a TextView with id tvName and reads its current text.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvName)).getText().toString();
    }

    /** A category's sub-tags in two levels, from the Category tab; a tapped tag is highlighted and opens its collections. */
    @Test
    public void subTagsLeadToTheirCollections() throws Exception {
        // Tag keeps what it once fetched for the whole process: empty it, so this test fetches.
        for (Field field : Tag.class.getDeclaredFields()) {
            // Fields are matched by static modifier and declared type alone, so every static List
            // field of Tag is emptied whatever its name; field.get(null) works only because the
            // fields are static.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == List.class) {
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        }
        // The tag's parentId is t11, which puts it inside the first sub-tag row as a third-level
        // cell, as asserted below. It must be stored before HomeActivity starts so the fetch
        // includes it.
        JsonObject third = new JsonObject();
        third.addProperty("id", "t111");
        third.addProperty("name", "壹圆券");
        third.addProperty("tagType", Tag.TYPE_CATEGORY);
        third.addProperty("parentId", "t11");
        standIn.server.store.all("tags").add(third);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.click(home, R.id.rbCategory);
        // The grid fills only after an asynchronous fetch, so the wait checks both that the view
        // exists and that it has laid-out children.
        standIn.waitUntil(() -> home.findViewById(R.id.rvCategory) != null
                && ((RecyclerView) home.findViewById(R.id.rvCategory)).getChildCount() > 0);
        RecyclerView grid = home.findViewById(R.id.rvCategory);
        assertEquals("纸币", name(grid, 0));
        row(grid, 0).performClick();
        // The next activity is built from this started intent, so it receives the same extras the
        // tap put there.
        Intent intent = StandIn.started(home);
        assertEquals(CategorySubTagActivity.class.getName(), intent.getComponent().getClassName());

        CategorySubTagActivity screen = Robolectric.buildActivity(CategorySubTagActivity.class, intent).setup().get();
        assertEquals("纸币", StandIn.text(screen, R.id.tvCenter));
        RecyclerView list = screen.findViewById(R.id.rvContent);
        assertEquals("第一套人民币", name(list, 0));
        assertEquals("第二套人民币", name(list, 1));
        // Each sub-tag row holds its own nested RecyclerView, found by the same id rvContent
        // inside that row, listing its third-level tags.
        RecyclerView cells = row(list, 0).findViewById(R.id.rvContent);
        assertEquals("壹圆券", name(cells, 0));

        row(cells, 0).performClick();
        intent = StandIn.started(screen);
        assertEquals(CollectionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t111", ((Tag) intent.getSerializableExtra("tag")).getId());
        // The nested list is looked up again after the click so the colour check reads the row as
        // it is laid out now.
        cells = row(list, 0).findViewById(R.id.rvContent);
        int primary = ContextCompat.getColor(screen, R.color.font_primary);
        // A selected cell shows its highlight as the font_primary colour on the background of
        // vName.
        assertEquals(primary, ((ColorDrawable) row(cells, 0).findViewById(R.id.vName).getBackground()).getColor());

        // Tapping the second-level row itself also opens its collections, this time with tag t12
        // in the extra.
        row(list, 1).performClick();
        intent = StandIn.started(screen);
        assertEquals(CollectionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t12", ((Tag) intent.getSerializableExtra("tag")).getId());
        // The selection moves to this row: its name turns font_primary while the earlier cell's
        // background returns to font_white, so only one tag is highlighted at a time.
        assertEquals(primary, ((TextView) row(list, 1).findViewById(R.id.tvName)).getCurrentTextColor());
        cells = row(list, 0).findViewById(R.id.rvContent);
        assertEquals(ContextCompat.getColor(screen, R.color.font_white),
                ((ColorDrawable) row(cells, 0).findViewById(R.id.vName).getBackground()).getColor());
    }
}
