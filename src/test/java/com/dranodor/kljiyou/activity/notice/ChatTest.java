/*
 * Robolectric tests drive the chat screens and the message centre's conversation list end to end.
 * Each test creates its own accounts in the server store, logs in to both the app and the chat
 * client, opens screens through the static launchers the app uses, and checks what is shown and
 * what the chat client keeps. Screens are built through start, which records their controllers so
 * close can tear them down, log out of the chat and drain the main looper. A screen launched by
 * another screen is followed by reading the intent it fired and building that activity from it.
 * View helpers search depth first and flatten list rows into "/"-joined text, so assertions
 * compare plain strings.
 */
package com.dranodor.kljiyou.activity.notice;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.mine.SettingActivity;
import com.dranodor.kljiyou.activity.order.OrderDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Chat (ChatActivity with ChatFragment) and the message centre's conversations (InfoFragment). The chat stand-in keeps
 * every user's conversations for the whole JVM, so each test chats between users it makes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Supplies the server store, the app login, and the waiting and intent-capture helpers used
     * throughout.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Holds every controller built through start, in creation order. Code that destroys a screen
     * early also removes it here, so close never destroys it a second time.
     * conversationsOpenTheirChat relies on this order, reading the last entry as the message
     * centre.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    /** Closes the screens (a chat left open would also take the next chat's sent link), and leaves the chat. */
    @After
    public void close() {
        for (ActivityController<?> controller : open) {
            // Drives each screen through pause, stop and destroy before the chat logout, so no
            // screen is still live when the session ends.
            controller.pause().stop().destroy();
        }
        EaseuiUtils.logout();
        // Runs the main-looper work posted by the logout and the destroyed screens before the next
        // test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup brings the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller;
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Waits for the intent that from fired. The class check comes before the build, so a wrong
        // navigation fails as a class-name mismatch rather than a cast error.
        Intent intent = standIn.waitStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent).get();
    }

    /** A new account (e-mail id@mail.example, password 123456); returns its id. */
    private String newUser(String nickName) {
        // Holds the store's monitor, so code that locks the same store sees the new user either
        // not at all or fully set up.
        synchronized (standIn.server.store) {
            JsonObject user = new JsonObject();
            user.addProperty("nickName", nickName);
            user.addProperty("balance", 0);
            user.addProperty("point", 0);
            user.addProperty("deviceLock", 0);
            user.addProperty("password", "e14fcd72fc01736928c70c08a0328de5");
            String id = standIn.server.store.insert("users", user).get("id").getAsString();
            user.addProperty("email", id + "@mail.example");
            user.addProperty("avatar", "avatar/" + id + ".png");
            return id;
        }
    }

    /** Logged in to the app and the chat as the user, as a login does. */
    private void as(String userId) {
        // The app session and the chat client are logged in separately. Both are needed, because
        // the screens read the first and messages go through the second.
        standIn.login(userId);
        EaseuiUtils.login(userId);
        // Lets work posted by the chat login finish before any screen is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the chat's input bar and taps 发送. */
    private static void send(Activity chat, String message) {
        // Takes the first EditText under the fragment container in depth-first order.
        View input = find(chat.findViewById(R.id.flFragment), v -> v instanceof EditText);
        ((EditText) input).setText(message);
        // Finds the send button by its label, not by an id, and clicks it after the text is set.
        find(chat.findViewById(R.id.flFragment), v -> v instanceof TextView && "发送".equals(((TextView) v).getText().toString()))
                .performClick();
    }

    /** from sends the messages to toId from a chat opened as the app's callers open it. */
    private void write(String from, String toId, String toName, String... messages) {
        as(from);
        // A bare activity serves as the launcher, so goActivity can start ChatActivity from it and
        // StandIn.started can read back the intent it fired.
        Activity base = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.goActivity(base, toId, toName, null, null);
        ActivityController<ChatActivity> chat = start(ChatActivity.class, StandIn.started(base));
        for (String message : messages) {
            send(chat.get(), message);
        }
        // The chat is closed at once and taken out of open, so close does not destroy it again.
        chat.pause().stop().destroy();
        open.remove(chat);
    }

    /** The first view under root that passes the test, depth first. */
    private static View find(View root, Predicate<View> test) {
        // The root itself is tested first, so a matching container can be returned as is.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches. Callers cast and use the result unchecked, so a
        // missing view surfaces as an exception at the caller.
        return null;
    }

    private static ListView list(Activity activity, int container) {
        return (ListView) find(activity.findViewById(container), v -> v instanceof ListView);
    }

    /** The rows' texts, each row's text views joined by "/". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position,
            // independent of what the list has laid out.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View view) {
        // EditText extends TextView, so it also ends the recursion here with its own text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        // A leaf that is neither text nor group adds an empty string, which still takes a slot
        // between slashes. A group holding an image and then a text "hi" gives "/hi".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join("/", texts);
    }

    /** The chat's bubbles, oldest first. */
    private static List<String> bubbles(Activity chat) {
        List<String> bubbles = new ArrayList<>();
        for (String row : rows(list(chat, R.id.flFragment))) {
            // Drops the row's first part up to the first '/'. "x/y/z" becomes "y/z". A row with no
            // '/' gives indexOf -1, so it is kept whole.
            bubbles.add(row.substring(row.indexOf('/') + 1));
        }
        return bubbles;
    }

    /** Taps the bubble of the chat's message at position. */
    private static void tapBubble(Activity chat, int position) {
        ListView list = list(chat, R.id.flFragment);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        // The row's last child is clicked as the bubble. The row comes fresh from getView and is
        // not attached to the list, so only that child's own click listener runs.
        row.getChildAt(row.getChildCount() - 1).performClick();
    }

    /** The logged-in user's last message with other, as the chat keeps it. */
    private static EMMessage last(String other) {
        // Reads from whichever user the chat client is logged in as, so the result depends on the
        // last call to as or to EaseuiUtils.login.
        return EMClient.getInstance().chatManager().getConversation(other, false).getLastMessage();
    }

    /** The message centre's chat page, opened from a screen. */
    private NoticeActivity chats() {
        Activity base = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeActivity.goActivity(base);
        NoticeActivity centre = follow(base, NoticeActivity.class);
        // Switches the centre to its chat page. The idle lets the conversations load before rows
        // are read.
        centre.findViewById(R.id.rbInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return centre;
    }

    /** A lot's chat shows the lot; text and the lot's link go to its seller, tagged; the link opens the lot. */
    @Test
    public void chatWithTheSellerAboutALot() {
        String buyer = newUser("集邮新手");
        as(buyer);
        ProductCompeteActivity lot = start(ProductCompeteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductCompeteActivity.class).putExtra("productId", "p3")).get();
        // Waits until the lot's details have loaded, shown by a non-empty name, before the chat
        // button is tapped.
        standIn.waitUntil(() -> !text(lot, R.id.tvName).isEmpty());
        tap(lot, R.id.tvChat);
        ChatActivity chat = follow(lot, ChatActivity.class);
        assertEquals("官方店铺", text(chat, R.id.tvCenter));
        assertTrue(chat.findViewById(R.id.llProduct).isShown());

        send(chat, "这枚还有吗");
        tap(chat, R.id.tvSendLink);
        // Sending the lot's link hides the product card.
        assertFalse(chat.findViewById(R.id.llProduct).isShown());
        String link = "https://www.app.example/web/product/detail/p3";
        assertEquals(Arrays.asList("这枚还有吗", link), bubbles(chat));
        // The lot's chat goes to u3, so the sent link is the last message of the conversation with
        // u3.
        EMMessage sent = last("u3");
        assertEquals(link, sent.getBody().getMessage());
        assertEquals("p3", sent.getStringAttribute("goodsID", null));
        assertEquals(1, sent.getIntAttribute("goodType", 0));
        assertEquals("集邮新手", sent.getStringAttribute("fromName", null));
        assertEquals("官方店铺", sent.getStringAttribute("toName", null));

        // Position 1 is the link bubble. Tapping it must start the lot's screen for p3.
        tapBubble(chat, 1);
        Intent intent = StandIn.started(chat);
        assertEquals(ProductCompeteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p3", intent.getStringExtra("productId"));

        // The seller gets both, unread, with the lot's tag.
        EaseuiUtils.login("u3");
        // Logging the chat client in as u3 switches to the seller's side. The count of 2 covers
        // the text and the link.
        assertEquals(2, EMClient.getInstance().chatManager().getConversation(buyer, false).getUnreadMsgCount());
        assertEquals("p3", last(buyer).getStringAttribute("goodsID", null));
    }

    /** Mine's customer service is a chat without a card or goods tag; a seller reaches the buyer of an order. */
    @Test
    public void customerServiceAndTheBuyerOfAShopOrder() {
        as(newUser("小赵"));
        HomeActivity home = start(HomeActivity.class, null).get();
        home.findViewById(R.id.rbMine).performClick();
        // Waits until the Mine page shows the new user's nickname, so its contact row is ready.
        standIn.waitUntil(() -> text(home, R.id.tvName).equals("小赵"));
        tap(home, R.id.rlContact);
        ChatActivity chat = follow(home, ChatActivity.class);
        assertEquals("快乐客服", text(chat, R.id.tvCenter));
        // Without a lot, the send-link button is not shown.
        assertFalse(chat.findViewById(R.id.tvSendLink).isShown());
        send(chat, "怎么退款");
        assertEquals(Arrays.asList("怎么退款"), bubbles(chat));
        assertEquals("怎么退款", last("mall_service").getBody().getMessage());
        tapBubble(chat, 0);
        // A plain text bubble starts nothing when tapped.
        assertNull(StandIn.started(chat));

        // u2 opens order o1 with isUser false, the seller's view, whose contact button addresses
        // the buyer.
        as("u2");
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderDetailActivity.class).putExtra("orderId", "o1").putExtra("isUser", false)).get();
        // The contact button appears only once the order has loaded.
        standIn.waitUntil(() -> detail.findViewById(R.id.tvContactUser).isShown());
        tap(detail, R.id.tvContactUser);
        Intent intent = StandIn.started(detail);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1", intent.getStringExtra("userId"));
        assertEquals("买家小王", intent.getStringExtra("toName"));
    }

    /** Conversations latest first with unread count and last message; a row opens the chat, whoever wrote last. */
    @Test
    public void conversationsOpenTheirChat() {
        String a = newUser("甲");
        String b = newUser("乙");
        String c = newUser("丙");
        write(a, c, "丙", "你好");
        write(b, c, "丙", "请问价格", "在吗");
        as(c);
        NoticeActivity centre = chats();
        ListView list = list(centre, R.id.flContent);
        // Rows come latest first. b's conversation holds the newer message, "在吗", with 2 unread.
        // a's holds "你好" with 1.
        assertEquals(Arrays.asList(b + " (2)/在吗", a + " (1)/你好"), rows(list));

        // Row 1 is a's conversation, the older one.
        shadowOf(list).performItemClick(1);
        Intent intent = StandIn.started(centre);
        assertEquals(a, intent.getStringExtra("userId"));
        assertEquals("甲", intent.getStringExtra("toName"));
        // The avatar extra joins the CDN host with the avatar path stored for a.
        assertEquals("http://cdn.app.example/avatar/" + a + ".png", intent.getStringExtra("toAvatar"));
        ActivityController<ChatActivity> chat = start(ChatActivity.class, intent);
        assertEquals("甲", text(chat.get(), R.id.tvCenter));
        send(chat.get(), "您好");
        chat.pause().stop().destroy();
        open.remove(chat);

        // Back on the list: read, and now c wrote last, so the partner comes from the sent message.
        open.get(open.size() - 1).pause().resume();
        // a's row is now first, carries no count because c has read it, and shows c's own reply.
        assertEquals(Arrays.asList(a + "/您好", b + " (2)/在吗"), rows(list));
        shadowOf(list).performItemClick(0);
        intent = StandIn.started(centre);
        assertEquals(a, intent.getStringExtra("userId"));
        assertEquals("甲", intent.getStringExtra("toName"));
    }

    private static int bell(Activity activity) {
        // Identifies the bell by the resource its drawable was created from: nav_btn_notice_pre
        // when lit, nav_btn_notice when not.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivNotice)).getDrawable()).getCreatedFromResId();
    }

    /** An unread chat message lights the bell; once the chat is read, the bell goes out on return. */
    @Test
    public void unreadChatLightsTheBell() {
        String a = newUser("甲");
        String b = newUser("乙");
        write(a, b, "乙", "明天发货");
        as(b);
        ActivityController<SettingActivity> settings = start(SettingActivity.class, null);
        // b's unread message must light the settings bell once it loads.
        standIn.waitUntil(() -> bell(settings.get()) == R.mipmap.nav_btn_notice_pre);

        tap(settings.get(), R.id.ivNotice);
        NoticeActivity centre = follow(settings.get(), NoticeActivity.class);
        centre.findViewById(R.id.rbInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list(centre, R.id.flContent)).performItemClick(0);
        ChatActivity chat = follow(centre, ChatActivity.class);
        assertEquals(Arrays.asList("明天发货"), bubbles(chat));
        // Returning to settings after reading the chat must turn the bell off.
        settings.pause().resume();
        standIn.waitUntil(() -> bell(settings.get()) == R.mipmap.nav_btn_notice);
    }

    private void logIn(String userId) {
        LoginActivity login = start(LoginActivity.class, null).get();
        type(login, R.id.etUsername, userId + "@mail.example");
        type(login, R.id.etPassword, "123456");
        tap(login, R.id.btnLogin);
        // The login screen finishes itself on success. The check below then confirms that the chat
        // client uses the user's id.
        standIn.waitUntil(login::isFinishing);
        assertEquals(userId, EMClient.getInstance().getCurrentUser());
    }

    private void logOut(ActivityController<HomeActivity> home) {
        SettingActivity setting = start(SettingActivity.class, null).get();
        tap(setting, R.id.tvLogOut);
        // Logging out asks for confirmation in a popup, whose own tvLogOut button confirms.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tvLogOut).performClick();
        // Hands the intent that settings fired to the home screen already open, as a new intent.
        home.newIntent(StandIn.started(setting));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logging out leaves the chat; whoever logs in next sees their own conversations only. */
    @Test
    public void logOutAndInSwitchesTheConversations() {
        String a = newUser("甲");
        String b = newUser("乙");
        // Home is opened before any login, so logOut can deliver its intent to it.
        ActivityController<HomeActivity> home = start(HomeActivity.class, null);
        logIn(a);
        Activity base = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.goActivity(base, b, "乙", null, null);
        send(follow(base, ChatActivity.class), "周末见");

        logOut(home);
        // After logout the chat client reports no session and no unread messages.
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertEquals(0, EaseuiUtils.getUnreadMsgCount());
        logIn(b);
        // b sees a's message as one unread.
        assertEquals(1, EaseuiUtils.getUnreadMsgCount());
        assertEquals(Arrays.asList(a + " (1)/周末见"), rows(list(chats(), R.id.flContent)));

        logOut(home);
        logIn(a);
        // Logged back in as a, the conversation shows a's sent message and no unread count.
        assertEquals(Arrays.asList(b + "/周末见"), rows(list(chats(), R.id.flContent)));
    }
}
