package com.dranodor.kljiyou.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranodor.base.domain.Order;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.adapter.order.OrderAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Test helper for the order screens: opening them as the app does, their rows, and the dialogs they ask in. */
public final class AfterSalesScreens {
    /** The screens a test opened: their refresh listeners are static (RxUtils) and would outlive the test. */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private AfterSalesScreens() {
    }

    /** Starts the screen with the intent (null: none), to be closed with the test. */
    public static <T extends Activity> T build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** After a test: lets the replies in flight arrive, then closes the screens it opened. */
    public static void close(StandIn standIn) {
        standIn.settle();
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** u1's detail of the order (as a card opens it), once it has arrived with its shipping. */
    public static OrderDetailActivity detail(StandIn standIn, String orderId) {
        standIn.login("u1");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        OrderDetailActivity.goActivity(page, orderId, true);
        OrderDetailActivity detail = follow(standIn, page, OrderDetailActivity.class);
        String number = standIn.server.store.get("orders", orderId).get("orderNum").getAsString();
        standIn.waitUntil(() -> StandIn.text(detail, R.id.tvOrderNum).equals(number));
        return detail;
    }

    /** u1's orders of one status, as Mine's rows open them, once they have arrived. */
    public static OrderSingleActivity single(StandIn standIn, int status) {
        standIn.login("u1");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        OrderSingleActivity.goActivity(page, status);
        OrderSingleActivity orders = follow(standIn, page, OrderSingleActivity.class);
        standIn.waitUntil(() -> !rows(orders).isEmpty());
        return orders;
    }

    /** Starts the screen that the activity opens next, with the intent it built. */
    public static <T extends Activity> T follow(StandIn standIn, Activity from, Class<T> screen) {
        Intent intent = standIn.waitStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return build(screen, intent);
    }

    /** Taps the view, then lets the main thread run (ButterKnife takes one tap per frame). */
    public static void tap(Activity activity, int id) {
        StandIn.click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<Order> rows(Activity list) {
        return ((OrderAdapter) ((RecyclerView) list.findViewById(R.id.rvContent)).getAdapter()).getData();
    }

    /** The ids of the orders a list shows, in order, e.g. "o2,o3". */
    public static String ids(Activity list) {
        return rows(list).stream().map(Order::getId).collect(Collectors.joining(","));
    }

    /** The laid-out row of a list at the position. */
    public static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvContent)).findViewHolderForAdapterPosition(position).itemView;
    }

    public static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static boolean visible(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Answers the latest dialog's question with its positive button, and lets the answer run. */
    public static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the pay password into the latest dialog and confirms. */
    public static void password(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPassword)).setText(password);
        yes();
    }

    /**
     * Taps the view that opens a chooser for a result, picks the chooser's row at the position once its rows have
     * come, and hands the choice back to the screen.
     */
    public static void choose(StandIn standIn, Activity screen, int id, Class<? extends Activity> chooser, int position) {
        tap(screen, id);
        Intent request = standIn.waitStarted(screen);
        assertEquals(chooser.getName(), request.getComponent().getClassName());
        Activity list = build(chooser, request);
        RecyclerView rows = list.findViewById(R.id.rvContent);
        standIn.waitUntil(() -> rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }
}
