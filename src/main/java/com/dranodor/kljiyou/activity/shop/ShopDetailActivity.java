/*
 * Shows a shop's home page: the shop header, coupon and category entries, and a three-column
 * product grid split into tabs for limit-discount, auction and fixed-price items. Each resume
 * refetches the shop. The first successful response builds the tabs and selects one, and that
 * selection triggers the first page load; later responses only refresh the header and entries.
 * Both loaders share offset and requestId, so paging follows the current tab and replies from an
 * earlier fresh load are dropped. Item clicks open the product or auction screen according to the
 * selected tab.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.adapter.shop.ShopPreviewProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.dranodor.kljiyou.widget.ShopIntro;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import retrofit2.Call;

/**
 * 店铺首页
 */

public class ShopDetailActivity extends BaseActivity<ShopDetailActivity> {

    /**
     * When isPreview is true, llPreview is hidden; shopId names the shop fetched on every resume.
     */
    public static void goActivity(Activity from, boolean isPreview, String shopId) {
        Intent intent = new Intent(from, ShopDetailActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("isPreview", isPreview);
        from.startActivity(intent);
    }

    @BindView(R.id.shopIntro) ShopIntro shopIntro;
    @BindView(R.id.tvCoupon) TextView tvCoupon;
    @BindView(R.id.tvClassify) TextView tvClassify;
    @BindView(R.id.vCoupon) View vCoupon;
    @BindView(R.id.vClassify) View vClassify;
    @BindView(R.id.tabLayout) TabLayout tabLayout;
    @BindView(R.id.rvContent) RecyclerView rvContent;
    @BindView(R.id.llPreview) LinearLayout llPreview;

    private ShopPreviewProductAdapter shopPreviewProductAdapter;
    private QuickManager quickManager;

    /**
     * Start index of the next page, moved in steps of 20 by both loaders; it resets to 0 on a tab
     * switch and steps back after a failed more-load.
     */
    private int offset;
    /**
     * Bumped on every fresh load and captured by each request; a success whose captured value no
     * longer matches is ignored. For example, switching from 竞买 to 一口价 before the 竞买 reply arrives
     * discards that reply.
     */
    private int requestId;
    /**
     * Label of the selected tab. The load-more and item-click listeners branch on it, so the tab
     * texts must match these literals exactly.
     */
    private String tabSelect;
    private String shopId;
    private boolean isPreview;
    private Shop mShop;
    /**
     * Cleared once the first shop response builds the tabs, so repeated resumes don't add
     * duplicate tabs.
     */
    private boolean isFirstLoad = true;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        shopId = mIntent.getStringExtra("shopId");
        isPreview = mIntent.getBooleanExtra("isPreview", false);
        return R.layout.activity_shop_detail;
    }

