/*
 * Shows the product list for the current collection in the host CollectionDetailActivity, with
 * three sort tabs, a three-state price sort and a filter panel. initData simulates a tap on the
 * monthly-sales tab; each tab, price or filter-search change calls getData(false), which fetches
 * the first page of 20 and only then attaches the tab's new adapter. Load-more calls
 * getData(true), which continues from the attached adapter's item count. The fields type, status,
 * order and the three tag ids hold the query state sent with every request.
 */
package com.dranodor.kljiyou.fragment.collection;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CollectionDetailActivity;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.dranodor.kljiyou.widget.ProductFilterWidget;

import retrofit2.Call;

public class FilterFragment extends BaseFragment<FilterFragment> {

    @BindView(R.id.rvGoods)
    RecyclerView rvGoods;
    @BindView(R.id.tvMouthPrice)
    TextView tvMouthPrice;
    @BindView(R.id.tvPre)
    TextView tvPre;
    @BindView(R.id.tvCompeteBuy)
    TextView tvCompeteBuy;
    @BindView(R.id.lineMouthPrice)
    View lineMouthPrice;
    @BindView(R.id.linePre)
    View linePre;
    @BindView(R.id.lineCompeteBuy)
    View lineCompeteBuy;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.cFilter)
    ProductFilterWidget cFilter;
    @BindView(R.id.llTop)
    LinearLayout llTop;
    @BindView(R.id.llMouthPrice)
    LinearLayout llMouthPrice;
    @BindView(R.id.fragment_goods)
    LinearLayout fragmentGoods;
    /**
     * Host activity cast once in initLayout; it supplies the collection id list and the current
     * index.
     */
    private CollectionDetailActivity collectionDetailActivity;
    //集锦id
    private String collectionId;

    /**
     * Wraps rvGoods with its layout manager, current adapter, empty view and load-more listener;
     * getData swaps adapters through it.
     */
    private QuickManager quickManager;
    //0月销量 1拍卖
    private int type;
    //1即将开始 2正在拍
    private int status;
    /**
     * Adapter for the selected tab; changeType replaces it before its data arrives, so it can
     * differ from shownAdapter until the first page loads.
     */
    private ProductAdapter adapter;
    // Adapter currently attached to the list.
    private ProductAdapter shownAdapter;
    /**
     * Filter ids reported by cFilter and sent unchanged to productSearchList; null until the
     * widget calls back.
     */
    private String tagShopId, tagCategoryId, tagTopicId;
    /**
     * Price sort: null for none, then -1 and 1 in the order changePrice cycles through them.
     */
    private Integer order;
    /**
     * Start index of the next request: 0 for a fresh list, otherwise the number of items already
     * shown.
     */
    private int offset;

    /**
     * The bundle is empty because everything the fragment needs is read from the host activity.
     */
    public static FilterFragment newFragment() {
        Class<FilterFragment> c = FilterFragment.class;
        Bundle bundle = new Bundle();
        return newInstance(c, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a CollectionDetailActivity, otherwise it throws
        // ClassCastException.
        collectionDetailActivity = (CollectionDetailActivity) mActivity;
        // collectionId follows the activity's current index; initView reads it to show the tabs.
        collectionId = collectionDetailActivity.getCollectionList().get(collectionDetailActivity.getIndex());
        // Query state is reset to defaults each time the layout is inflated, before initView and
        // initData use it.
        type = 0;
        status = 1;
        tagShopId  = null;
        tagCategoryId  = null;
        tagTopicId  = null;
        order = null;
        return R.layout.fragment_filter;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        initTopBack(getString(R.string.relate_goods));

        // An empty collection id marks a category view: the tab bar is hidden and the flag is
        // passed on to the filter widget.
        boolean category = StringUtils.isEmpty(collectionId);
        if (category) {
            llTop.setVisibility(View.GONE);
        }

        // Placeholder adapter registered with quickManager before any tab is chosen; changeType
        // replaces it right away.
        adapter = new ProductAdapter(mActivity, 1, null);
        quickManager = new QuickManager(mActivity).initRecycler(rvGoods).initLayoutManager(new LinearLayoutManager(mActivity)).initAdapter(adapter).viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // currentCount is ignored because getData derives the offset from the
                        // attached adapter itself.
                        getData(true);
                    }
                });

        cFilter.init(true, category, true);
        cFilter.initListener(new ProductFilterWidget.Listener() {
            @Override
            public void callBack(boolean search, String shopId, String categoryId, String topicId) {
                tagShopId = shopId;
                tagCategoryId = categoryId;
                tagTopicId = topicId;
                if (search) {
                    getData(false);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Selects the monthly-sales tab as if tapped, which sets type 0 and loads the first page.
        onClick(llMouthPrice);
    }

    @OnClick({R.id.llPrice, R.id.llFilter, R.id.llMouthPrice, R.id.llPre, R.id.llCompeteBuy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCompeteBuy:
            case R.id.llMouthPrice:
            case R.id.llPre:
                // Tab and price taps close the filter panel before reloading the list.
                cFilter.setVisibility(View.GONE);
                changeType(view.getId());
                break;
            case R.id.llPrice:
                cFilter.setVisibility(View.GONE);
                changePrice();
                break;
            case R.id.llFilter:
                filter();
                break;
        }
    }

    /**
     * Grays all three tabs, then highlights the clicked one, sets type and status, builds a fresh
     * adapter and requests its first page; the monthly tab leaves status at its previous value.
     */
    private void changeType(int id) {
        int gray = ContextCompat.getColor(mActivity, R.color.font_gray);
        int line = ContextCompat.getColor(mActivity, R.color.line_gray);
        int primary = ContextCompat.getColor(mActivity, R.color.font_primary);

        tvPre.setTextColor(gray);
        tvMouthPrice.setTextColor(gray);
        tvCompeteBuy.setTextColor(gray);
        linePre.setBackgroundColor(line);
        lineMouthPrice.setBackgroundColor(line);
        lineCompeteBuy.setBackgroundColor(line);

        switch (id) {
            case R.id.llMouthPrice:
                tvMouthPrice.setTextColor(primary);
                lineMouthPrice.setBackgroundColor(primary);
                type = 0;
                adapter = new ProductAdapter(0, mActivity);
                break;
            case R.id.llPre:
                tvPre.setTextColor(primary);
                linePre.setBackgroundColor(primary);
                type = 1;
                status = 1;
                adapter = new ProductAdapter(mActivity, 1, null);
                break;
            case R.id.llCompeteBuy:
                tvCompeteBuy.setTextColor(primary);
                lineCompeteBuy.setBackgroundColor(primary);
                type = 1;
                status = 2;
                adapter = new ProductAdapter(mActivity, 2, null);
                break;
        }

        getData(false);
    }

    /**
     * Cycles null to -1 to 1 and back to null, showing the matching sort icon at the right of the
     * price label.
     */
    private void changePrice() {
        if (order == null) {
            order = -1;

            Drawable drawable = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort_des);
            tvPrice.setCompoundDrawables(null, null, drawable, null);
        } else if (order == -1) {
            order = 1;

            Drawable drawable = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort_as);
            tvPrice.setCompoundDrawables(null, null, drawable, null);
        } else if (order == 1) {
            order = null;

            Drawable drawable = ViewUtils.getDrawable(mActivity, R.mipmap.topbar_btn_sort);
            tvPrice.setCompoundDrawables(null, null, drawable, null);
        }

        // Any change of sort order restarts the list from offset 0.
        getData(false);
    }

    /**
     * Only toggles the panel; fetching happens through the widget's callback.
     */
    private void filter() {
        if (cFilter.getVisibility() == View.VISIBLE) {
            cFilter.setVisibility(View.GONE);
        } else {
            cFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request from the current query state. For example, with 40 items shown, a
     * load-more sends offset 40 and limit 20.
     */
    public void getData(boolean more) {
        if (!more) {
            offset = 0;
        } else {
            // Compares adapter with shownAdapter to tell whether the selected tab's first page has
            // arrived.
            if (adapter != shownAdapter) {
                // The tab's first page has not arrived yet; the shown list belongs to another tab.
                return;
            }
            offset = adapter.getData().size();
        }

        // Passes every filter value, a null argument in the seventh place, the sort order, the
        // offset and a page size of 20.
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .productSearchList(collectionId, type, status, tagShopId, tagCategoryId, tagTopicId, null, order, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // Skips the update when the result is null or rvGoods is no longer bound.
                if (result != null && rvGoods != null) {
                    if (!more) {
                        // The new adapter is attached only with its first page, so the old list
                        // stays visible meanwhile; recording shownAdapter lets load-more work for
                        // this tab.
                        quickManager.changeAdapter(adapter);
                        shownAdapter = adapter;
                        quickManager.viewEmpty(R.layout.view_adapter_empty);
                    }
                    // Hands the page, the server's total count and the more flag to quickManager.
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override public void onFailure(int httpCode, String errorMessage) {
                // Failures are passed to MyUtils.httpFailure and leave the list as it was.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
