/*
 * Shows market search results in two row kinds chosen by each item's type: type 1 rows show only a
 * name, and type 2 rows show a number, a name and three prices. Tapping a type 2 row looks up its
 * collection over HTTP by short number and short name and opens the collection detail page, while
 * taps on type 1 rows do nothing. The count field is only stored and returned here and is not used
 * in binding.
 */
package com.dranodor.kljiyou.adapter.market;

import android.app.Activity;
import android.view.View;

import com.dranodor.base.domain.Collection;
import com.dranodor.base.domain.Market;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CollectionDetailActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import retrofit2.Call;

public class MarketSearchAdapter extends BaseMultiItemQuickAdapter<Market, BaseViewHolder> {

  private Activity mActivity;
  private int count;

  public MarketSearchAdapter(Activity activity) {
    super(new ArrayList<>());

    this.mActivity = activity;

    // Each Market's item type must be 1 or 2 to match one of these layouts in
    // BaseMultiItemQuickAdapter.
    addItemType(1, R.layout.item_market_search_one);
    addItemType(2, R.layout.item_market_search_two);
  }

  @Override
  protected void convert(BaseViewHolder holder, Market item) {
    // Any other view type binds no fields.
    switch (holder.getItemViewType()) {
      case 1:
        convertOne(holder, item);
        break;
      case 2:
        convertTwo(holder, item);
        break;
    }

    // only full entries (type 2) open the detail page
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener is replaced on every bind, and it checks the holder's type and position at
        // the time of the tap.
        if (holder.getItemViewType() == 2) {
          goDetail(holder.getLayoutPosition());
        }
      }
    });
  }

  private void convertOne(BaseViewHolder holder, Market item) {
    String name = item.getShortDisplayName();
    holder.setText(R.id.tvName, name);
  }

  private void convertTwo(BaseViewHolder holder, Market item) {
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
  }

  private void goDetail(int position) {
    Market market = getItem(position);

    Call<Collection> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).getByColAndShortName(market.getShortColNum(), market.getShortName());
    HttpUtils.enqueue(call, new HttpUtils.CallBack<Collection>() {
      @Override
      public void onSuccess(Collection result) {
        // A null result opens nothing; a match opens the detail page with a one-element id list at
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

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

}
