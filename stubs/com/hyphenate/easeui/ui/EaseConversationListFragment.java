// Stand-in for EaseUI (com.hyphenate.easeui): the list of the logged-in user's conversations.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Conversations that have messages, latest first, each row showing the other user's name, the
 * unread count and the last message. The list reloads whenever the fragment resumes.
 */
public class EaseConversationListFragment extends EaseBaseFragment {
    protected ListView conversationListView;
    /** The rows of conversationListView, in the same order. */
    protected final List<EMConversation> conversationList = new ArrayList<>();
    private ArrayAdapter<EMConversation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(newTitleBar("会话"));
        conversationListView = new ListView(getActivity());
        root.addView(conversationListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    protected void setUpView() {
        adapter = new ArrayAdapter<EMConversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                conversationList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Rows show only the conversation id, with the unread count in parentheses, and
                // the last message's text. The EaseUI row also shows an avatar and the time of the
                // last message.
                EMConversation conversation = getItem(position);
                int unread = conversation.getUnreadMsgCount();
                ((TextView) row.findViewById(android.R.id.text1)).setText(unread > 0
                        ? String.format("%s (%d)", conversation.conversationId(), unread) : conversation.conversationId());
                ((TextView) row.findViewById(android.R.id.text2)).setText(conversation.getLastMessage().getBody().getMessage());
                return row;
            }
        };
        conversationListView.setAdapter(adapter);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) refresh();
    }

    private void refresh() {
        adapter.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) adapter.add(conversation);
        }
        adapter.sort(new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
    }
}
