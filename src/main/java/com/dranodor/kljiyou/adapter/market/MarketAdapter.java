/*
 * Lists market rows showing a collection number, a short name and three prices formatted by
 * MyUtils.getPrice, with every other row shaded. goDetail is not called from convert; it looks up
 * the row's full collection over HTTP and opens its detail page.
 */
package com.dranodor.kljiyou.adapter.market;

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

public class MarketAdapter extends BaseQuickAdapter<Market, BaseViewHolder> {

  private Activity mActivity;

  public MarketAdapter(Activity activity) {
    super(R.layout.item_market, new ArrayList<>());
    this.mActivity = activity;
  }

  @Override
  protected void convert(BaseViewHolder holder, Market item) {
    String num = item.getShortColNum();
    String name = item.getShortDisplayName();
    String price = MyUtils.getPrice(item.getPrice());
    String priceMarket = MyUtils.getPrice(item.getMarketBuyPrice());
    String priceNative = MyUtils.getPrice(item.getPlatformBuyPrice());

    holder.setText(R.id.tvNum, num);
    holder.setText(R.id.tvName, name);
    holder.setText(R.id.tvPrice, price);
    holder.setText(R.id.tvPriceMarket, priceMarket);
    holder.setText(R.id.tvPriceNative, priceNative);

    // alternating row background
    LinearLayout llItem = holder.getView(R.id.llItem);
    // Even layout positions get white and odd ones window_color, so rows 0, 2 and 4 are white; the
    // position is taken at bind time.
    if (holder.getLayoutPosition() % 2 == 0) {
      llItem.setBackgroundResource(android.R.color.white);
    } else {
      llItem.setBackgroundResource(R.color.window_color);
    }
  }

  public void goDetail(int position) {
    Market market = getItem(position);

    // The lookup key is the pair of short collection number and short name, not the row's position
    // or an id.
    Call<Collection> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).getByColAndShortName(market.getShortColNum(), market.getShortName());
    HttpUtils.enqueue(call, new HttpUtils.CallBack<Collection>() {
      @Override
      public void onSuccess(Collection result) {
        // A null result opens nothing; a match opens the detail page on a one-element id list at
        // index 0.
        if (result != null) {
          ArrayList<String> collectionIdList = new ArrayList<>();
          collectionIdList.add(result.getId());

          CollectionDetailActivity.goActivity(mActivity, collectionIdList, 0);
        }
      }

      @Override
      public void onFailure(int httpCode, String errorMessage) {
        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
      }
    });
  }

}
