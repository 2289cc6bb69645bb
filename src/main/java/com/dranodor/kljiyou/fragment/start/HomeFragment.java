/*
 * Builds the home screen from several independent requests, each filling its own section when it
 * returns. initView sets up the banner and six lists. initData loads the banner, channels,
 * scrolling notices and product sections once. Auctions load on every onResume and on each
 * homeFragmentRefresh event received while the fragment is resumed. Each success callback first
 * checks a bound view field for null and drops the result if the view is gone. Taps on section
 * headers open list screens with codes that match the sections: auction status 1 or 2, and product
 * list 0, 1 or 2.
 */
package com.dranodor.kljiyou.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.Home;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Scroll;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.NoticeDetailActivity;
import com.dranodor.kljiyou.activity.product.AuctionActivity;
import com.dranodor.kljiyou.activity.product.ProductListActivity;
import com.dranodor.kljiyou.activity.product.SearchActivity;
import com.dranodor.kljiyou.adapter.ChannelAdapter;
import com.dranodor.kljiyou.adapter.auction.MainAuctionAdapter;
import com.dranodor.kljiyou.adapter.product.ProductMainAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.BannerWidget;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import rx.Observable;

public class HomeFragment extends BaseFragment<HomeFragment> {

    @BindView(R.id.bannerWidget)
    BannerWidget bannerWidget;
    @BindView(R.id.rvChannel)
    RecyclerView rvChannel;
    @BindView(R.id.rlAuctionCompete)
    RelativeLayout rlAuctionCompete;
    @BindView(R.id.rvAuctionCompete)
    RecyclerView rvAuctionCompete;
    @BindView(R.id.rlAuctionPreview)
    RelativeLayout rlAuctionPreview;
    @BindView(R.id.rvAuctionPreview)
    RecyclerView rvAuctionPreview;
    @BindView(R.id.rlRecommend)
    RelativeLayout rlRecommend;
    @BindView(R.id.rvRecommend)
    RecyclerView rvRecommend;
    @BindView(R.id.rlNew)
    RelativeLayout rlNew;
    @BindView(R.id.rvNew)
    RecyclerView rvNew;
    @BindView(R.id.rlFavorite)
    RelativeLayout rlFavorite;
    @BindView(R.id.rvFavorite)
    RecyclerView rvFavorite;
    @BindView(R.id.llBullet)
    LinearLayout llBullet;
    @BindView(R.id.tvBullet)
    TextView tvBullet;
    @BindView(R.id.nsvMain)
    NestedScrollView nsvMain;

    private ChannelAdapter channelAdapter;
    private MainAuctionAdapter auctionCompeteAdapter;
    private MainAuctionAdapter auctionPreviewAdapter;
    private ProductMainAdapter recommendAdapter;
    private ProductMainAdapter newAdapter;
    private ProductMainAdapter favoriteAdapter;

    /**
     * Handle returned by register in onResume. It is replaced at each resume and must be passed
     * back to unregister in onPause.
     */
    private Observable<String> observable;

    /**
     * First entry of the last successful scroll response. Its id is what the bullet row opens.
     */
    private Scroll mScroll;

