/*
 * Shows the home-screen channel grid, each cell an icon loaded with a placeholder plus the channel
 * name, and routes a tap to a screen chosen by the channel's code. The position is read from the
 * holder when the click happens, so it follows the row's current place in the list.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dranodor.base.domain.Channel;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.PostListActivity;
import com.dranodor.kljiyou.activity.market.MarketActivity;
import com.dranodor.kljiyou.activity.notice.NewsActivity;
import com.dranodor.kljiyou.activity.product.AuctionActivity;
import com.dranodor.kljiyou.activity.product.LimitDiscountActivity;
import com.dranodor.kljiyou.activity.product.OneMouthActivity;
import com.dranodor.kljiyou.activity.shop.GoodShopActivity;
import com.dranodor.kljiyou.activity.shop.ShopActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ChannelAdapter extends BaseQuickAdapter<Channel, BaseViewHolder> {

    private Activity mActivity;

    public ChannelAdapter(Activity activity) {
        super(R.layout.item_home_channel);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Channel item) {
        ImageView ivChannel = holder.getView(R.id.ivChannel);
        // The icon path comes from the channel's icon field, and the mipmap is the placeholder.
        GlideUtils.load(mActivity, "http://cdn.shop.example/" + item.getIcon(), R.mipmap.home_btn_class_off, ivChannel);

        holder.setText(R.id.tvChannel, item.getName());

        holder.itemView.setOnClickListener(v -> goDetail(holder.getLayoutPosition()));
    }

    private void goDetail(int position) {
        Channel channel = getItem(position);
        if (channel != null) {
            // Each listed code opens the screen in its case, and a code matching no case does
            // nothing. Code "0004" only shows a toast, and "0008" depends on a stored user token.
            switch (channel.getCode()) {
                case "0001":
                    LimitDiscountActivity.goActivity(mActivity);
                    break;
                case "0002":
                    OneMouthActivity.goActivity(mActivity);
                    break;
                case "0003":
                    AuctionActivity.goActivity(mActivity, 1);
                    break;
                case "0004":
                    ToastUtils.toast("敬请期待");
                    break;
                case "0005":
                    NewsActivity.goActivity(mActivity);
                    break;
                case "0006":
                    MarketActivity.goActivity(mActivity);
                    break;
                case "0007":
                    GoodShopActivity.goActivity(mActivity);
                    break;
                case "0008":
                    // 判断是否是注册用户

                    if (TextUtils.isEmpty(SPUtils.getUserToken())) {
                        // 未注册用户不能开店
                        ToastUtils.toast("注册用户才能开店！");
                    } else {
                        ShopActivity.goActivity(mActivity);
                    }


                    break;
                case "0009":
                    PostListActivity.goActivity(mActivity);
                    break;
            }
        }
    }
}
