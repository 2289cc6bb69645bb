package com.dranodor.kljiyou.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dranodor.base.db.custom.RegionDaoCustom;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandIn standIn = new StandIn();

    private ActivityController<WelcomeActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dranodor.kljiyou", WelcomeActivity.class.getName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /** First launch: guide pages and all regions; the next launch goes home and fetches only newer regions. */
    @Test
    public void launchSyncsRegionsThenGuidesOnceThenGoesHome() {
        WelcomeActivity welcome = launch().get();
        standIn.waitUntil(() -> RegionDaoCustom.getMaxUpdateAt() == 3000);
        assertEquals(SplashActivity.class.getName(), StandIn.started(welcome).getComponent().getClassName());

        JsonObject region = new JsonObject();
        region.addProperty("code", "310100");
        region.addProperty("name", "市辖区");
        region.addProperty("enabled", 1);
        region.addProperty("updatedAt", 4000);
        standIn.server.store.all("regions").add(region);
        welcome = launch().get();
        standIn.waitUntil(() -> RegionDaoCustom.getMaxUpdateAt() == 4000);
        assertEquals(HomeActivity.class.getName(), StandIn.started(welcome).getComponent().getClassName());
    }
}
