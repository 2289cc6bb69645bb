/*
 * Wraps the EaseUI chat screen for one partner. It reads the partner's name, avatar and an
 * optional goods reference from the arguments written by newFragment. It tags each outgoing
 * message with both sides' names and avatars and, when present, the goods reference. A tap on a
 * bubble that carries a goods ID opens the product or quote screen. Text posted on the
 * chatSendLink event is sent into this chat as a plain text message.
 */
package com.dranodor.kljiyou.fragment.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import rx.Observable;
import rx.functions.Action1;

public class ChatFragment extends EaseChatFragment {
    private User mUser;
    private String toAvatar;   //被聊的头像
    private String toName;    //被聊的昵称
    private String goodsID;
    /**
     * 0 means a product and any other value a quote, as read back in onMessageBubbleClick.
     */
    private int goodType;  //商品类型
    private Observable<String> observable;

    public static ChatFragment newFragment(String toId, String toName, String toAvatar, int goodType, String goodsID) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", toId);
        bundle.putString("toName", toName);
        bundle.putString("toAvatar", toAvatar);
        bundle.putInt("goodType", goodType);
        bundle.putString("goodsID", goodsID);

        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fields and the subscription are set before calling super, so they are ready for anything
        // the base class does during its own setup.
        mUser = SPUtils.getUser();
        fragmentArgs = getArguments();
        toName = fragmentArgs.getString("toName");
        toAvatar = fragmentArgs.getString("toAvatar");
        goodType = fragmentArgs.getInt("goodType");
        goodsID = fragmentArgs.getString("goodsID");

        // Every string posted on chatSendLink while this fragment lives is sent as a text message
        // to the current partner.
        observable = RxUtils.get().register(RxEvent.ID.chatSendLink, new Action1<String>() {
            @Override
            public void call(String s) {
                sendTextMessage(s);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Ends the subscription made in onActivityCreated before the base class tears down.
        RxUtils.get().unregister(RxEvent.ID.chatSendLink, observable);
        super.onDestroy();
    }

    @Override
    protected void setUpView() {
        hideTitleBar();

        // The helper is set before super.setUpView so it is in place when the base class finishes
        // its view setup.
        setChatFragmentListener(chatFragmentListener);
        super.setUpView();
    }

    @Override
    protected void registerExtendMenuItem() {
        // the last extend menu item is left out
        for (int i = 0; i < itemStrings.length - 1; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    EaseChatFragment.EaseChatFragmentHelper chatFragmentListener = new EaseChatFragment.EaseChatFragmentHelper() {
        @Override
        public void onSetMessageAttributes(EMMessage message) {
            //为消息设置属性
            message.setAttribute("fromName", mUser.getNickName());
            // The stored avatar path is prefixed with a fixed host to form a full address, while
            // toAvatar is stored exactly as passed in.
            message.setAttribute("fromAvatar", "http://cdn.app.example/"+mUser.getAvatar());
            message.setAttribute("toName", toName);
            message.setAttribute("toAvatar", toAvatar);
            // Goods attributes are attached only when the chat was opened for a goods item;
            // onMessageBubbleClick reads these same keys back.
            if (!TextUtils.isEmpty(goodsID)) {
                message.setAttribute("goodsID", goodsID);
                message.setAttribute("goodType", goodType);
            }
        }

        @Override
        public void onEnterToChatDetails() {
        }

        @Override
        public void onAvatarClick(String username) {
        }

        @Override
        public void onAvatarLongClick(String username) {
        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            boolean doSomething = false;
            // Missing attributes default to an empty ID and type 0, so a bubble without a goods ID
            // opens nothing and returns false.
            String targetId = message.getStringAttribute("goodsID", "");
            int type = message.getIntAttribute("goodType", 0);
            if (!TextUtils.isEmpty(targetId)) {
                if (type == 0) {   //0商品，1报价
                    ProductDetailActivity.goActivity(getActivity(), targetId, false);
                } else {
                    // Any non-zero type opens the quote screen, not only 1.
                    ProductCompeteActivity.goActivity(getActivity(), targetId);
                }
                doSomething = true;
            }
            return doSomething;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {
            // no-op
        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            return false;
        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            // Returning null supplies no custom row provider.
            return null;
        }
    };

}
