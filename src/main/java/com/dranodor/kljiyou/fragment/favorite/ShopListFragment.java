/*
 * Shows the shop list returned by getFavoriteShop in pages of 20, rendered by GoodShopAdapter.
 * initView wires the adapter, a vertical layout, an empty view and a load-more callback into a
 * QuickManager. initData requests the first page once, and each later page starts at the number of
 * shops already held by the adapter.
 */
package com.dranodor.kljiyou.fragment.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.GoodShopAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class ShopListFragment extends BaseFragment<ShopListFragment> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private GoodShopAdapter goodShopAdapter;
    private QuickManager quickManager;
    /**
     * Start index of the current request: zero for a first load, the adapter's shop count when
     * loading more.
     */
    private int offset;

    public static ShopListFragment newFragment() {
        return BaseFragment.newInstance(ShopListFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_shop_list;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        goodShopAdapter = new GoodShopAdapter(mActivity);
        // The list rows get no click listener here; only load-more is hooked up.
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(goodShopAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getFavoriteShop(true);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Loads the first page at setup only, with no refresh in onStart.
        getFavoriteShop(false);
    }

    private void getFavoriteShop(final boolean isMore) {
        if (isMore) {
            // Example: with 40 shops loaded, the request asks for up to 20 shops starting at 40.
            offset = goodShopAdapter.getData().size();
        } else {
            offset = 0;
        }
        Call<TotalList<Shop>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getFavoriteShop(offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Shop>>() {
            @Override
            public void onSuccess(TotalList<Shop> result) {
                // Skips the update when the bound RecyclerView is null.
                if (rvContent != null) {
                    // isMore tells QuickManager whether to continue the current list or replace
                    // it, and the server's total count comes with the page.
                    quickManager.data(result.getObjects(), result.getTotalCount(), isMore);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
