package com.dranodor.kljiyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: a fresh stand-in server on a free port for each test, the app pointed at it through HttpUtils'
 * host setting, the app's permissions granted, and waiting for the server's replies on the main looper.
 */
public class StandIn extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(0);
        HttpUtils.setHost(server.host());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    @Override
    protected void after() {
        SPUtils.clearUser();
        server.stop();
    }

    /** Runs the main looper until the condition holds (the server's replies arrive on other threads). */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests in flight come back, then runs what they posted. */
    public void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs a seed user in as the app stores a login: the user with a fresh token. */
    public User login(String userId) {
        String token;
        synchronized (server.store) {
            token = server.store.login(server.store.get("users", userId));
        }
        User user = GsonUtils.get().fromJson(StandInServer.GSON.toJson(server.store.get("users", userId)), User.class);
        user.setUserToken(token);
        SPUtils.setUser(user);
        return user;
    }

    /** The activity that the given one started last. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a view as a person would. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view is shown", view != null && view.isShown());
        view.performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
