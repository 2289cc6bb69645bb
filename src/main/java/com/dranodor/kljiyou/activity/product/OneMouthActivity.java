/*
 * Lists one-mouth price products with a banner header, a keyword box, shop and category filter
 * panels, and a three-state price sort. Every filter change, search action or sort change calls
 * getData(false), which builds the request from tagShopId, tagCategoryId, tagTopicId, orderBy and
 * the current search text, then replaces the list. QuickManager's load-more calls getData(true) to
 * append the next 20 rows with the same criteria. Header clicks go through onViewClicked, which
 * either toggles one filter panel or cycles the sort.
 */
package com.dranodor.kljiyou.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Banner;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.dranodor.kljiyou.widget.BannerWidget;
import com.dranodor.kljiyou.widget.ProductFilterWidget;

import java.util.List;

import retrofit2.Call;

public class OneMouthActivity extends BaseActivity<OneMouthActivity> {

    /**
     * Price sort state: null for unsorted, -1 for descending and 1 for ascending. Only changePrice
     * advances it.
     */
    private Integer orderBy;
    private String tagShopId, tagCategoryId, tagTopicId;
    private int offset;
    @BindView(R.id.tvShop)
    TextView tvShop;
    @BindView(R.id.tvCategory)
    TextView tvCategory;
    @BindView(R.id.lineShop)
    View lineShop;
    @BindView(R.id.lineCategory)
    View lineCategory;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.filterShop)
    ProductFilterWidget filterShop;
    @BindView(R.id.filterCategory)
    ProductFilterWidget filterCategory;
    @BindView(R.id.rvProduct)
    RecyclerView rvProduct;
    @BindView(R.id.etSearch)
    EditText etSearch;

    private ProductAdapter productAdapter;
    private QuickManager quickManager;

    public static void goActivity(Context from) {
        Intent intent = new Intent(from, OneMouthActivity.class);
        from.startActivity(intent);
    }

    protected int initLayout(Bundle instance) {
        // Clears every filter before the layout is set, so the first request made from initData
        // carries no filter.
        tagShopId = null;
        tagCategoryId = null;
        tagTopicId = null;
        orderBy = null;
        return R.layout.activity_one_mouth;
    }

    protected void initView() {
        initTopBackMessage(getString(R.string.mouth_price));

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers a refresh. Other actions return false,
                // so they are not consumed here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getData(false);
                    return true;
                }
                return false;
            }
        });

        //店铺filter
        filterShop.init(true, false, false);
        // Keeps only the shop id from this panel and ignores the category and topic ids it
        // reports, so the other panel's selection is not overwritten. The search flag decides
        // whether to refresh now or just remember the choice.
        filterShop.initListener(new ProductFilterWidget.Listener() {
            @Override
            public void callBack(boolean search, String shopId, String categoryId, String topicId) {
                tagShopId = shopId;

                if (search) {
                    getData(false);
                }
            }
        });

        //类目filter
        filterCategory.init(false, true, true);
        filterCategory.initListener(new ProductFilterWidget.Listener() {
            @Override
            public void callBack(boolean search, String shopId, String categoryId, String topicId) {
                // Stores both the category and topic from this panel and leaves the shop id
                // untouched.
                tagCategoryId = categoryId;
                tagTopicId = topicId;

                if (search) {
                    getData(false);
                }
            }
        });

        productAdapter = new ProductAdapter(0, mActivity);
        quickManager = new QuickManager(mActivity).initRecycler(rvProduct)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .setAdapter(productAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getData(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getBanner();
        // Banner and first page are requested independently, so the list can fill before the
        // header arrives. viewHeader is applied whenever the banner call returns.
        getData(false);
    }

    @OnClick({R.id.llShop, R.id.llCategory, R.id.llPrice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llShop:
            case R.id.llCategory:
                changeType(view.getId());
                break;
            case R.id.llPrice:
                // Sorting closes both filter panels before the list is refreshed.
                filterShop.setVisibility(View.GONE);
                filterCategory.setVisibility(View.GONE);
                changePrice();
                break;
        }
    }

    /**
     * 改变分类
     */
    private void changeType(int id) {
        int grayText = ContextCompat.getColor(mActivity, R.color.font_gray);
        int grayLine = ContextCompat.getColor(mActivity, R.color.line_gray);
        int primary = ContextCompat.getColor(mActivity, R.color.font_primary);

        // Resets both headers to gray first, so only the tapped one ends up highlighted. The
        // highlight stays even when the tap closes its panel.
        tvShop.setTextColor(grayText);
        tvCategory.setTextColor(grayText);
        lineShop.setBackgroundColor(grayLine);
        lineCategory.setBackgroundColor(grayLine);

        switch (id) {
            case R.id.llShop:
                tvShop.setTextColor(primary);
                lineShop.setBackgroundColor(primary);
                // At most one panel is open: tapping shop hides the category panel before toggling
                // its own, and the category branch does the reverse.
                filterCategory.setVisibility(View.GONE);
                if (filterShop.getVisibility() == View.VISIBLE) {
                    filterShop.setVisibility(View.GONE);
                } else {
                    filterShop.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llCategory:
                tvCategory.setTextColor(primary);
                lineCategory.setBackgroundColor(primary);
                filterShop.setVisibility(View.GONE);
                if (filterCategory.getVisibility() == View.VISIBLE) {
                    filterCategory.setVisibility(View.GONE);
                } else {
                    filterCategory.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void changePrice() {
        // Cycles null to -1 to 1 and back to null, swapping the arrow icon to match. The list is
        // refreshed after every step, including the return to unsorted.
        if (orderBy == null) {
            orderBy = -1;
            Drawable orderByPrice = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort_des);
            tvPrice.setCompoundDrawables(null, null, orderByPrice, null);
        } else if (orderBy == -1) {
            orderBy = 1;
            Drawable orderByPrice = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort_as);
            tvPrice.setCompoundDrawables(null, null, orderByPrice, null);
        } else if (orderBy == 1) {
            orderBy = null;
            Drawable orderByPrice = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort);
            tvPrice.setCompoundDrawables(null, null, orderByPrice, null);
        }

        getData(false);
    }

    private void getData(boolean more) {
        if (!more) {
            offset = 0;
        } else {
            // The append offset is the number of rows already in the adapter. For example, 20
            // loaded rows ask for rows 20 to 39.
            offset = productAdapter.getData().size();
        }

        // Read at request time, so a load-more uses whatever text is in the box now, even if it
        // was edited without pressing search.
        String keyword = etSearch.getText().toString().trim();

        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .productMouthList(0, tagShopId, tagCategoryId, tagTopicId, keyword, orderBy, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            public void onSuccess(TotalList<Product> result) {
                // A null result is ignored, and nothing is delivered once etSearch is no longer
                // set.
                if (result != null && etSearch != null) {
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getBanner() {
        // Inflated against the list only to get layout parameters. The widget is shown only after
        // a non-empty banner list arrives and it is passed to viewHeader.
        BannerWidget bannerWidget = (BannerWidget) LayoutInflater.from(mActivity).inflate(R.layout.view_banner_widget, rvProduct, false).findViewById(R.id.cwBanner);

        MyUtils.getBannerList(mActivity, 1, new MyUtils.BannerBack() {
            @Override
            public void onSuccess(List<Banner> banners) {
                if (banners != null && banners.size() > 0) {
                    if (rvProduct != null) {
                        bannerWidget.initInRecycler(mActivity);
                        bannerWidget.setData(banners);
                        quickManager.viewHeader(bannerWidget);
                    }
                }
            }
        });
    }

}
