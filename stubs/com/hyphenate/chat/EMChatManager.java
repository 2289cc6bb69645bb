// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): conversations of the logged-in user.
package com.hyphenate.chat;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat server is not rebuilt: every user's conversations are kept in memory in this process,
 * and a message sent to a user goes straight into that user's conversation with the sender.
 */
public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();

    EMChatManager() {
    }

    private Map<String, EMConversation> store(String user) {
        Map<String, EMConversation> store = stores.get(user);
        if (store == null) stores.put(user, store = new LinkedHashMap<>());
        return store;
    }

    private EMConversation conversation(String user, String other) {
        Map<String, EMConversation> store = store(user);
        EMConversation conversation = store.get(other);
        if (conversation == null) store.put(other, conversation = new EMConversation(other));
        return conversation;
    }

    /** Keyed by the other user's name; empty when nobody is logged in. */
    public Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? Collections.<String, EMConversation>emptyMap() : Collections.unmodifiableMap(store(user));
    }

    /**
     * The logged-in user's conversation with username, created empty when asked to; null when
     * there is none or nobody is logged in.
     */
    public EMConversation getConversation(String username, boolean createIfNotExists) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null || username == null) return null;
        return createIfNotExists ? conversation(user, username) : store(user).get(username);
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) count += conversation.getUnreadMsgCount();
        return count;
    }

    /**
     * Sends as the logged-in user: the message joins the sender's conversation and an unread copy
     * joins the receiver's. Throws IllegalStateException when nobody is logged in.
     */
    public void sendMessage(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) throw new IllegalStateException("not logged in");
        EMMessage copy = message.sentBy(user);
        conversation(user, message.getTo()).add(message);
        if (!user.equals(message.getTo())) conversation(message.getTo(), user).add(copy);
    }
}
