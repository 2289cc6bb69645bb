package com.dranodor.kljiyou.activity.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.StandIn;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the collection library and forum tests read off their screens. */
public class LibraryScreens {

    /** The rows a list holds (all pages loaded so far). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(Activity screen, int listId) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) screen.findViewById(listId)).getAdapter()).getData();
    }

    /** One text of each laid-out row that shows it. */
    public static List<String> texts(Activity screen, int listId, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = screen.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** A row of a list, scrolled into view. */
    public static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row, which asks for the next page. */
    public static void scrollDown(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** Taps the share icon, picks the first platform, and returns the text handed to the share sheet. */
    public static String share(Activity screen, int shareId) {
        StandIn.tap(screen, shareId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = StandIn.started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Tag keeps what it once fetched for the whole process: empty it, so the screen fetches this server's. */
    public static void forgetTags() throws IllegalAccessException {
        for (Field field : Tag.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == List.class) {
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        }
    }
}
