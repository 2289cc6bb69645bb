/*
 * Lists a shop's products under one category. It reloads the first page on each resume and adds
 * pages of 20 when the list reaches its end. The shop and category come from the Intent. total,
 * taken from each response, is compared with the adapter's item count to stop loading more. A
 * click handler opens the product form for this shop, preset to this category.
 */
package com.dranodor.kljiyou.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.ShopProductAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import retrofit2.Call;

public class ShopClassifyProductActivity extends BaseActivity<ShopClassifyProductActivity> {


    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private Shop mShop;
    private Classify mClassify;

    /**
     * Recomputed from the adapter's item count on each request rather than kept across pages.
     */
    private int offset;
    /**
     * Server total from the last successful response; it is 0 until one arrives.
     */
    private int total;
    private ShopProductAdapter shopProductAdapter;

    public static void goActivity(Context context, Shop shop, Classify classify) {
        Intent intent = new Intent(context, ShopClassifyProductActivity.class);
        intent.putExtra("shop", shop);
        intent.putExtra("classify", classify);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        mClassify = (Classify) mIntent.getSerializableExtra("classify");
        return R.layout.activity_shop_classify_product;
    }

    @Override
    protected void initView() {
        initTopBackMessage(mClassify.getName());
        shopProductAdapter = new ShopProductAdapter(mActivity, mShop);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvContent, new LinearLayoutManager(mActivity), shopProductAdapter,
                emptyView, new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Stops once the loaded items reach the server total. For example, 40
                        // loaded of 40 ends loading, while 20 of 45 fetches the next page. Before
                        // any response total is 0, so a load-more request then ends at once.
                        int current = shopProductAdapter.getData().size();
                        if (current >= total) {
                            shopProductAdapter.loadMoreEnd(true);
                        } else {
                            getProductList(true);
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
        getProductList(false);
    }

    @OnClick(2131230781)
    public void onViewClicked() {
        // Opens the product form for this shop with the current category preset.
        AddProductActivity.goActivity(mActivity, mShop.getId(), null, mClassify);
    }



    private void getProductList(boolean more){
        // The offset is the number of items already shown, so 20 shown gives offset 20; a fresh
        // load starts from 0.
        if (more)
            offset = shopProductAdapter.getData().size();
        else
            offset = 0;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .productShopTag(mClassify.getId(), offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                if (result != null && rvContent != null) {
                    // total is updated before the data is added, so the next load-more check
                    // compares against the new count.
                    total = result.getTotalCount();
                    // more decides whether the page is appended to or replaces the adapter's list.
                    AdapterUtil.data(shopProductAdapter, result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
