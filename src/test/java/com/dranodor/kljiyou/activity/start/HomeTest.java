/*
 * Exercises HomeActivity's bottom tabs, the login gate on some of them, the double-back exit,
 * tag-based routing through onNewIntent, and the notice bell. Each test builds Home with
 * Robolectric, acts on its views or feeds routing intents back to it, then reads which fragment
 * sits in the content container once the main looper has drained. The StandIn rule supplies the
 * in-process server, the login helpers, and the started-intent and toast lookups the assertions
 * rely on.
 */
package com.dranodor.kljiyou.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.order.OrderActivity;
import com.dranodor.kljiyou.fragment.start.CategoryFragment;
import com.dranodor.kljiyou.fragment.start.DealFragment;
import com.dranodor.kljiyou.fragment.start.HomeFragment;
import com.dranodor.kljiyou.fragment.start.MineFragment;
import com.dranodor.kljiyou.fragment.start.ShoppingFragment;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public StandIn standIn = new StandIn();

    private static Fragment shown(HomeActivity home) {
        // Fragment transactions are committed asynchronously, so the looper is idled first.
        // Otherwise the lookup could still return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.rlContent);
    }

    /** The screen that routed here was over Home: Home gets the intent while stopped, then shows again. */
    private static void route(ActivityController<HomeActivity> controller) {
        // The intent goActivity just started from Home is read back and handed to the same
        // controller, imitating singleTask delivery rather than a new instance.
        Intent intent = StandIn.started(controller.get());
        // Delivering the intent between stop and restart mirrors Home being under the routing
        // screen when the intent arrives.
        controller.pause().stop().newIntent(intent).restart().resume();
    }

    private static void back(HomeActivity home) {
        // Sends only a key-down back event through dispatchKeyEvent, which is what the exit check
        // below relies on.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Cart, Deal and Mine ask a logged-out person to log in and stay on Home; back twice in a row leaves. */
    @Test
    public void tabsNeedLoginWhereTheyShowMineAndBackTwiceLeaves() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shown(home) instanceof HomeFragment);
        StandIn.click(home, R.id.rbCategory);
        assertTrue(shown(home) instanceof CategoryFragment);
        // Each gated tab is tried while logged out. After each one, Login must have been started
        // and Home's own tab re-checked, so the earlier Category selection is not restored either.
        for (int tab : new int[]{R.id.rbShopping, R.id.rbDeal, R.id.rbMine}) {
            StandIn.click(home, tab);
            assertEquals(LoginActivity.class.getName(), StandIn.started(home).getComponent().getClassName());
            assertTrue(home.rbHome.isChecked());
            assertTrue(shown(home) instanceof HomeFragment);
        }
        standIn.login("u1");
        // Once logged in, the same tabs switch fragments, and the assertNull below shows no
        // further screen was started.
        StandIn.click(home, R.id.rbShopping);
        assertTrue(shown(home) instanceof ShoppingFragment);
        StandIn.click(home, R.id.rbMine);
        assertTrue(shown(home) instanceof MineFragment);
        assertNull(StandIn.started(home));

        back(home);
        // Idling lets the toast be posted before it is read. The first back only shows the toast
        // and keeps Home open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", StandIn.toast());
        assertFalse(home.isFinishing());
        // A second back right after the first finishes Home.
        back(home);
        assertTrue(home.isFinishing());
    }

    /** HomeActivity is one task: other screens route into it by tag (cart, deals, orders, log out) through onNewIntent. */
    @Test
    public void otherScreensRouteIntoHomeByTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must declare singleTask so routed intents reach the running Home through
        // onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, HomeActivity.class), 0).launchMode);
        standIn.login("u1");
        // The chat login lets the log-out step be checked against EMClient at the end.
        EaseuiUtils.login("u1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        HomeActivity.goActivity(home, HomeActivity.TAG_CART);
        route(controller);
        assertTrue(shown(home) instanceof ShoppingFragment);
        // Deals with a filter, then another filter while the Deal tab is already on.
        for (int filterStatus : new int[]{1, 2}) {
            HomeActivity.goActivity(home, HomeActivity.TAG_DEAL, filterStatus);
            route(controller);
            assertTrue(shown(home) instanceof DealFragment);
            // The filter status doubles as the selected tab index in the deal TabLayout: 1 selects
            // the second tab and 2 the third, even when the Deal tab was already showing.
            assertEquals(filterStatus, ((TabLayout) home.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        }
        HomeActivity.goActivity(home, HomeActivity.TAG_ORDER);
        route(controller);
        // TAG_ORDER opens OrderActivity on top and leaves Mine selected beneath it.
        assertEquals(OrderActivity.class.getName(), StandIn.started(home).getComponent().getClassName());
        assertTrue(shown(home) instanceof MineFragment);

        HomeActivity.goActivity(home, HomeActivity.TAG_LOG_OUT);
        route(controller);
        // Logging out sends the user to Login, restores Home's first tab, and clears both the
        // saved token and the chat session.
        assertEquals(LoginActivity.class.getName(), StandIn.started(home).getComponent().getClassName());
        assertTrue(shown(home) instanceof HomeFragment);
        assertTrue(TextUtils.isEmpty(SPUtils.getUserToken()));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    private static int bell(HomeActivity home) {
        // Reads which resource the bell image was created from, so the lit and unlit mipmaps can
        // be told apart.
        return shadowOf(((ImageView) home.findViewById(R.id.ivNotice)).getDrawable()).getCreatedFromResId();
    }

    /** The bell lights for unread notices on the server plus unread chat, asked on every resume; logged out, nothing is asked. */
    @Test
    public void bellShowsServerAndChatUnreadOnEveryResume() {
        // insert assigns the id, which is then read back to set the notice's owner.
        JsonObject reader = standIn.server.store.insert("users", new JsonObject());
        String id = reader.get("id").getAsString();
        JsonObject notice = new JsonObject();
        notice.addProperty("userId", id);
        notice.addProperty("isReaded", false);
        standIn.server.store.insert("notices", notice);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // settle lets the resume-time work finish. While logged out, the bell stays unlit.
        standIn.settle();
        assertEquals(R.mipmap.nav_btn_notice, bell(home));
        // Asked without a login, the server would answer 401, which routes to log out.
        assertNull(StandIn.started(home));

        standIn.login(id);
        // Pausing and resuming triggers the unread check again. The notice is unread, so the bell
        // lights.
        controller.pause().resume();
        standIn.waitUntil(() -> bell(home) == R.mipmap.nav_btn_notice_pre);
        // Marking the notice read turns the bell off again on the next resume.
        notice.addProperty("isReaded", true);
        controller.pause().resume();
        standIn.waitUntil(() -> bell(home) == R.mipmap.nav_btn_notice);

        // Another chat account sends this user a message. After logging back in as the reader,
        // that unread chat alone lights the bell, since no server notice is unread.
        EaseuiUtils.login("sender-" + id);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("在吗", id));
        EaseuiUtils.login(id);
        controller.pause().resume();
        standIn.waitUntil(() -> bell(home) == R.mipmap.nav_btn_notice_pre);
        // Chat is logged out at the end so this test's chat session does not carry over.
        EaseuiUtils.logout();
    }
}
