/*
 * Wraps a ConvenientBanner carousel in one of three setups. initSplash shows a fixed, non-looping
 * set of bundled images, initInLinear shows URL images inside a LinearLayout, and initInRecycler
 * shows image-and-title pages inside a RecyclerView row. Each init inflates view_banner and finds
 * cbBanner, so one of them must run before setData, which uses cbBanner. A click on page n opens
 * the screen for bannerList entry n, chosen by that entry's item type.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dranodor.base.domain.Banner;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.ScreenUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.NewsDetailActivity;
import com.dranodor.kljiyou.activity.notice.NoticeDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BannerWidget extends RelativeLayout {
    /**
     * setData keeps bannerList and imageList the same length and order, so a page position in
     * either carousel indexes the matching Banner in goActivity.
     */
    private List<Banner> bannerList = new ArrayList<>();
    /**
     * Holds full URLs, built from a fixed prefix plus each banner's image path, for the BannerPage
     * pages used by initInLinear.
     */
    private List<String> imageList = new ArrayList<>();
    private Context context;
    private ConvenientBanner cbBanner;//轮播

    public BannerWidget(Context context) {
        super(context);
        this.context = context;
    }

    public BannerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Uses the context stored by the constructor, and the local list of resource ids hides the
     * field with the same name. Looping is turned off, so paging stops at the third image, and the
     * caller's listener receives each page change.
     */
    public void initSplash(ViewPager.OnPageChangeListener listener) {
        List<Integer> imageList = new ArrayList<>();
        imageList.add(R.mipmap.default_bg_1);
        imageList.add(R.mipmap.default_bg_2);
        imageList.add(R.mipmap.default_bg_3);

        LayoutInflater.from(context).inflate(R.layout.view_banner, this);
        cbBanner = findViewById(R.id.cbBanner);
        cbBanner.setPages(new CBViewHolderCreator() {
            @Override
            public BannerPage createHolder() {
                return new BannerPage();
            }
        }, imageList)
                .setPageIndicator(new int[]{R.drawable.shape_view_home_index, R.drawable.shape_view_home_index_pre})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnPageChangeListener(listener);
        cbBanner.setCanLoop(false);
    }

    //以线性布局放置banner
    public void initInLinear(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_banner, this);
        cbBanner = findViewById(R.id.cbBanner);

        // The cast requires this widget to already have LinearLayout.LayoutParams. The height
        // becomes 40% of the screen width, so a 1080 px wide screen gives 432 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) * 0.4);
        setLayoutParams(layoutParams);
        cbBanner.setPages(new CBViewHolderCreator() {
            @Override
            public BannerPage createHolder() {
                return new BannerPage();
            }
        }, imageList)
                .setPageIndicator(new int[]{R.drawable.shape_view_home_index, R.drawable.shape_view_home_index_pre})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        goActivity(position);//跳转
                    }
                });
        // Pages advance automatically every 3000 ms.
        cbBanner.startTurning(3000);

    }

    //recyclerview中banner
    public void initInRecycler(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_banner, this);
        cbBanner = findViewById(R.id.cbBanner);

        // Sizing works as in initInLinear, but the params must be RecyclerView.LayoutParams, so
        // this view has to be a RecyclerView child when the method runs.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) * 0.4);
        setLayoutParams(layoutParams);
        ViewGroup pagePoint = cbBanner.findViewById(R.id.loPageTurningPoint);
        // Adds 25 dp of bottom padding to the indicator dots' container, raising the dots.
        pagePoint.setPadding(0, 0, 0, ConvertUtils.dp2px(25));
        // Pages bind Banner objects directly so that BannerTextPage can show titles.
        cbBanner.setPages(new CBViewHolderCreator() {
            @Override
            public BannerTextPage createHolder() {
                return new BannerTextPage();
            }
        }, bannerList)
                .setPageIndicator(new int[]{R.drawable.shape_view_home_index, R.drawable.shape_view_home_index_pre})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        goActivity(position);//跳转
                    }
                });
        cbBanner.startTurning(3000);

    }

    public void setData(List<Banner> banners) {
        // A null list is ignored and the current pages stay, whereas an empty list clears them.
        if (banners == null) return;
        bannerList.clear();
        bannerList.addAll(banners);
        imageList.clear();
        // Both lists are refilled in place rather than replaced with new list objects.
        for (Banner banner : bannerList) {
            imageList.add("http://cdn.auction.example/" + banner.getImage());
        }
        // A single banner hides the dots and stops looping. Any other size, including zero, shows
        // the dots and loops.
        if (bannerList.size() == 1) {
            cbBanner.setPointViewVisible(false);
            cbBanner.setCanLoop(false);
        } else {
            cbBanner.setPointViewVisible(true);
            cbBanner.setCanLoop(true);
        }
        cbBanner.notifyDataSetChanged();
    }

    //跳转
    private void goActivity(int position) {
        // The position indexes bannerList directly. Type 1 opens news detail with the banner's id,
        // title and image, and type 2 opens a notice. Types 3 and 4 both open product detail with
        // the same false flag, type 5 opens the compete screen, and any other type does nothing.
        Banner banner = bannerList.get(position);
        if (banner != null) {
            int itemType = banner.getItemType();
            switch (itemType) {
                case 1://新闻
                    NewsDetailActivity.goActivity(context, banner.getItemId(),banner.getTitle(),banner.getImage());
                    break;
                case 2://公告
                    NoticeDetailActivity.goActivity(context, banner.getItemId());
                    break;
                case 3://拍品
                    ProductDetailActivity.goActivity(context, banner.getItemId(),false);
                    break;
                case 4://拍品
                    ProductDetailActivity.goActivity(context, banner.getItemId(),false);
                    break;
                case 5:
                    ProductCompeteActivity.goActivity(context, banner.getItemId());
                    break;
            }
        }
    }


}
