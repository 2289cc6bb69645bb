/*
 * Shows a tabbed, paged list of articles with an optional banner header. Tabs are built only after
 * the tag list loads: one fixed first tab, then one tab per news tag. Selecting a tab reloads the
 * list from offset zero. The adapter's load-more callback fetches the next page of 20, starting
 * from the current item count. A request counter shared by both paths makes sure a reply is
 * applied only if no newer tab load has started since it was sent.
 */
package com.dranodor.kljiyou.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.dranodor.base.domain.Article;
import com.dranodor.base.domain.Banner;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.NewsAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.BannerWidget;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import retrofit2.Call;

public class NewsActivity extends BaseActivity<NewsActivity> {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    /**
     * Index of the selected tab: 0 is the fixed first tab, and position n maps to entry n-1 of
     * Tag.getNewsList().
     */
    private int tabPosition;
    private int offset;
    /**
     * Total article count reported by the last applied reply; load-more stops once the adapter
     * holds this many items.
     */
    private int total;
    private NewsAdapter newsAdapter;
    /**
     * Bumped on every fresh, non-paging load so that older in-flight replies can be recognised and
     * dropped.
     */
    private int requestId;

    public static void goActivity(Context from) {
        Intent intent = new Intent(from, NewsActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_news;
    }

    @Override
    protected void initView() {
        initTopBackMessage("资讯");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                // Every selection, including the first tab being selected as it is added, starts a
                // fresh load for that tab.
                getNews(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        newsAdapter = new NewsAdapter(mActivity);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvContent, new LinearLayoutManager(mActivity), newsAdapter, emptyView,
                new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Example: with total 45 and 40 items shown, another page is fetched; once
                        // all 45 are shown, loadMoreEnd ends paging.
                        int current = newsAdapter.getData().size();
                        if (current >= total) {
                            newsAdapter.loadMoreEnd(true);
                        } else {
                            getNews(true);
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        getBanner();
        MyUtils.getTagList(mActivity, new MyUtils.TagBack() {
            @Override
            public void onSuccess() {
                // Tabs are built only after the tags have been fetched, and not at all if
                // rvContent is null when the callback arrives.
                if (rvContent != null) setData();
            }
        });
    }

    private void setData() {
        List<Tag> list = Tag.getNewsList();
        // The fixed tab goes ahead of the tag tabs, which is why getNews subtracts one from the
        // tab position to find the tag.
        tabLayout.addTab(tabLayout.newTab().setText("推荐"));
        if (list != null) {
            for (Tag tag : list) {
                tabLayout.addTab(tabLayout.newTab().setText(tag.getName()));
            }
        }
    }

    private void getNews(boolean more) {
        if (more) {
            // Paging continues from the number of items already shown, so 20 items give offset 20.
            // requestId is left unchanged, so this page still counts as part of the current load.
            offset = newsAdapter.getData().size();
        } else {
            offset = 0;
            requestId++;
        }
        // Captured so the callback can compare it with the field and ignore a reply that a later
        // tab switch has superseded.
        final int id = requestId;
        String tagId;
        if (tabPosition == 0) { // 推荐
            tagId = "0";
        } else {
            // Relies on the tag list still matching the tabs that setData built from it.
            Tag tag = Tag.getNewsList().get(tabPosition - 1);
            tagId = tag.getId();
        }
        Call<TotalList<Article>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .article(tagId, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Article>>() {
            @Override
            public void onSuccess(TotalList<Article> result) {
                // Example: tab A sends id 3, then tab B sends id 4; A's late reply carries 3,
                // which no longer equals 4, so it is discarded.
                if (result != null && rvContent != null && id == requestId) {
                    total = result.getTotalCount();
                    // more is passed on so AdapterUtil.data can tell a next page apart from a
                    // fresh list.
                    AdapterUtil.data(newsAdapter, result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getBanner() {
        // Inflated against rvContent without being attached, so the view gets RecyclerView layout
        // params before it becomes the adapter header.
        final BannerWidget banner = (BannerWidget) LayoutInflater.from(mActivity)
                .inflate(R.layout.view_banner_widget, rvContent, false).findViewById(R.id.cwBanner);
        MyUtils.getBannerList(mActivity, 1, new MyUtils.BannerBack() {
            @Override
            public void onSuccess(List<Banner> banners) {
                // The header is added only when at least one banner comes back and rvContent is
                // still set.
                if (banners != null && banners.size() > 0 && rvContent != null) {
                    banner.initInRecycler(mActivity);
                    banner.setData(banners);
                    AdapterUtil.headView(newsAdapter, banner);
                }
            }
        });
    }
}
