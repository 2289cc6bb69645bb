// Stand-in for EaseUI (com.hyphenate.easeui): lets an app draw some chat rows itself.
package com.hyphenate.easeui.widget.chatrow;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /** The row for message, or null to use the standard row. */
    View getCustomChatRow(EMMessage message, ViewGroup parent);
}
