/*
 * Lists a shop's products on sale under two tabs, loads them 20 per page and offers a button to
 * add a product. Tab selection, the load-more callback and the sellRefresh event all route to
 * getLimitDiscount for tab 0 or getProduct(0, ...) for tab 1. These two loaders share offset,
 * total and requestId. A fresh load resets offset to 0 and increments requestId, so responses to
 * older fresh loads are ignored. A load-more uses the adapter's current item count as the offset.
 * The event subscription made in initData is removed in onDestroy.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.ShopProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

/**
 * 在售商品
 */
public class SellingProductActivity extends BaseActivity<SellingProductActivity> {

    private Shop mShop;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    /**
     * Position of the selected tab: 0 is "聚时惠" and 1 is "一口价".
     */
    private int tagType;
    private ShopProductAdapter shopProductAdapter;
    private int offset;
    /**
     * Generation counter for fresh loads; each request captures it and its success callback
     * compares it against the current value.
     */
    private int requestId;
    private Observable<String> observable;
    /**
     * totalCount from the latest successful response, compared with the number of loaded items
     * before loading more.
     */
    private int total;

    public static void goActivity(Activity from, Shop shop) {
        Intent intent = new Intent(from, SellingProductActivity.class);
        intent.putExtra("shop", shop);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        return R.layout.activity_selling_product;
    }

    @Override
    protected void initView() {
        initTopBackMessage("在售商品");

        // The listener is registered before the tabs are added, so when TabLayout auto-selects the
        // first added tab it fires onTabSelected and starts the initial load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tagType = tab.getPosition();

                if(tagType == 0) {
                    getLimitDiscount(false);
                } else {
                    getProduct(0, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.addTab(tabLayout.newTab().setText("聚时惠"));
        tabLayout.addTab(tabLayout.newTab().setText("一口价"));

        shopProductAdapter = new ShopProductAdapter(mActivity, mShop);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvContent, new LinearLayoutManager(mActivity), shopProductAdapter,
                emptyView, new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with total 45, 40 loaded items request the next page at offset 40; with
                // 45 loaded, loadMoreEnd(true) is called and no request is made.
                int current = shopProductAdapter.getData().size();
                if(current >= total) {
                    shopProductAdapter.loadMoreEnd(true);
                } else {
                    if (tagType == 0) {
                        getLimitDiscount(true);
                    } else {
                        getProduct(0, true);
                    }
                }

            }
        });
    }

    @Override
    protected void initData() {
        // Each sellRefresh event reloads the current tab from offset 0; the String payload is not
        // used.
        observable = RxUtils.get().register(RxEvent.ID.sellRefresh, new Action1<String>() {
            @Override
            public void call(String s) {
                if(tagType == 0) {
                    getLimitDiscount(false);
                } else {
                    getProduct(0, false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same observable returned by register, so refresh events stop reaching
        // this screen after it is destroyed.
        RxUtils.get().unregister(RxEvent.ID.sellRefresh, observable);
    }

    @OnClick(R.id.tvRight)
    public void onClick() {
        AddProductActivity.goActivity(mActivity, mShop.getId(), null, 0, null, false);
    }

    /**
     * With more set there is no spinner and requestId stays unchanged, so the page still matches
     * the current fresh load. Without more, the spinner shows, offset goes to 0 and requestId is
     * incremented.
     */
    private void getLimitDiscount(final boolean more) {
        if (more) {
            offset = shopProductAdapter.getData().size();
        } else {
            loading.show();
            offset = 0;
            requestId++;
        }
        final int id = requestId;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).limitDiscount(offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // A stale response returns before dismissing the spinner; the newer request
                // dismisses it when it succeeds.
                if (id != requestId) return;
                loading.dismiss();

                if (result == null || rvContent == null) return;
                // Updated before the page is added, so the next load-more check compares against
                // the latest count.
                total = result.getTotalCount();

                AdapterUtil.data(shopProductAdapter, result.getObjects(), more);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Follows the same offset and requestId pattern as getLimitDiscount but calls the product
     * endpoint; the callers here always pass type 0.
     */
    private void getProduct(int type, final boolean more) {
        if(more) {
            offset = shopProductAdapter.getData().size();
        }else{
            loading.show();
            offset = 0;
            requestId++;
        }
        final int id = requestId;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).product(type, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                if (id != requestId) return;
                loading.dismiss();

                if (result == null || rvContent == null) return;

                // Same as in getLimitDiscount: total is refreshed from each successful page before
                // the items are handed to the adapter together with the more flag.
                total = result.getTotalCount();
                AdapterUtil.data(shopProductAdapter, result.getObjects(), more);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });

    }
}
