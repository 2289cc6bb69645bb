/*
 * Shows a three-tab list of limit-discount products with a banner header, loaded 20 at a time
 * through QuickManager. Selecting a tab stores its position and reloads from offset zero.
 * QuickManager's load-more callback fetches the next page, starting after the rows the adapter
 * already holds. A request counter shared by all loads lets a response be dropped once a newer
 * refresh has started. The banner is fetched once in initData and is added as a list header only
 * when at least one entry comes back.
 */
package com.dranodor.kljiyou.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import butterknife.BindView;

import com.dranodor.base.domain.Banner;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.BannerWidget;

import java.util.List;

import retrofit2.Call;

public class LimitDiscountActivity extends BaseActivity<LimitDiscountActivity> {

    private int selectTab, offset;
    /**
     * Incremented on every refresh. A response whose captured copy no longer matches it is
     * ignored.
     */
    private int requestId;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.rvLimit)
    RecyclerView rvLimit;

    private ProductAdapter productAdapter;
    private QuickManager quickManager;
    /**
     * Lets onResume skip the first resume, since the first tab selection already requests the
     * initial page. Every later resume refreshes the selected tab.
     */
    private boolean firstLoad = true;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, LimitDiscountActivity.class);
        from.startActivity(intent);
    }

    public static void goActivity(Context from) {
        Intent intent = new Intent(from, LimitDiscountActivity.class);
        from.startActivity(intent);
    }

    protected int initLayout(Bundle instance) {
        return R.layout.activity_limit_discount;
    }

    protected void initView() {
        initTopBackMessage(getString(R.string.gather_coupon));

        productAdapter = new ProductAdapter(2, mActivity);
        quickManager = new QuickManager(mActivity).initRecycler(rvLimit)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .setAdapter(productAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getLimitDiscount(true);
                    }
                });

        // Registered before the tabs are added because TabLayout selects the first tab added to an
        // empty layout. That selection fires this listener and makes the first request.
        // Reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab = tab.getPosition();
                getLimitDiscount(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.addTab(tabLayout.newTab().setText("本期抢购"));
        tabLayout.addTab(tabLayout.newTab().setText("即将抢购"));
        tabLayout.addTab(tabLayout.newTab().setText("往期抢购"));
    }

    @Override
    protected void initData() {
        getBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
        } else {
            getLimitDiscount(false);
        }
    }

    private void getLimitDiscount(boolean isMore) {
        if (!isMore) {
            offset = 0;
            requestId++;
        } else {
            // The next page starts after the rows already shown. For example, 40 loaded rows give
            // offset 40 with a page size of 20.
            offset = productAdapter.getData().size();
        }

        final int id = requestId;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .limitDiscountFront(selectTab, null, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            public void onSuccess(TotalList<Product> result) {
                // Drops stale pages: if a tab switch or resume bumped requestId after this call
                // went out, its rows belong to an older query. Load-more calls do not bump it, so
                // their pages are kept unless a refresh overtook them.
                if (id != requestId) return;
                // Skips delivery once the bound list view is no longer set.
                if (rvLimit != null) {
                    quickManager.data(result.getObjects(), result.getTotalCount(), isMore);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getBanner() {
        // Inflated with the list as parent only to get layout parameters, and not attached. It
        // becomes visible only once it is passed to viewHeader.
        BannerWidget bannerWidget = (BannerWidget) LayoutInflater.from(mActivity).inflate(R.layout.view_banner_widget, rvLimit, false).findViewById(R.id.cwBanner);

        MyUtils.getBannerList(mActivity, 1, new MyUtils.BannerBack() {
            @Override
            public void onSuccess(List<Banner> banners) {
                if (banners != null && banners.size() > 0) {
                    if (rvLimit != null) {
                        bannerWidget.initInRecycler(mActivity);
                        bannerWidget.setData(banners);
                        quickManager.viewHeader(bannerWidget);
                    }
                }
            }
        });
    }

}
