/*
 * Shows each auction's title in a list, and a tap on a row returns that auction to the hosting
 * activity. It puts the auction as an "auction" extra on the activity's own launch intent, sets
 * RESULT_OK and finishes the activity.
 */
package com.dranodor.kljiyou.adapter.auction;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dranodor.base.domain.Auction;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class AuctionAdapter extends BaseQuickAdapter<Auction, BaseViewHolder> {

  private Activity mActivity;

  public AuctionAdapter(Activity activity) {
    super(R.layout.item_auction, new ArrayList<>());
    this.mActivity = activity;
  }

  @Override
  protected void convert(BaseViewHolder holder, Auction item) {
    final BaseViewHolder holder2 = holder;

    holder.setText(R.id.tvName, item.getTitle());

    // returns the chosen auction to the calling activity
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read when the row is tapped, not when it is bound, so the returned
        // auction matches the row's current place.
        int pos = holder2.getLayoutPosition();
        Auction auction = getItem(pos);

        Intent intent = mActivity.getIntent();
        intent.putExtra("auction", auction);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
      }
    });
  }

}
