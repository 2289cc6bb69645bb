/*
 * Renders one bid per row: the bidder's masked nickname, a status tag joined with the bid time,
 * and the formatted price. The row at layout position 0 gets the primary colour and a leading or
 * winning tag, chosen by productStatus as set through setProductStatus; every other row is grey
 * and tagged as out.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.dranodor.base.domain.Bid;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BidAdapter extends BaseQuickAdapter<Bid, BaseViewHolder> {

    private Activity mActivity;

    /**
     * Status of the product being bid on. It stays 0 until setProductStatus is called, which
     * leaves the top row tagged as leading.
     */
    private int productStatus;

    public BidAdapter(Activity activity) {
        super(R.layout.item_bid, new ArrayList<>());
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Bid item) {

        BigDecimal price = item.getBidPrice();
        String sPrice = String.format(mActivity.getString(R.string.price_format_0), price);

        User user = item.getUser();
        // Only the first character of a non-empty nickname is kept, so "Kay" shows as "K**"; a
        // missing user or an empty nickname shows just "**".
        String name = "**";
        if (user != null && !StringUtils.isEmpty(user.getNickName())) {
            name = user.getNickName().substring(0, 1) + "**";
        }

        long time = item.getCreatedAt();

        String sTag;
        int position = holder.getLayoutPosition();
        if (position == 0) {
            // 中标价  或者领先
            sTag = "领先  ";

            int colorPrimary = ContextCompat.getColor(mActivity, R.color.font_primary);
            // Only these three status values turn the top row's tag into the winning-bid label;
            // any other value keeps the leading label.
            if (productStatus == 20 || productStatus == 30 || productStatus == 40) {
                sTag = "中标  ";
            }
            // Colours are set in both branches because recycled holders keep the colour of the row
            // they last showed.
            holder.setTextColor(R.id.tvName, colorPrimary);
            holder.setTextColor(R.id.tvTime, colorPrimary);
            holder.setTextColor(R.id.tvPrice, colorPrimary);
        } else {
            // 出局
            sTag = "出局  ";
            int colorGray = ContextCompat.getColor(mActivity, R.color.font_gray);
            holder.setTextColor(R.id.tvName, colorGray);
            holder.setTextColor(R.id.tvTime, colorGray);
            holder.setTextColor(R.id.tvPrice, colorGray);
        }

        String sTime = sTag + TimeUtils.getString(time, "MM-dd HH:mm");
        holder.setText(R.id.tvName, name);
        holder.setText(R.id.tvTime, sTime);
        holder.setText(R.id.tvPrice, sPrice);
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }
}
