/*
 * Checks logging out from settings. Confirming in the bottom pop-up makes settings start Home.
 * Home, given that intent, clears the saved token and the chat login, starts Login and selects its
 * home tab.
 */
package com.dranodor.kljiyou.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Log out through the bottom pop-up: back to Home, which clears the user and the chat and opens Login. */
    @Test
    public void logOutFromSettings() {
        standIn.login("u1");
        // Both the app session and the chat session are set up so the test can see each one
        // cleared.
        EaseuiUtils.login("u1");
        // Home is kept as a controller so the logout intent can be delivered to it as a new
        // intent.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StandIn.tap(setting, R.id.tvLogOut);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The pop-up holds its own tvLogOut; the first tap only opened the pop-up.
        pop.getContentView().findViewById(R.id.tvLogOut).performClick();

        Intent intent = StandIn.started(setting);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        home.newIntent(intent);
        // These are cleared only once Home has handled the intent.
        assertNull(SPUtils.getUserToken());
        assertNull(EMClient.getInstance().getCurrentUser());
        // Login is started by Home, not by settings.
        assertEquals(LoginActivity.class.getName(), StandIn.started(home.get()).getComponent().getClassName());
        assertTrue(((RadioButton) home.get().findViewById(R.id.rbHome)).isChecked());
    }
}
