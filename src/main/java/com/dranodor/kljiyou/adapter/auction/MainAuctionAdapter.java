/*
 * Binds home-screen auction cards: title, shop names, a status label, a count, a start or end
 * time, and a three-column grid of the auction's products when it has any. Status 1 (preview)
 * times against the begin time, status 2 (bidding) against the real end time, and status 3
 * (settling) shows no time. When an on-screen countdown ends it posts a homeFragmentRefresh event
 * through RxUtils. Tapping a card opens the auction detail, and tapping a product opens its
 * bidding page.
 */
package com.dranodor.kljiyou.adapter.auction;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.product.AuctionDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.Locale;

public class MainAuctionAdapter extends BaseQuickAdapter<Auction, BaseViewHolder> {

  private Activity mActivity;

  public MainAuctionAdapter(Activity activity) {
    super(R.layout.item_main_auction);
    this.mActivity = activity;
  }

  @Override
  protected void convert(BaseViewHolder holder, Auction item) {
    RecyclerView rvProduct = holder.getView(R.id.rvProduct);
    if (item.getProducts() != null && item.getProducts().size() > 0) {
      rvProduct.setVisibility(View.VISIBLE);

      // A new grid adapter is built on every bind, so a recycled card never keeps another
      // auction's products.
      MainAuctionProductAdapter productAdapter = new MainAuctionProductAdapter(mActivity);

      // Vertical scrolling is turned off so the grid lays out in full inside the card and the
      // outer list does the scrolling.
      AdapterUtil.initNormal(rvProduct, new GridLayoutManager(mActivity, 3) {
        @Override
        public boolean canScrollVertically() {
          return false;
        }
      }, productAdapter);
      AdapterUtil.dataNew(productAdapter, item.getProducts());
    } else {
      rvProduct.setVisibility(View.GONE);
    }

    holder.setText(R.id.tvAuctionName, item.getTitle());
    holder.setText(R.id.tvAuction, String.format("送拍机构：%s", item.getShopNames()));

    TextView tvTime = holder.getView(R.id.tvTime);
    CountdownView cvTime = holder.getView(R.id.cvTime);
    cvTime.setOnCountdownEndListener(cv -> RxUtils.get().post(new RxEvent(RxEvent.ID.homeFragmentRefresh, "")));
    // Stops any countdown still running from an earlier bind of this recycled view before deciding
    // whether to start a new one.
    cvTime.stop();
    long currentLong = TimeUtils.getCurrentLong();

    String auctionStatus = "";
    String productCount = "";
    String timeFront = "";
    // A status other than 1, 2 or 3 leaves all three labels as empty strings.
    switch (item.getAuctionStatus()) {
      case 1:
        auctionStatus = "预展中";
        // The newline puts the number on its own line above the unit text.
        productCount = String.format(Locale.CHINA, "%d\n件拍品", item.getOnlineProductQuantity());
        timeFront = "距开始：";

        // pTime is the milliseconds until the start. A start that has already passed hides both
        // time views; a begin time 5 minutes ago gives -300000.
        long pTime = item.getBeginTime() - currentLong;
        if (pTime < 0) {
          tvTime.setVisibility(View.GONE);
          cvTime.setVisibility(View.GONE);
        } else {
          // under one hour: show a countdown instead of the date
          if (pTime < 3600000L) {
            tvTime.setVisibility(View.GONE);
            cvTime.setVisibility(View.VISIBLE);

            cvTime.start(pTime);
          } else {
            tvTime.setVisibility(View.VISIBLE);
            cvTime.setVisibility(View.GONE);

            if (item.getAllDay() == 1) {
              tvTime.setText(TimeUtils.getString(item.getBeginTime(), "yyyy-MM-dd"));
            } else {
              tvTime.setText(TimeUtils.getString(item.getBeginTime(), "yyyy-MM-dd HH:mm"));
            }
          }
        }
        break;
      case 2:
        auctionStatus = "竞拍中";
        productCount = String.format(Locale.CHINA, "%d\n次出价", item.getBidCount());
        timeFront = "距结束：";

        // The same one-hour rule is applied to the real end time: 45 minutes left gives 2700000
        // ms, which is under 3600000, so the countdown starts.
        long cTime = item.getRealEndTime() - currentLong;
        if (cTime < 0) {
          tvTime.setVisibility(View.GONE);
          cvTime.setVisibility(View.GONE);
        } else {
          if (cTime < 3600000L) {
            tvTime.setVisibility(View.GONE);
            cvTime.setVisibility(View.VISIBLE);

            cvTime.start(cTime);
          } else {
            tvTime.setVisibility(View.VISIBLE);
            cvTime.setVisibility(View.GONE);

            if (item.getAllDay() == 1) {
              // For all-day auctions the shown date comes from a calendar shifted by
              // TimeUtils.getCalendarBefore with 1, not from the end time itself.
              Calendar endCalendar = TimeUtils.getCalendarBefore(item.getRealEndTime(), 1);
              tvTime.setText(TimeUtils.getString(endCalendar, "yyyy-MM-dd"));
            } else {
              tvTime.setText(TimeUtils.getString(item.getRealEndTime(), "yyyy-MM-dd HH:mm"));
            }
          }
        }
        break;
      // Settling shows the bid count like bidding does, with an ended label and no time value.
      case 3:
        auctionStatus = "结算中";
        productCount = String.format(Locale.CHINA, "%d\n次出价", item.getBidCount());
        timeFront = "已结束";
        break;
    }

    holder.setText(R.id.tvTimeFront, timeFront);
    holder.setText(R.id.tvAuctionStatus, auctionStatus);
    holder.setText(R.id.tvProductCount, productCount);
    holder.itemView.setOnClickListener(v -> goDetail(holder.getLayoutPosition()));
  }

  /**
   * Treats the layout position as the data index; a null lookup is ignored.
   */
  public void goDetail(int position) {
    Auction auction = getItem(position);
    if (auction != null) {
      AuctionDetailActivity.goActivity(mActivity, auction.getId());
    }
  }

  /**
   * Static nested adapter for one card's product grid; it holds its own Activity because a static
   * class cannot reach the outer adapter's field.
   */
  private static class MainAuctionProductAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {

    private Activity mActivity;

    public MainAuctionProductAdapter(Activity activity) {
      super(R.layout.item_main_auction_product);
      this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Product item) {
      String itemImg = MyUtils.getImgMain(item.getImages());

      ImageView ivBg = holder.getView(R.id.ivBg);
      // Loads the product's main image from the CDN base, with an OSS style-processing suffix
      // appended to the image path.
      GlideUtils.load(mActivity, "http://cdn.app.example/", itemImg + "?x-oss-process=style/414_414", ivBg);

      holder.itemView.setOnClickListener(v -> goDetail(holder.getLayoutPosition()));
    }

    private void goDetail(int position) {
      Product product = getItem(position);
      if (product != null) {
        ProductCompeteActivity.goActivity(mActivity, product.getId());
      }
    }

  }

}
