/*
 * Checks that the category tab's grid lists the server's top-level category tags in store order,
 * and what a tap on a cell or on the left icon opens. It first clears Tag's static lists by
 * reflection, so the grid really fetches during this test. The test also adds its own tag, so both
 * the sub-tag branch and the collection branch can be seen.
 */
package com.dranodor.kljiyou.fragment.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.CategorySubTagActivity;
import com.dranodor.kljiyou.activity.category.CollectionListActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** The category grid comes from the server's tags; a tag opens its sub-tags or its collections, the search icon all. */
    @Test
    public void gridOfCategoriesOpensSubTagsOrCollections() throws Exception {
        // Tag keeps what it once fetched for the whole process: empty it, so this test fetches.
        for (Field field : Tag.class.getDeclaredFields()) {
            // Matching by type instead of by name clears every static List that Tag declares;
            // setAccessible also reaches private fields.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == List.class) {
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        }
        // The new tag t9 has no parentId and no sub-tags, and is added after the seeded tags, so
        // it becomes a top-level cell.
        JsonObject added = new JsonObject();
        added.addProperty("id", "t9");
        added.addProperty("name", "古钱币");
        added.addProperty("tagType", Tag.TYPE_CATEGORY);
        standIn.server.store.all("tags").add(added);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.click(home, R.id.rbCategory);
        // The grid view exists only once the category tab is on screen, so both the lookup and the
        // row count are polled; idle then runs any work still queued on the main looper.
        standIn.waitUntil(() -> home.findViewById(R.id.rvCategory) != null
                && ((RecyclerView) home.findViewById(R.id.rvCategory)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.rvCategory);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        // The expected names keep category tags without a parentId in store order; assertEquals
        // compares the lists in order, so t9 must be the last cell.
        List<String> expected = new ArrayList<>();
        for (JsonObject tag : standIn.server.store.all("tags")) {
            if (tag.get("tagType").getAsInt() == Tag.TYPE_CATEGORY && !tag.has("parentId")) {
                expected.add(tag.get("name").getAsString());
            }
        }
        assertEquals(expected, names);
        assertEquals("分类", StandIn.text(home, R.id.tvCenter));

        // 纸币 has two sub-tags in the server data, so it opens CategorySubTagActivity carrying
        // them.
        grid.getChildAt(names.indexOf("纸币")).performClick();
        Intent intent = StandIn.started(home);
        assertEquals(CategorySubTagActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((Tag) intent.getSerializableExtra("tag")).getSubTags().size());
        // t9 has no sub-tags, so it opens CollectionListActivity with itself as the tag.
        grid.getChildAt(names.indexOf("古钱币")).performClick();
        intent = StandIn.started(home);
        assertEquals(CollectionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t9", ((Tag) intent.getSerializableExtra("tag")).getId());
        // The left icon opens the same list with no tag extra at all.
        StandIn.click(home, R.id.ivLeft);
        intent = StandIn.started(home);
        assertEquals(CollectionListActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getSerializableExtra("tag"));
    }
}
