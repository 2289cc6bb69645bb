/*
 * Checks CollectionListActivity in two modes. Opened with a Tag, it lists that tag's collections
 * with sorting, paging and keyword narrowing. Opened with a null tag, it stays empty until a
 * non-blank keyword is given, then searches the whole library. open builds the screen from an
 * intent carrying the "tag" extra, search types a keyword and fires the IME search action as the
 * keyboard would, and names reads the adapter's data. Waits poll until the asynchronously loaded
 * rows match.
 */
package com.dranodor.kljiyou.activity.category;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dranodor.base.domain.Collection;
import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The collection library: a tag's collections (CollectionListActivity), or a search of the whole library. */
@RunWith(RobolectricTestRunner.class)
public class CollectionListTest {
    @Rule
    public StandIn standIn = new StandIn();

    private CollectionListActivity open(Tag tag) {
        // A null tag is put as a null "tag" extra; the second test uses this for the no-tag mode.
        return Robolectric.buildActivity(CollectionListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CollectionListActivity.class).putExtra("tag", tag)).setup().get();
    }

    private static void search(CollectionListActivity screen, String keyword) {
        EditText field = screen.findViewById(R.id.etSearch);
        field.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener, which is
        // how the screen starts a search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> names(CollectionListActivity screen) {
        return LibraryScreens.<Collection>rows(screen, R.id.rvCollection).stream().map(Collection::getName).collect(Collectors.toList());
    }

    /** A tag's collections, catalogue order falling then rising, 20 a page, narrowed by a keyword; a row opens. */
    @Test
    public void aTagsCollectionsSortedPagedAndNarrowedByKeyword() {
        // Adds 20 stamps in tag t3 with catalogue idx 60 to 79 to the three already there, for 23
        // in all. Falling order therefore puts 普票19 (idx 79) first and leaves the last three for a
        // second page.
        for (int i = 0; i < 20; i++) {
            JsonObject stamp = new JsonObject();
            stamp.addProperty("name", "普票" + i);
            stamp.addProperty("colNum", "P" + i);
            stamp.addProperty("idx", 60 + i);
            stamp.addProperty("categoryId", "t3");
            standIn.server.store.insert("collections", stamp);
        }
        CollectionListActivity screen = open(new Tag("t3", "邮票"));
        // The header shows the server's total of 23, not the 20 rows loaded so far.
        standIn.waitUntil(() -> rows(screen, R.id.rvCollection).size() == 20);
        assertEquals("邮票", text(screen, R.id.tvCenter));
        assertEquals("共23件", text(screen, R.id.tvTotal));
        assertEquals("普票19", names(screen).get(0));
        LibraryScreens.scrollDown(screen, R.id.rvCollection);
        standIn.waitUntil(() -> rows(screen, R.id.rvCollection).size() == 23);
        // The three seeded stamps come after every inserted one in falling order, so all their idx
        // values are below 60.
        assertEquals(Arrays.asList("辛酉年鸡票", "庚申年猴票", "奔马"), names(screen).subList(20, 23));

        LibraryScreens.row(screen, R.id.rvCollection, 0); // at the bottom the new order's page 2 would come late
        // Reversing the order reloads from page one, so rising order starts with 奔马, the lowest
        // idx.
        StandIn.tap(screen, R.id.ivSort);
        standIn.waitUntil(() -> names(screen).get(0).equals("奔马"));
        View first = LibraryScreens.row(screen, R.id.rvCollection, 0);
        // The first row's name, number, issue date and price views are read in that order and
        // compared as one list.
        assertEquals(Arrays.asList("奔马", "T28", "1978-05-05", "5元"), Arrays.asList(LibraryScreens.text(first, R.id.tvName),
                LibraryScreens.text(first, R.id.tvNum), LibraryScreens.text(first, R.id.tvTime), LibraryScreens.text(first, R.id.tvPrice)));

        search(screen, "生肖"); // a topic of two of them
        standIn.waitUntil(() -> names(screen).equals(Arrays.asList("庚申年猴票", "辛酉年鸡票")));
        assertEquals("共2件", text(screen, R.id.tvTotal));
        // The detail intent carries the ids of all listed rows plus the tapped index, which lets
        // CollectionDetailActivity swipe between them; tapping row 1 gives index 1.
        LibraryScreens.row(screen, R.id.rvCollection, 1).performClick();
        Intent detail = StandIn.started(screen);
        assertEquals(CollectionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("col1", "col2"), detail.getSerializableExtra("collectionList"));
        assertEquals(1, detail.getIntExtra("index", -1));
    }

    /** With no tag nothing is asked until a keyword is given; then the whole library is searched. */
    @Test
    public void withoutATagAKeywordSearchesTheWholeLibrary() {
        // With no tag, the title falls back to the library-search heading before any request is
        // made.
        CollectionListActivity screen = open(null);
        assertEquals("搜索资料库", text(screen, R.id.tvCenter));
        // A blank keyword sends no search: the total line shows a prompt and the list stays empty.
        search(screen, " ");
        standIn.settle();
        assertEquals("输入志号、名称或专题后进行搜索", text(screen, R.id.tvTotal));
        assertEquals(0, rows(screen, R.id.rvCollection).size());

        search(screen, "人民币");
        standIn.waitUntil(() -> names(screen).equals(Arrays.asList("第三套人民币", "第二套人民币五元")));
        assertEquals("共2件", text(screen, R.id.tvTotal));
        search(screen, "t46"); // a number, in any case
        standIn.waitUntil(() -> names(screen).equals(Arrays.asList("庚申年猴票")));
    }
}
