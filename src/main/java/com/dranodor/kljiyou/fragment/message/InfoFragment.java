/*
 * Shows the conversation list without a title bar, and opens ChatActivity for a conversation when
 * its row is tapped. The partner's ID, name and avatar are taken from the conversation's last
 * message, using the fromName, fromAvatar, toName and toAvatar attributes that ChatFragment
 * attaches to outgoing messages.
 */
package com.dranodor.kljiyou.fragment.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

public class InfoFragment extends EaseConversationListFragment {
    public static InfoFragment newFragment() {
        Bundle bundle = new Bundle();
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setUpView() {
        hideTitleBar();
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes conversationList directly, so the rows must appear in
                // that list's order with nothing before them.
                EMConversation conversation = conversationList.get(i);
                EMMessage lastMessage = conversation.getLastMessage();
                String chatID;
                String userName;
                String userAvatar;
                // the chat partner is the receiver of a sent message, otherwise its sender
                if (lastMessage.direct() == EMMessage.Direct.SEND) {
                    chatID = lastMessage.getTo();
                    // A message that lacks these attributes yields empty strings for the name and
                    // avatar.
                    userName = lastMessage.getStringAttribute("toName", "");
                    userAvatar = lastMessage.getStringAttribute("toAvatar", "");
                } else {
                    chatID = lastMessage.getFrom();
                    userName = lastMessage.getStringAttribute("fromName", "");
                    userAvatar = lastMessage.getStringAttribute("fromAvatar", "");
                }
                ChatActivity.goActivity(getActivity(), chatID, userName, userAvatar, null);
            }
        });
        // The click listener is installed before the base class runs its own view setup.
        super.setUpView();
    }
}