    public static HomeFragment newFragment() {
        return newInstance(HomeFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        initHomeMessage();
        bannerWidget.initInLinear(mActivity);
        channelAdapter = new ChannelAdapter(mActivity);
        // Each of the six layout managers reports no vertical scrolling, so none of these lists
        // scrolls vertically by itself. The spans set how many items share a row: 4 for channels,
        // 3 for each product section, 1 for the auction lists.
        AdapterUtil.initNormal(rvChannel, new GridLayoutManager(mActivity, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }, channelAdapter);
        auctionCompeteAdapter = new MainAuctionAdapter(mActivity);
        AdapterUtil.initNormal(rvAuctionCompete, new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }, auctionCompeteAdapter);
        auctionPreviewAdapter = new MainAuctionAdapter(mActivity);
        AdapterUtil.initNormal(rvAuctionPreview, new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }, auctionPreviewAdapter);
        recommendAdapter = new ProductMainAdapter(mActivity);
        AdapterUtil.initNormal(rvRecommend, new GridLayoutManager(mActivity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }, recommendAdapter);
        newAdapter = new ProductMainAdapter(mActivity);
        AdapterUtil.initNormal(rvNew, new GridLayoutManager(mActivity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }, newAdapter);
        favoriteAdapter = new ProductMainAdapter(mActivity);
        AdapterUtil.initNormal(rvFavorite, new GridLayoutManager(mActivity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }, favoriteAdapter);
    }

    /**
     * Non-auction sections load once here. Auctions are left to onResume so they refresh each time
     * the screen comes back.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        getBanner();
        getChanel();
        getScroll();
        getProduct();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAdded keeps the auction request from running while the fragment is not attached to its
        // activity.
        if (isAdded()) {
            getAuction();
        }
        // The handler ignores the event's string payload and just reloads auctions. Registration
        // is paired with the unregister in onPause, so events reach this fragment only while it is
        // resumed.
        observable = RxUtils.get().register(RxEvent.ID.homeFragmentRefresh, title -> getAuction());
    }

    @Override
    public void onPause() {
        super.onPause();
        RxUtils.get().unregister(RxEvent.ID.homeFragmentRefresh, observable);
    }

    @OnClick({R.id.tvSearch, R.id.llBullet, R.id.rlAuctionPreview, R.id.rlAuctionCompete, R.id.rlRecommend, R.id.rlNew,
            R.id.rlFavorite})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSearch:
                SearchActivity.goActivity(mActivity);
                break;
            case R.id.llBullet:
                // mScroll is set only by a successful scroll response with at least one entry,
                // just before setScroll makes the bullet row visible.
                NoticeDetailActivity.goActivity(mActivity, mScroll.getId());
                break;
            case R.id.rlAuctionPreview:
                // The codes 1 and 2 match the auction statuses that setAuction sorts into the
                // preview and compete sections.
                AuctionActivity.goActivity(mActivity, 1);
                break;
            case R.id.rlAuctionCompete:
                AuctionActivity.goActivity(mActivity, 2);
                break;
            case R.id.rlRecommend:
                // The codes 0, 1 and 2 follow the recommend, new and favorite sections filled in
                // setProduct.
                ProductListActivity.goActivity(mFragment, 0);
                break;
            case R.id.rlNew:
                ProductListActivity.goActivity(mFragment, 1);
                break;
            case R.id.rlFavorite:
                ProductListActivity.goActivity(mFragment, 2);
                break;
        }
    }

    private void getBanner() {
        // A null or empty banner list hides the widget, so an empty load leaves no blank banner
        // behind.
        MyUtils.getBannerList(mActivity, 1, banners -> {
            if (bannerWidget != null) {
                if (banners != null && banners.size() > 0) {
                    bannerWidget.setVisibility(View.VISIBLE);
                    bannerWidget.setData(banners);
                } else {
                    bannerWidget.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getChanel() {
        Call<Home> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).home();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Home>() {
            @Override
            public void onSuccess(Home result) {
                if (result != null && rvChannel != null) {
                    // Only the channel list of the Home response is used here, replacing the
                    // adapter's data.
                    AdapterUtils.newData(channelAdapter, result.getChanels());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Failures go to MyUtils.httpFailure with the activity, code and message. No
                // section state changes on failure.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getScroll() {
        Call<List<Scroll>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).homeScroll();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Scroll>>() {
            @Override
            public void onSuccess(List<Scroll> result) {
                // At least one entry is required because the first becomes mScroll. A null nsvMain
                // means the view is gone and the result is dropped.
                if (result != null && result.size() >= 1 && nsvMain != null) {
                    mScroll = result.get(0);
                    setScroll(result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void setScroll(List<Scroll> result) {
        llBullet.setVisibility(View.VISIBLE);
        // All intros are joined into one string with three spaces after each. For example, intros
        // A and B give "A   B   ", shown in a single TextView.
        StringBuilder show = new StringBuilder();
        for (Scroll scroll : result) {
            show.append(scroll.getIntro()).append("   ");
        }
        tvBullet.setText(show.toString());
        tvBullet.requestFocus();
    }

    private void getProduct() {
        Call<Home> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson)
                .homeProduct(SPUtils.getUserToken());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Home>() {
            @Override
            public void onSuccess(Home result) {
                if (result != null && nsvMain != null) {
                    setProduct(result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void setProduct(Home home) {
        // Each of the three sections is trimmed the same way: 6 or more items show the first 6, 3
        // to 5 show the first 3, and 1 or 2 show all. For example, 5 items show 3 and 8 show 6.
        // With three columns this gives one or two full rows whenever there are at least 3. A null
        // or empty list leaves the section's visibility unchanged, because this method only ever
        // shows sections.
        List<Product> featured = home.getFeatured();
        if (featured != null && featured.size() > 0) {
            rlRecommend.setVisibility(View.VISIBLE);
            rvRecommend.setVisibility(View.VISIBLE);
            if (featured.size() >= 6) {
                // subList returns a view backed by the response list, not a copy.
                AdapterUtil.dataNew(recommendAdapter, featured.subList(0, 6));
            } else if (featured.size() >= 3) {
                AdapterUtil.dataNew(recommendAdapter, featured.subList(0, 3));
            } else {
                AdapterUtil.dataNew(recommendAdapter, featured);
            }
        }
        List<Product> newly = home.getNewly();
        if (newly != null && newly.size() > 0) {
            rlNew.setVisibility(View.VISIBLE);
            rvNew.setVisibility(View.VISIBLE);
            if (newly.size() >= 6) {
                AdapterUtil.dataNew(newAdapter, newly.subList(0, 6));
            } else if (newly.size() >= 3) {
                AdapterUtil.dataNew(newAdapter, newly.subList(0, 3));
            } else {
                AdapterUtil.dataNew(newAdapter, newly);
            }
        }
        List<Product> favorite = home.getFavorite();
        if (favorite != null && favorite.size() > 0) {
            rlFavorite.setVisibility(View.VISIBLE);
            rvFavorite.setVisibility(View.VISIBLE);
            if (favorite.size() >= 6) {
                AdapterUtil.dataNew(favoriteAdapter, favorite.subList(0, 6));
            } else if (favorite.size() >= 3) {
                AdapterUtil.dataNew(favoriteAdapter, favorite.subList(0, 3));
            } else {
                AdapterUtil.dataNew(favoriteAdapter, favorite);
            }
        }
    }

    private void getAuction() {
        // Reloaded on every resume and refresh event, and each success replaces both auction
        // sections.
        Call<List<Auction>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).homeAuction();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Auction>>() {
            @Override
            public void onSuccess(List<Auction> result) {
                // A null nsvMain means the view is gone, and the result is dropped.
                if (result != null && nsvMain != null) {
                    setAuction(result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void setAuction(List<Auction> auctionList) {
        // Auctions are split by status: 2 goes to compete and 1 to preview. Any other status
        // appears in neither section.
        List<Auction> competeList = new ArrayList<>();
        List<Auction> previewList = new ArrayList<>();
        for (Auction auction : auctionList) {
            switch (auction.getAuctionStatus()) {
                case 2:
                    competeList.add(auction);
                    break;
                case 1:
                    previewList.add(auction);
                    break;
            }
        }
        // Unlike setProduct, empty sections are hidden again. This runs on every resume, and a
        // section shown earlier may now have no auctions.
        if (competeList.size() > 0) {
            rlAuctionCompete.setVisibility(View.VISIBLE);
            rvAuctionCompete.setVisibility(View.VISIBLE);
            AdapterUtil.dataNew(auctionCompeteAdapter, competeList);
        } else {
            rlAuctionCompete.setVisibility(View.GONE);
            rvAuctionCompete.setVisibility(View.GONE);
        }
        if (previewList.size() > 0) {
            rlAuctionPreview.setVisibility(View.VISIBLE);
            rvAuctionPreview.setVisibility(View.VISIBLE);
            AdapterUtil.dataNew(auctionPreviewAdapter, previewList);
        } else {
            rlAuctionPreview.setVisibility(View.GONE);
            rvAuctionPreview.setVisibility(View.GONE);
        }
    }

}
