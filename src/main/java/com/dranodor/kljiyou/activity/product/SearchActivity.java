/*
 * Searches products or shops from one screen with three tabs, where the two product tabs share one
 * fragment and are told apart by `type`, while the shop tab uses its own fragment. The current
 * tab, the price or rating sort and the filter tags are kept in fields. Every trigger ends in
 * `setData`: the keyboard search key, a tab click, a sort click, or a filter callback that asks to
 * search. `setData` reads the trimmed search text and pushes all of that state into the fragment
 * for the current tab. `initData` runs the first search by simulating a click on the first tab.
 */
package com.dranodor.kljiyou.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.base.utils.InputUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.product.AuctionMouthFragment;
import com.dranodor.kljiyou.fragment.product.ShopFragment;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.dranodor.kljiyou.widget.ProductFilterWidget;

/**
 * 功能 商品和店铺搜索
 */

public class SearchActivity extends BaseActivity<SearchActivity> {

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.flFragment)
    FrameLayout flFragment;
    @BindView(R.id.tvMouthPrice)
    TextView tvMouthPrice;
    @BindView(R.id.tvCompeteBuy)
    TextView tvCompeteBuy;
    @BindView(R.id.tvShop)
    TextView tvShop;
    @BindView(R.id.lineMouthPrice)
    View lineMouthPrice;
    @BindView(R.id.lineCompeteBuy)
    View lineCompeteBuy;
    @BindView(R.id.lineShop)
    View lineShop;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.llMouthPrice)
    LinearLayout llMouthPrice;
    @BindView(R.id.cFilter)
    ProductFilterWidget cFilter;

    /**
     * Each fragment is created on first use and then reused, so switching tabs back and forth does
     * not create new instances.
     */
    private AuctionMouthFragment auctionMouthFragment;
    private ShopFragment shopFragment;

    private static final int MOUTH = 0;
    private static final int COMPETE = 1;
    private static final int SHOP = 2;

    /**
     * Holds one of MOUTH, COMPETE or SHOP and starts at 0 (MOUTH), which matches the tab that
     * `initData` selects.
     */
    private int type;
    /**
     * Null means default order, -1 descending and 1 ascending; `changeType` does not reset it, so
     * the chosen order carries over to another tab.
     */
    private Integer sort;

    /**
     * Set only by the filter callback and not cleared by this class on a tab change, so tags
     * picked on one tab are still sent after switching.
     */
    private String tagShopId;
    private String tagCategoryId;
    private String tagTopicId;

    public static void goActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        initTopBackSearch();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard search action is consumed; any other action returns false, so
                // the system's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 修改回车键功能
                    // 先隐藏键盘
                    InputUtils.hideSoftInput(etSearch);
                    // 搜索功能
                    setData();
                    handled = true;
                }
                return handled;
            }
        });
        // The product tabs enable all three filter parts; `changeType` calls `init` again with the
        // set that fits the chosen tab.
        cFilter.init(true, true, true);
        cFilter.initListener(new ProductFilterWidget.Listener() {
            @Override
            public void callBack(boolean search, String shopId, String categoryId, String topicId) {
                tagShopId = shopId;
                tagCategoryId = categoryId;
                tagTopicId = topicId;
                // When `search` is false the tags are only stored, and they take effect on the
                // next `setData` from any other trigger.
                if (search) {
                    setData();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Reuses the click handler so the first tab is highlighted and the first search runs; this
        // depends on the bound views being ready.
        onViewClicked(llMouthPrice);
    }

    @OnClick({R.id.llMouthPrice, R.id.llCompeteBuy, R.id.llShop, R.id.llPrice, R.id.llFilter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llMouthPrice:
            case R.id.llCompeteBuy:
            case R.id.llShop:
                changeType(view.getId());
                break;
            case R.id.llPrice:
                changePrice();
                break;
            case R.id.llFilter:
                filter();
                break;
        }
    }

    private void changeType(int id) {
        // Every tab is first reset to gray and then only the chosen one is highlighted, so exactly
        // one tab ever shows the primary color.
        int colorBlack = ContextCompat.getColor(mActivity, R.color.font_gray);
        int colorLine = ContextCompat.getColor(mActivity, R.color.line_gray);
        int colorPrimary = ContextCompat.getColor(mActivity, R.color.font_primary);
        tvMouthPrice.setTextColor(colorBlack);
        tvCompeteBuy.setTextColor(colorBlack);
        tvShop.setTextColor(colorBlack);
        lineMouthPrice.setBackgroundColor(colorLine);
        lineCompeteBuy.setBackgroundColor(colorLine);
        lineShop.setBackgroundColor(colorLine);
        switch (id) {
            case R.id.llMouthPrice:
                tvMouthPrice.setTextColor(colorPrimary);
                lineMouthPrice.setBackgroundColor(colorPrimary);
                tvPrice.setText("价格");
                cFilter.init(true, true, true);
                type = MOUTH;
                break;
            case R.id.llCompeteBuy:
                tvCompeteBuy.setTextColor(colorPrimary);
                lineCompeteBuy.setBackgroundColor(colorPrimary);
                tvPrice.setText("价格");
                cFilter.init(true, true, true);
                type = COMPETE;
                break;
            case R.id.llShop:
                tvShop.setTextColor(colorPrimary);
                lineShop.setBackgroundColor(colorPrimary);
                // The shop tab relabels the sort column as a rating and leaves only the first
                // filter part enabled, since the shop fragment receives only the shop tag.
                tvPrice.setText("好评率");
                cFilter.init(true, false, false);
                type = SHOP;
                break;
        }
        // Reloads on every tab click, including a click on the tab that is already selected.
        setData();
    }

    /**
     * Each click cycles null → -1 → 1 → null, so three clicks return to the default icon and
     * order; the null check comes first because `sort == -1` unboxes the Integer.
     */
    private void changePrice() {
        if (sort == null) {
            // 从默认到降序
            sort = -1;
            Drawable drawable = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort_des);
            tvPrice.setCompoundDrawables(null, null, drawable, null);
        } else if (sort == -1) {
            // 从降序到升序
            sort = 1;
            Drawable drawable = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort_as);
            tvPrice.setCompoundDrawables(null, null, drawable, null);
        } else if (sort == 1) {
            // 从升序到默认
            sort = null;
            Drawable drawable = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort);
            tvPrice.setCompoundDrawables(null, null, drawable, null);
        }
        setData();
    }

    /**
     * Only shows or hides the filter panel; results change only when the filter itself calls back
     * with `search` true.
     */
    private void filter() {
        if (cFilter.getVisibility() == View.VISIBLE) {
            cFilter.setVisibility(View.GONE);
        } else {
            cFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the search for the current tab. The first argument to `setSearch` tells the fragment
     * whether it is already attached. On the first call it is false and the fragment is placed
     * into the container. On later calls it is true and the fragment is only handed the new
     * parameters.
     */
    private void setData() {
        String searchText = etSearch.getText().toString().trim();
        if (type == SHOP) {
            // 商家
            if (shopFragment == null) {
                shopFragment = ShopFragment.newFragment();
            }
            if (shopFragment.isAdded()) {
                // The shop search gets the text, the shop tag and the sort, but not the category
                // or topic tags.
                shopFragment.setSearch(true, searchText, tagShopId, sort);
            } else {
                shopFragment.setSearch(false, searchText, tagShopId, sort);
                // Switching from a product tab to the shop tab replaces whatever fragment the
                // container holds, so the product fragment is then no longer added.
                FragmentUtils.replace(mFragmentManager, shopFragment, R.id.flFragment);
            }
        } else {
            // 商品
            if (auctionMouthFragment == null) {
                auctionMouthFragment = AuctionMouthFragment.newFragment();
            }
            if (auctionMouthFragment.isAdded()) {
                // `type` is passed through, so the one product fragment can tell the two product
                // tabs apart.
                auctionMouthFragment.setSearch(true, searchText, type, tagShopId, tagCategoryId, tagTopicId, sort);
            } else {
                auctionMouthFragment.setSearch(false, searchText, type, tagShopId, tagCategoryId, tagTopicId, sort);
                FragmentUtils.replace(mFragmentManager, auctionMouthFragment, R.id.flFragment);
            }
        }
    }
}
