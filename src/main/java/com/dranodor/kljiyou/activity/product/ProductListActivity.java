/*
 * Shows a paged, searchable product list for one of three home-page categories, with the category
 * passed through the "type" extra. getProductList is the single loader. The first load, the search
 * key on the keyboard and QuickManager's load-more callback all call it, with the more flag
 * deciding whether the page replaces the list or extends it. Each request sends the current text
 * of etSearch, so a search keeps the category filter as well.
 */
package com.dranodor.kljiyou.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseActivity<ProductListActivity> {
    /**
     * Each constant selects which of the three filter flags getProductList sets to 1.
     */
    public static final int TYPE_FEATURE = 0;
    public static final int TYPE_NEW = 1;
    public static final int TYPE_FAVORITE = 2;

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.rvProduct)
    RecyclerView rvProduct;

    private int type;
    /**
     * The offset sent with the last request is recomputed on every call rather than accumulated.
     */
    private int offset;
    private ProductAdapter productAdapter;
    private QuickManager quickManager;

    public static void goActivity(Fragment from, int type) {
        Intent intent = new Intent(from.getActivity(), ProductListActivity.class);
        intent.putExtra("type", type);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // If the extra is missing, the type defaults to TYPE_FEATURE.
        type = mIntent.getIntExtra("type", 0);
        return R.layout.activity_product_list;
    }

    @Override
    protected void initView() {
        initTopBackSearch();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search always reloads from offset 0 and replaces the list; any other editor
                // action is left unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getProductList(false);
                    return true;
                }
                return false;
            }
        });


        productAdapter = new ProductAdapter(mActivity);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvProduct)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(productAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getProductList(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getProductList(false);
    }

    private void getProductList(final boolean more) {
        Integer isFeatured = null;
        Integer isNewly = null;
        Integer isFavorite = null;
        // Only the flag matching the type is set to 1 and the other two stay null. A type outside
        // the three constants leaves all three null.
        switch (type) {
            case TYPE_FEATURE: {
                isFeatured = 1;
                break;
            }
            case TYPE_NEW:{
                isNewly = 1;
                break;
            }
            case TYPE_FAVORITE:{
                isFavorite = 1;
                break;
            }
        }
        String key = etSearch.getText().toString().trim();
        // Load-more starts after the items already shown. For example, with 40 items in the
        // adapter the next request asks for offset 40, with a page size of 20.
        if (more) {
            offset = productAdapter.getData().size();
        } else {
            offset = 0;
        }

        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson)
                .productHomeList(isFeatured, isNewly, isFavorite, key, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // A null etSearch means the views are gone, so the page is not handed to
                // QuickManager.
                if (null != result && null != etSearch) {
                    // The total count is passed along with the page so that QuickManager can tell
                    // when no more pages remain.
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
