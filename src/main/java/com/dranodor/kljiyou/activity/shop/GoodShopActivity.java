/*
 * Shows a paged list of shops from the good-shop endpoint, twenty per request. A QuickManager
 * wires the RecyclerView, adapter, empty view and load-more listener. initData loads the first
 * page under a loading dialog, and the load-more listener requests further pages starting at the
 * adapter's current size. Each result goes to quickManager with the server's total count and the
 * more flag.
 */
package com.dranodor.kljiyou.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.GoodShopAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class GoodShopActivity extends BaseActivity<GoodShopActivity> {
    @BindView(R.id.rvShop)
    RecyclerView rvShop;
    private QuickManager quickManager;
    private GoodShopAdapter goodShopAdapter;
    private int offset;

    public static void goActivity(Context context) {
        Intent intent = new Intent(context, GoodShopActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_good_shop;
    }

    @Override
    protected void initView() {
        initTopBackMessage(getString(R.string.good_store));
        goodShopAdapter = new GoodShopAdapter(mActivity);
        // The MoreListener ignores currentCount; getGoodShopList reads the offset from the adapter
        // instead.
        quickManager = new QuickManager(mActivity).initRecycler(rvShop)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(goodShopAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
            @Override
            public void onMore(int currentCount) {
                getGoodShopList(true);
            }
        });
    }

    @Override
    protected void initData() {
        getGoodShopList(false);
    }

    private void getGoodShopList(boolean more) {
        // Only the first-page load shows the dialog, so a load-more request keeps the list in
        // view. Its callbacks still call dismiss.
        if (more) {
            offset = goodShopAdapter.getData().size();
        } else {
            loading.show();
            offset = 0;
        }

        Call<TotalList<Shop>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).goodShopList(offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Shop>>() {
            @Override
            public void onSuccess(TotalList<Shop> result) {
                loading.dismiss();
                // Skipped for a null body or when rvShop is null, so a late response leaves the
                // list untouched.
                if (result != null && rvShop != null) {
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
