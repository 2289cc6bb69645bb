/*
 * Opens a chat with another user and can show a product card above the conversation. goActivity
 * refuses to open a chat with the logged-in user's own id; otherwise the peer's id, name and
 * avatar and the product travel in the intent, and initLayout reads them back. initData fills the
 * product card and places a ChatFragment, built from the peer and the product, into flFragment.
 * The card's buttons either post the product link as an RxUtils event or just hide the card.
 */
package com.dranodor.kljiyou.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.message.ChatFragment;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;

import java.math.BigDecimal;

public class ChatActivity extends BaseActivity<ChatActivity> {
    @BindView(R.id.ivProduct)
    ImageView ivProduct;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.llProduct)
    LinearLayout llProduct;

    private User mUser;
    private Product mProduct;
    // 跳转
    private String toId;
    private String toName;
    private String toAvatar;
    // 本地
    private String fromName;
    private String fromAvatar;

    public static void goActivity(Activity from, String toId, String toName, String toAvatar, Product product) {
        // The self-chat check applies only when a user id is stored; with none stored, any toId
        // opens the chat.
        String userId = SPUtils.getUserId();
        if (!TextUtils.isEmpty(userId) && userId.equals(toId)) ToastUtils.toast("不能够和自己聊天");
        else {
            Intent intent = new Intent(from, ChatActivity.class);
            intent.putExtra("userId", toId);
            intent.putExtra("toName", toName);
            intent.putExtra("toAvatar", toAvatar);
            intent.putExtra("goods", product);
            from.startActivity(intent);
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mUser = SPUtils.getUser();
        toId = mIntent.getStringExtra("userId");
        toName = mIntent.getStringExtra("toName");
        toAvatar = mIntent.getStringExtra("toAvatar");
        mProduct = (Product) mIntent.getSerializableExtra("goods");
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        // A missing peer name falls back to a fixed customer-service title, and because initData
        // runs later, the fragment also receives that fallback name.
        if (TextUtils.isEmpty(toName)) toName = "快乐客服";
        initTopBack(toName);
    }

    @Override
    protected void initData() {
        if (mProduct != null) {
            GlideUtils.load(mActivity, "http://cdn.app.example/", MyUtils.getImgMain(mProduct.getImages()), ivProduct);
            tvName.setText(mProduct.getProductName());
            // Price choice: a limited discount shows the discount price; otherwise a non-null
            // price at or below zero shows the start price; every other case, including a null
            // price, shows the regular price.
            if (mProduct.isLimitDiscount()) {
                tvPrice.setText(String.format("现价: %s", BigDecimalHelp.price2StrRMB(mProduct.getLimitDiscountPrice())));
            } else if (mProduct.getPrice() != null && mProduct.getPrice().compareTo(BigDecimal.ZERO) <= 0) {
                tvPrice.setText(String.format("现价: %s", BigDecimalHelp.price2StrRMB(mProduct.getStartPrice())));
            } else {
                tvPrice.setText(String.format("现价: %s", BigDecimalHelp.price2StrRMB(mProduct.getPrice())));
            }
            llProduct.setVisibility(View.VISIBLE);
        } else llProduct.setVisibility(View.GONE);
        ChatFragment chatFragment;
        // Without a product, the fragment gets product type 0 and a null product id.
        if (mProduct != null)
            chatFragment = ChatFragment.newFragment(toId, toName, toAvatar, mProduct.getProductType(), mProduct.getId());
        else chatFragment = ChatFragment.newFragment(toId, toName, toAvatar, 0, null);
        FragmentUtils.replace(mFragmentManager, chatFragment, R.id.flFragment);
    }

    @OnClick({R.id.tvSendLink, R.id.tvClose})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvSendLink:
                // Posts the product's detail link as a chatSendLink event for whichever subscriber
                // handles it, then hides the card so the link is offered once per visit.
                RxUtils.get().post(new RxEvent(RxEvent.ID.chatSendLink, String.format("https://www.app.example/web/product/detail/%s", mProduct.getId())));
                llProduct.setVisibility(View.GONE);
                break;
            case R.id.tvClose:
                llProduct.setVisibility(View.GONE);
                break;
        }
    }
}
