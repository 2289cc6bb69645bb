/*
 * Shows auctions through AuctionItemWidget in one of two modes fixed at construction. With a null
 * or empty shop id it is the user view: widget style 0, and a tap opens AuctionDetailActivity by
 * auction id. Otherwise it is the shop view: style 2, and a tap opens ShopAuctionDetailActivity
 * with the whole auction and the shop id.
 */
package com.dranodor.kljiyou.adapter.auction;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dranodor.base.domain.Auction;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.product.AuctionDetailActivity;
import com.dranodor.kljiyou.activity.shop.ShopAuctionDetailActivity;
import com.dranodor.kljiyou.widget.AuctionItemWidget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AuctionShowAdapter extends BaseQuickAdapter<Auction, BaseViewHolder> {

  private Activity mActivity;
  private String shopId;
  private boolean isUser;

  public AuctionShowAdapter(Activity activity, String shopId) {
    super(R.layout.item_auction_show);

    this.mActivity = activity;
    this.shopId = shopId;
    if (TextUtils.isEmpty(shopId)) {
      this.isUser = true;
    } else {
      this.isUser = false;
    }
  }

  @Override
  protected void convert(BaseViewHolder holder, Auction item) {
    AuctionItemWidget view = (AuctionItemWidget) holder.getView(R.id.aiwItem);
    if (isUser) {
      view.setData(item, 0);
    } else {
      view.setData(item, 2);
    }
    view.setOnClickListener(v -> goDetail(holder.getLayoutPosition()));
  }

  private void goDetail(int position) {
    // The header count is subtracted because the layout position includes header views; with one
    // header, position 3 maps to data index 2. If the lookup yields null, the tap does nothing.
    Auction auction = getItem(position - getHeaderLayoutCount());
    if (auction != null) {
      if (isUser) {
        AuctionDetailActivity.goActivity(mActivity, auction.getId());
      } else {
        ShopAuctionDetailActivity.goActivity(mActivity, auction, shopId);
      }
    }
  }

}
