// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): a text chat message.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * A sent message is stored in the sender's conversation; the receiver gets a RECEIVE copy with
 * the same body, time and attributes.
 */
public class EMMessage {
    public enum Direct {SEND, RECEIVE}

    private final EMTextMessageBody body;
    private final String to;
    private String from;
    private Direct direct = Direct.SEND;
    private long msgTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new HashMap<>();
    boolean unread;

    private EMMessage(EMTextMessageBody body, String to) {
        this.body = body;
        this.to = to;
    }

    /** username is the receiver; the sender is filled in when the message is sent. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(new EMTextMessageBody(content), username);
    }

    /** Marks this message sent by from, now, and returns the unread copy the receiver gets. */
    EMMessage sentBy(String from) {
        this.from = from;
        msgTime = System.currentTimeMillis();
        EMMessage copy = new EMMessage(body, to);
        copy.from = from;
        copy.direct = Direct.RECEIVE;
        copy.msgTime = msgTime;
        copy.attributes.putAll(attributes);
        copy.unread = true;
        return copy;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Direct direct() {
        return direct;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    /** defaultValue when the attribute is missing or not a String. */
    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** defaultValue when the attribute is missing or not an int. */
    public int getIntAttribute(String name, int defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