    @Override
    protected void initView() {
        initTopBackMessage("店铺详情");
        if (isPreview) llPreview.setVisibility(View.GONE);
        else llPreview.setVisibility(View.VISIBLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection starts a fresh first-page load for that tab; unselection and
                // reselection do nothing.
                tabSelect = tab.getText().toString();
                if ("聚时惠".equals(tabSelect)) getLimitDiscount(false);
                else if ("竞买".equals(tabSelect)) getProduct(false, 1);
                else getProduct(false, 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        shopPreviewProductAdapter = new ShopPreviewProductAdapter(mActivity);
        // Three-column grid. Reaching the end calls onMore, which loads the next page of whichever
        // tab is selected.
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new GridLayoutManager(mActivity, 3))
                .initAdapter(shopPreviewProductAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        if ("聚时惠".equals(tabSelect)) getLimitDiscount(true);
                        else if ("竞买".equals(tabSelect)) getProduct(true, 1);
                        else getProduct(true, 0);
                    }
                })
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Routing depends on the selected tab: limit-discount items open the
                        // detail screen with true, auction items open the bidding screen, and
                        // anything else opens the detail screen with false.
                        Product product = shopPreviewProductAdapter.getData().get(position);
                        if ("聚时惠".equals(tabSelect)) {
                            ProductDetailActivity.goActivity(mActivity, product.getId(), true);
                        }else if ("竞买".equals(tabSelect)) {
                            ProductCompeteActivity.goActivity(mActivity, product.getId());
                        }else {
                            ProductDetailActivity.goActivity(mActivity, product.getId(), false);
                        }
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the header and the coupon and category entries current
        // after returning from other screens.
        getShop();
    }

    private void getShop() {
        Call<Shop> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shop(shopId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Shop>() {
            @Override
            public void onSuccess(Shop result) {
                // The result is applied only while the bound llPreview is non-null.
                if (llPreview != null) {
                    mShop = result;
                    setView();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void setView() {
        if (mShop != null) {
            shopIntro.setData(mShop);
            // Tabs are built only once. Later resumes only refresh the intro and buttons. They are
            // added unselected, so only the select below loads a first page.
            if (isFirstLoad) {
                // Tabs are added without selecting them, so no load starts until one select() call
                // below.
                tabLayout.addTab(tabLayout.newTab().setText("聚时惠"), false);
                if (mShop.isHasAuctionPermission() && mShop.getNumberOfAuciton() > 0)
                    tabLayout.addTab(tabLayout.newTab().setText("竞买"), false);
                tabLayout.addTab(tabLayout.newTab().setText("一口价"), false);
                // Selects the first tab that has content. Tab indices depend on whether 竞买 was
                // added. With 0 limit discounts, auction permission and 3 auctions, index 1 is 竞买.
                // With no auction tab and 5 products, index 1 is 一口价. If every count is 0, it
                // falls back to index 0.
                if (mShop.getNumberOfLimitDiscount() > 0) tabLayout.getTabAt(0).select();
                else if (mShop.isHasAuctionPermission() && mShop.getNumberOfAuciton() > 0) tabLayout.getTabAt(1).select();
                else if (mShop.getNumberOfProduct() > 0) {
                    if (mShop.isHasAuctionPermission() && mShop.getNumberOfAuciton() > 0) tabLayout.getTabAt(2).select();
                    else tabLayout.getTabAt(1).select();
                }
                else tabLayout.getTabAt(0).select();
                isFirstLoad = false;
            }
            // The coupon and category entries and their views are shown or hidden from the shop's
            // flags on every response, not only the first.
            if (mShop.isHasCouponCode()) {
                tvCoupon.setVisibility(View.VISIBLE);
                vCoupon.setVisibility(View.VISIBLE);
            }else {
                tvCoupon.setVisibility(View.GONE);
                vCoupon.setVisibility(View.GONE);
            }
            if (mShop.isHasShopTag()) {
                tvClassify.setVisibility(View.VISIBLE);
                vClassify.setVisibility(View.VISIBLE);
            }else {
                tvClassify.setVisibility(View.GONE);
                vClassify.setVisibility(View.GONE);
            }
        }
    }

    // 聚时惠
    private void getLimitDiscount(final boolean isMore) {
        // A more-load advances by one page of 20. A fresh load restarts at 0, invalidates pending
        // replies through requestId, and shows the loading dialog.
        if (isMore) {
            offset += 20;
        }else {
            offset = 0;
            requestId++;
            loading.show();
        }
        final int id = requestId;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .limitDiscountFront(null, shopId, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // A stale reply returns before dismissing the dialog, leaving that to the newer
                // request.
                if (id != requestId) return;
                loading.dismiss();
                if (llPreview != null) {
                    if (isMore) quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    else quickManager.dataNew(result.getObjects(), result.getTotalCount());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                // Rolls back the page step so the next onMore retries the same offset, for example
                // 40 back to 20.
                if (isMore) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    // 商品 0一口价 1竞拍
    private void getProduct(final boolean isMore, final int type) {
        // Uses the same paging and stale-reply handling as getLimitDiscount, with type passed
        // through unchanged to the product-list request.
        if (isMore) {
            offset += 20;
        }else {
            offset = 0;
            requestId++;
            loading.show();
        }
        final int id = requestId;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .productShopList(type, shopId, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                if (id != requestId) return;
                loading.dismiss();
                if (llPreview != null) {
                    if (isMore) quickManager.dataAdd(result.getObjects(), result.getTotalCount());
                    else quickManager.dataNew(result.getObjects(), result.getTotalCount());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                if (isMore) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick({R.id.shopIntro, R.id.tvCoupon, R.id.tvClassify, R.id.tvContactShop, R.id.tvIntro})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shopIntro: {
                // These entries read mShop, which is set only by a successful shop response.
                TransactionRecordActivity.goActivity(mActivity, mShop);
                break;
            }
            case R.id.tvCoupon: {
                ShopGetCouponActivity.goActivity(mActivity, mShop.getId());
                break;
            }
            case R.id.tvClassify: {
                GoodsClassifyActivity.goActivity(mActivity, mShop);
                break;
            }
            case R.id.tvContactShop: {
                // Chat requires a logged-in user; otherwise a login prompt is shown. The avatar
                // address is built by appending the shop's logo path to a fixed base address.
                if (User.isLogin()) {
                    ChatActivity.goActivity(mActivity, mShop.getUserId(), mShop.getName(), "http://cdn.app.example/" + mShop.getLogo(), null);
                }else {
                    ViewUtils.showLoginAlert(mActivity, "登录后才能联系卖家");
                }
                break;
            }
            case R.id.tvIntro: {
                ShopIntroActivity.goActivity(mActivity, mShop);
                break;
            }
        }
    }

}
