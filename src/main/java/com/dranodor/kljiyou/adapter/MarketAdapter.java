/*
 * Binds market quotes to item_market rows and opens the detail screen of a row's collection on
 * request. convert fills five text fields from one Market and stripes the rows. goDetail asks the
 * server for the collection matching the row's short number and short name, then starts
 * CollectionDetailActivity with the returned id. The activity given to the constructor is used
 * both to start that screen and to report request failures.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;
import android.widget.LinearLayout;

import com.dranodor.base.domain.Collection;
import com.dranodor.base.domain.Market;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CollectionDetailActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * 市场报价
 */

public class MarketAdapter extends BaseQuickAdapter<Market, BaseViewHolder> {
    private Activity mActivity;

    public MarketAdapter(Activity mActivity) {
        // Starts with an empty list; rows are added later through the base adapter's data methods.
        super(R.layout.item_market, new ArrayList<Market>());
        this.mActivity = mActivity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Market data) {
        String shortColNum = data.getShortColNum();
        String shortName = data.getShortDisplayName();
        // All three prices pass through MyUtils.getPrice, so they share one display format.
        String price = MyUtils.getPrice(data.getPrice());
        String marketBuyPrice = MyUtils.getPrice(data.getMarketBuyPrice());
        String platformBuyPrice = MyUtils.getPrice(data.getPlatformBuyPrice());
        holder.setText(R.id.tvNum, shortColNum);
        holder.setText(R.id.tvName, shortName);
        holder.setText(R.id.tvPrice, price);
        holder.setText(R.id.tvPriceMarket, marketBuyPrice);
        holder.setText(R.id.tvPriceNative, platformBuyPrice);
        LinearLayout llItem = holder.getView(R.id.llItem);
        // Rows are striped by layout position: rows 0, 2 and 4 are white and rows 1 and 3 use
        // window_color. Header rows count toward the position, so any header shifts the pattern.
        if (holder.getLayoutPosition() % 2 == 0) {
            llItem.setBackgroundResource(android.R.color.white);
        } else {
            llItem.setBackgroundResource(R.color.window_color);
        }
    }

    /**
     * position is an index into the adapter's data. The lookup uses getShortName, not the
     * getShortDisplayName shown in the row. A null answer opens nothing.
     */
    public void goDetail(int position) {
        Market market = getItem(position);
        Call<Collection> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).getByColAndShortName(market.getShortColNum(), market.getShortName());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Collection>() {
            @Override
            public void onSuccess(Collection result) {
                if (result != null) {
                    CollectionDetailActivity.goActivity(mActivity, result.getId());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
