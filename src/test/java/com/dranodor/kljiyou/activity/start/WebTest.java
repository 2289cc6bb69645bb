/*
 * Checks the web screens that settings and the Mine tab open, each passing a title and url, then
 * drives a WebActivity built from the help intent. ShadowWebView fakes the page history, so the
 * test can check that back first steps to the previous page and that the left icon then closes the
 * screen.
 */
package com.dranodor.kljiyou.activity.start;

import static com.dranodor.kljiyou.StandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.mine.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Terms, help and about open in WebActivity; back steps through the page history before closing. */
    @Test
    public void webPagesGoBackThroughHistoryFirst() {
        // Logs in u1 first, so settings and the Mine tab open with an account.
        standIn.login("u1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, R.id.tvLaw);
        Intent law = StandIn.started(setting);
        assertEquals("法律条款", law.getStringExtra("title"));
        // Only the end of each url is compared, so the test holds whatever base address the server
        // uses.
        assertTrue(law.getStringExtra("url").endsWith("/web/faq/tag/terms"));
        tap(setting, R.id.tvHelp);
        Intent help = StandIn.started(setting);
        assertTrue(help.getStringExtra("url").endsWith("/web/faq/list?lang=zh-CN"));

        // Home is built without an intent; rbMine shows the Mine tab, whose rlAbout row opens the
        // about page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.id.rbMine);
        tap(home, R.id.rlAbout);
        Intent about = StandIn.started(home);
        assertEquals("关于", about.getStringExtra("title"));
        assertTrue(about.getStringExtra("url").endsWith("/web/faq/tag/about"));

        // Built from the help intent taken from settings; the header shows the help title and the
        // WebView loads that url unchanged.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        assertEquals("帮助中心", StandIn.text(web, R.id.tvCenter));
        MyWebView view = web.findViewById(R.id.mwv);
        ShadowWebView page = shadowOf(view);
        String url = help.getStringExtra("url");
        assertEquals(url, page.getLastLoadedUrl());
        // The person opens a question from the list.
        page.pushEntryToHistory(url);
        // After two entries the detail page is current and the list is behind it, so the WebView
        // can go back.
        page.pushEntryToHistory(url.replace("list?lang=zh-CN", "detail/1"));
        // Back returns to the list page instead of closing the screen.
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(url, view.getOriginalUrl());
        // Now at the first history entry, the toolbar's left icon closes the screen.
        tap(web, R.id.ivLeft);
        assertTrue(web.isFinishing());
    }
}
