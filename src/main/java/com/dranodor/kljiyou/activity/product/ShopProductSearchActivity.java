/*
 * Lists one shop's products within one classification, filtered by an optional keyword and fetched
 * 20 at a time. The shop and classification come in as intent extras, which are read in
 * `initLayout` before any request uses them. `initData` loads the first page, and the keyboard
 * search key reloads from offset 0. Load-more compares the number of items already loaded with the
 * total from the last response, and then either ends paging or requests the next page.
 */
package com.dranodor.kljiyou.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import retrofit2.Call;

/**
 * 功能 店铺中商品搜索
 */

public class ShopProductSearchActivity extends BaseActivity<ShopProductSearchActivity> {

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.rvProduct)
    RecyclerView rvProduct;

    private ProductAdapter productAdapter;
    private Shop mShop;
    private Classify mClassify;
    private int offset;
    /**
     * Total count from the last successful response; it stays 0 until one arrives, so a load-more
     * request before then ends paging at once.
     */
    private int total;

    public static void goActivity(Context context, Shop shop, Classify classify) {
        Intent intent = new Intent(context, ShopProductSearchActivity.class);
        intent.putExtra("shop", shop);
        intent.putExtra("classify", classify);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Both extras must be supplied, as `goActivity` does, because every request reads their
        // ids.
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        mClassify = (Classify) mIntent.getSerializableExtra("classify");
        return R.layout.activity_shop_product_search;
    }

    @Override
    protected void initView() {
        initTopBackSearch();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 修改回车键功能
                    getProductList(false);
                    handled = true;
                }
                return handled;
            }
        });
        productAdapter = new ProductAdapter(mActivity);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        // The inflated empty view is shown when the adapter has no data, and the listener drives
        // paging.
        AdapterUtil.initEmptyMore(rvProduct, new LinearLayoutManager(mActivity), productAdapter, emptyView, new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                int currentCount = productAdapter.getData().size();
                // For example, with 40 items loaded and a total of 40, paging ends; with 20 loaded
                // and a total of 45, the next page is fetched.
                if (currentCount >= total) {
                    productAdapter.loadMoreEnd(true);
                } else {
                    getProductList(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        getProductList(false);
    }

    private void getProductList(final boolean more) {
        String key = etSearch.getText().toString().trim();
        // Blank or whitespace-only input is sent as null rather than as an empty keyword.
        if (TextUtils.isEmpty(key)) {
            key = null;
        }
        if (more) {
            // The offset is taken from the loaded item count, so 20 loaded items give offset 20. A
            // failed request leaves no offset state to undo.
            offset = productAdapter.getData().size();
        } else {
            offset = 0;
        }
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .productShopTagFront(mShop.getId(), mClassify.getId(), key, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // Returns if the response is null, or if it arrives after the bound views were
                // cleared, which sets `etSearch` to null.
                if (result == null || etSearch == null) {
                    return;
                }
                total = result.getTotalCount();
                // `more` decides whether the page is appended to the list or replaces it.
                AdapterUtil.data(productAdapter, result.getObjects(), more);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
