// Stand-in for EaseUI (com.hyphenate.easeui): the one-to-one chat screen.
package com.hyphenate.easeui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Chat of the logged-in user with the user named by the argument "userId": the messages, oldest
 * first, over an input bar. Opening the chat marks its messages read.
 */
public class EaseChatFragment extends EaseBaseFragment {
    public interface EaseChatFragmentHelper {
        /** Called before each message is sent, to add attributes. */
        void onSetMessageAttributes(EMMessage message);

        /** Title bar tapped. */
        void onEnterToChatDetails();

        /** Sender name above a message tapped. */
        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** Returns true when it handled the tap. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** Returns true when it handled the item, so the default action is skipped. */
        boolean onExtendMenuItemClick(int itemId, View view);

        /** null for standard rows only. */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    private static final int ITEM_EMOJI = 1;
    private static final int ITEM_CLEAR = 2;
    private static final String[] EMOJIS = {"😀", "😂", "😊", "😍", "👍", "🙏", "🎉", "❤"};

    /** The extend menu items: names, icons and ids, in the same order. */
    protected String[] itemStrings = {"表情", "清空"};
    /**
     * The default extend menu items here are an emoji picker and a clear-history action, with
     * their names as literal strings, unlike EaseUI, whose defaults are take-picture, picture and
     * location, named by string resource ids.
     */
    protected int[] itemdrawables = {android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_delete};
    protected int[] itemIds = {ITEM_EMOJI, ITEM_CLEAR};
    protected Bundle fragmentArgs;
    protected String toChatUsername;
    protected EaseChatInputMenu inputMenu;
    private ListView messageList;
    protected EaseChatInputMenu.ExtendMenuItemClickListener extendMenuItemClickListener =
            new EaseChatInputMenu.ExtendMenuItemClickListener() {
                @Override
                public void onClick(int itemId, View view) {
                    if (helper != null && helper.onExtendMenuItemClick(itemId, view)) return;
                    if (itemId == ITEM_EMOJI) pickEmoji();
                    else if (itemId == ITEM_CLEAR) confirmClear();
                }
            };

    private EaseChatFragmentHelper helper;
    private EaseCustomChatRowProvider rowProvider;
    private final List<EMMessage> messages = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            View custom = rowProvider == null ? null : rowProvider.getCustomChatRow(message, parent);
            return custom != null ? custom : standardRow(message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(newTitleBar(""));
        messageList = new ListView(getActivity());
        messageList.setDivider(null);
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        fragmentArgs = getArguments();
        // Only the user id is read; the chat type argument that EaseUI also reads is ignored, so
        // every chat here is treated as one-to-one.
        toChatUsername = fragmentArgs.getString("userId");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setUpView() {
        titleBar.setText(toChatUsername);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper != null) helper.onEnterToChatDetails();
            }
        });
        if (helper != null) rowProvider = helper.onSetCustomChatRowProvider();
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }
        });
        messageList.setAdapter(adapter);
        refresh();
    }

    /** Puts the items of itemStrings, itemdrawables and itemIds into the extend menu. */
    protected void registerExtendMenuItem() {
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    public void setChatFragmentListener(EaseChatFragmentHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Sends content to toChatUsername; the helper may add attributes first. */
    protected void sendTextMessage(String content) {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            Toast.makeText(getActivity(), "未登录，无法发送消息", Toast.LENGTH_SHORT).show();
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (helper != null) helper.onSetMessageAttributes(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    private EMConversation conversation() {
        return EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
    }

    private void refresh() {
        messages.clear();
        EMConversation conversation = conversation();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
    }

    /** Sender and time above the text, both on the right for own messages. */
    private View standardRow(final EMMessage message) {
        boolean own = message.direct() == EMMessage.Direct.SEND;
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(own ? Gravity.END : Gravity.START);
        row.setPadding(pad, pad, pad, 0);
        TextView name = new TextView(getActivity());
        name.setText(String.format("%s  %s", message.getFrom(), timeFormat.format(new Date(message.getMsgTime()))));
        name.setTextColor(Color.GRAY);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper != null) helper.onAvatarClick(message.getFrom());
            }
        });
        name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (helper != null) helper.onAvatarLongClick(message.getFrom());
                return helper != null;
            }
        });
        row.addView(name);
        TextView bubble = new TextView(getActivity());
        bubble.setText(message.getBody().getMessage());
        bubble.setPadding(pad, pad, pad, pad);
        bubble.setBackgroundColor(own ? 0xFFA0E75A : 0xFFEEEEEE);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper's return value is ignored and no default bubble action follows,
                // whereas EaseUI runs its own handling, such as opening an image or playing voice,
                // when the helper returns false.
                if (helper != null) helper.onMessageBubbleClick(message);
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (helper != null) helper.onMessageBubbleLongClick(message);
                return helper != null;
            }
        });
        row.addView(bubble);
        return row;
    }

    private void pickEmoji() {
        new AlertDialog.Builder(getActivity()).setItems(EMOJIS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputMenu.insertText(EMOJIS[which]);
            }
        }).show();
    }

    private void confirmClear() {
        new AlertDialog.Builder(getActivity()).setMessage("确定清空聊天记录吗？").setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMConversation conversation = conversation();
                        if (conversation != null) conversation.clearAllMessages();
                        refresh();
                    }
                }).show();
    }
}
