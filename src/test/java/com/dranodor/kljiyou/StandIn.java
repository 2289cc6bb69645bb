package com.dranodor.kljiyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.ToastUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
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
        // func.Mina's live bids come from the server's push port
        System.setProperty("kljiyou.minaHost", "127.0.0.1");
        System.setProperty("kljiyou.minaPort", String.valueOf(server.push.port()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // ButterKnife takes one click per main-looper turn through a static flag; a test that ended right after a
        // click would leave it off for the next test.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // FileProvider keeps the roots it read (a test's own temporary folders) in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // ToastUtils reuses its toast, which belongs to an earlier test's application (its showing is not seen).
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
    }

    @Override
    protected void after() {
        // Replies still on their way would reach the next test (a 401 logs its user out, a started screen, a toast).
        okhttp3.OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "client");
        for (long end = System.currentTimeMillis() + 3000; client != null && System.currentTimeMillis() < end; ) {
            int calls = client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
            settle(0);
            if (calls == 0 && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0) {
                break;
            }
        }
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

    /** Waits until no request is in flight, then runs what their replies posted (replies may land out of order). */
    public void waitReplies() {
        okhttp3.OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "client");
        waitUntil(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests in flight come back, then runs what they posted. */
    public void settle() {
        settle(400);
    }

    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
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

    /** Waits for the activity to start another one, and returns its intent. */
    public Intent waitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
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

    /** Types into a field as a person would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a view, then runs what the tap posted: ButterKnife's @OnClick takes one tap per frame. */
    public static void tap(Activity activity, int id) {
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
