// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): one user's chat with another user.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String id;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id) {
        this.id = id;
    }

    /** The other user's name. */
    public String conversationId() {
        return id;
    }

    /** Oldest first; a copy. */
    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /** null when the conversation is empty. */
    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) if (message.unread) count++;
        return count;
    }

    public void markAllMessagesAsRead() {
        for (EMMessage message : messages) message.unread = false;
    }

    public void clearAllMessages() {
        messages.clear();
    }

    void add(EMMessage message) {
        messages.add(message);
    }
}
