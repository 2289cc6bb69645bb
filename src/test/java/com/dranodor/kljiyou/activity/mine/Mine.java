package com.dranodor.kljiyou.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.start.HomeActivity;

import org.robolectric.Robolectric;

/** Test helper for the account screens: the overview of a logged-in user, and the screens its rows open. */
final class Mine {
    private Mine() {
    }

    /** The account overview (as the Mine tab opens it) once the profile has arrived. */
    static AccountManagerActivity overview(StandIn standIn, String userId) {
        standIn.login(userId);
        AccountManagerActivity overview = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        standIn.waitUntil(() -> StandIn.text(overview, R.id.tvDeviceLock).endsWith("启用"));
        return overview;
    }

    /** Logs the user in, opens the Mine tab, taps its row and starts the screen that opens. */
    static <T extends Activity> T fromMine(StandIn standIn, String userId, int row, Class<T> screen) {
        standIn.login(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbMine).performClick();
        standIn.waitUntil(() -> home.findViewById(row) != null);
        return open(standIn, home, row, screen);
    }

    /** Clicks as a person would, then lets the main thread run (ButterKnife takes one click per frame). */
    static void click(Activity activity, int id) {
        StandIn.click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and starts the screen it opens, with the intent it built. */
    static <T extends Activity> T open(StandIn standIn, Activity from, int id, Class<T> screen) {
        click(from, id);
        return follow(standIn, from, screen);
    }

    /** Starts the screen that the activity opens next, with the intent it built. */
    static <T extends Activity> T follow(StandIn standIn, Activity from, Class<T> screen) {
        Intent intent = standIn.waitStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The code the server sent to name for the code type. */
    static String code(StandIn standIn, String name, int codeType) {
        String key = name + "/" + codeType;
        standIn.waitUntil(() -> standIn.server.store.codes.containsKey(key));
        // The server keeps the code before it replies: let that reply land, so its toast comes before the next one.
        standIn.waitReplies();
        return standIn.server.store.codes.get(key);
    }
}
