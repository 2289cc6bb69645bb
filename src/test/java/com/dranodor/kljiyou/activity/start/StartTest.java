/*
 * Drives the launch path of WelcomeActivity under Robolectric, started either as the launcher
 * would or from a link, and follows each Intent it starts into SplashActivity or HomeActivity and
 * then to the linked detail screen. The stored app version and the granted permissions decide
 * which way welcome goes, and each launch syncs regions from the StandIn server store. Every test
 * builds the next screen from the Intent the previous one started, so extras and links must
 * survive each hop.
 */
package com.dranodor.kljiyou.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dranodor.base.db.custom.RegionDaoCustom;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh rule; the tests
     * reach its server store, waits and started-screen lookups through it.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Uses an explicit component with MAIN and LAUNCHER and runs setup, so create, start and
     * resume have already happened; it returns the controller, not the activity.
     */
    private ActivityController<WelcomeActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dranodor.kljiyou", WelcomeActivity.class.getName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /** A link opened from a browser or another app. */
    private WelcomeActivity open(String link) {
        // Uses the same component as launch(), but ACTION_VIEW with the parsed link as data, so
        // the link travels in the intent's data.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName("com.dranodor.kljiyou", WelcomeActivity.class.getName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** First launch: guide pages and all regions; the next launch goes home and fetches only newer regions. */
    @Test
    public void launchSyncsRegionsThenGuidesOnceThenGoesHome() {
        WelcomeActivity welcome = launch().get();
        // Region sync runs in the background; the wait ends once the local table's largest
        // updatedAt reaches 3000, the newest value the server holds before this test adds a row.
        standIn.waitUntil(() -> RegionDaoCustom.getMaxUpdateAt() == 3000);
        // No app version has been recorded yet, so this first launch goes to the guide.
        assertEquals(SplashActivity.class.getName(), StandIn.started(welcome).getComponent().getClassName());

        JsonObject region = new JsonObject();
        region.addProperty("code", "310100");
        region.addProperty("name", "市辖区");
        region.addProperty("enabled", 1);
        region.addProperty("updatedAt", 4000);
        // The new server row has a later updatedAt of 4000, so the second wait can tell a fresh
        // sync from the one before it.
        standIn.server.store.all("regions").add(region);
        welcome = launch().get();
        standIn.waitUntil(() -> RegionDaoCustom.getMaxUpdateAt() == 4000);
        // The first launch recorded the version, so this launch goes straight to Home.
        assertEquals(HomeActivity.class.getName(), StandIn.started(welcome).getComponent().getClassName());
    }

    /** Refused permissions close the welcome screen before anything is set up or opened. */
    @Test
    public void refusedPermissionsCloseTheApp() {
        // CAMERA is the only permission denied, and that alone makes welcome finish.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        WelcomeActivity welcome = launch().get();
        standIn.settle();
        assertTrue(welcome.isFinishing());
        // Two checks follow: no screen was started, and the app version is still 0, so the refusal
        // stopped welcome before it recorded anything.
        assertNull(StandIn.started(welcome));
        assertEquals(0, SPUtils.getAppVersion());
    }

    /** Guide pages on a first run: the go button only on the third page; it opens Home, which follows a shop link. */
    @Test
    public void guidePagesGoHomeFromTheThirdPage() {
        // A first run with a shop link still goes to the guide, and the link must ride along in
        // that intent for Home to follow it later.
        Intent intent = StandIn.started(open("kljiyou://shop/s1"));
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The banner view's first child is its ViewPager, and the test changes pages on it
        // directly instead of swiping.
        ViewPager pager = (ViewPager) ((ViewGroup) splash.findViewById(R.id.cbBanner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // btnGo stays hidden on pages 0 and 1 and shows only once page 2 is current.
        assertFalse(splash.findViewById(R.id.btnGo).isShown());
        pager.setCurrentItem(1);
        assertFalse(splash.findViewById(R.id.btnGo).isShown());
        pager.setCurrentItem(2);
        StandIn.click(splash, R.id.btnGo);

        intent = StandIn.started(splash);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // Splash finishes only after a delay, so the looper is moved on one second before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // Home is built from the intent that Splash started, so the link's shop id s1 reaches
        // ShopDetailActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        intent = StandIn.started(home);
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s1", intent.getStringExtra("shopId"));
    }

    /** A product link, once this version has run: Home, with that product's page over it. */
    @Test
    public void productLinkOpensItsPageOverHome() {
        // Storing the current version code makes this launch a repeat run, so welcome skips the
        // guide and opens Home.
        SPUtils.setAppVersion(AppUtils.getVersionCode());
        Intent intent = StandIn.started(open("kljiyou://product/detail/p1"));
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        intent = StandIn.started(home);
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p1", intent.getStringExtra("id"));
        // Home stays on its home tab while the product page opens over it.
        assertTrue(home.rbHome.isChecked());
    }
}
