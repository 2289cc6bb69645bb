/*
 * Checks the settings screen for u1: the version label, the cache size and its clearing, the help
 * and terms rows, and the update check. assertOpensPage taps a row and expects a WebActivity with
 * the given title and a url ending in the page path. The update test first expects the up-to-date
 * toast. It then adds a version record so the next check offers it, downloads its content into the
 * cache and starts the package installer.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dranodor.base.utils.AppUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.start.WebActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    private SettingActivity setting() {
        // Login comes before building so the screen starts with u1's session.
        standIn.login("u1");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void assertOpensPage(SettingActivity setting, int id, String title, String page) {
        Mine.click(setting, id);
        Intent web = StandIn.started(setting);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        // Only the suffix is checked, which leaves the server base out of the test.
        assertTrue(web.getStringExtra("url").endsWith(page));
    }

    /** The version, the cache size and clearing it (after asking), the help and terms pages. */
    @Test
    public void showsVersionClearsCacheAndOpensHelpAndTerms() throws Exception {
        // Written before the screen opens: 3 × 1024 = 3072 bytes, which the label shows as 3.00KB.
        Files.write(new File(AppUtils.getCacheDir(), "crop.jpg").toPath(), new byte[3 * 1024]);
        SettingActivity setting = setting();
        assertEquals("1.0", text(setting, R.id.tvVersion));
        assertEquals("3.00KB", text(setting, R.id.tvClearCache));
        Mine.click(setting, R.id.llClearCache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        standIn.waitUntil(() -> text(setting, R.id.tvClearCache).equals("0.00B"));
        // The cache directory itself must be left empty, not just the label reset.
        assertEquals(0, new File(AppUtils.getCacheDir()).list().length);

        assertOpensPage(setting, R.id.tvHelp, "帮助中心", "web/faq/list?lang=zh-CN");
        assertOpensPage(setting, R.id.tvLaw, "法律条款", "web/faq/tag/terms");
    }

    /** No newer version says so; a newer one is offered, downloaded and handed to the installer. */
    @Test
    public void updateCheckSaysUpToDateOrDownloadsNewerVersion() throws Exception {
        SettingActivity setting = setting();
        Mine.click(setting, R.id.llVersion);
        standIn.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject version = new JsonObject();
        // The app treats versionCode 2 as newer, as the offer dialog shows. The description
        // becomes the dialog message, and the content becomes the downloaded file.
        version.addProperty("versionCode", 2);
        version.addProperty("fileName", "kljiyou-1.1.apk");
        version.addProperty("description", "修复了一些问题");
        version.addProperty("content", "package of version 1.1");
        standIn.server.store.all("versions").add(version);
        Mine.click(setting, R.id.llVersion);
        standIn.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] installer = new Intent[1];
        // The installer is started through the application, so the test polls the application's
        // shadow rather than the activity's.
        standIn.waitUntil(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(AppUtils.getCacheDir(), "kljiyou-1.1.apk");
        // The file is saved in the cache under fileName, with the record's content byte for byte.
        assertEquals("package of version 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
