/*
 * Shows a paged list of shops from the shop front endpoint, 20 per request, filtered by keyword,
 * shop level and a favorable-rate sort flag. initView sets up the adapter with an empty view and a
 * load-more listener, and initData loads the first page. setSearch stores new filters and can
 * reload from the start. getShop takes its offset from the adapter's item count, and the success
 * callback records the server total that the load-more listener checks before asking for more.
 */
package com.dranodor.kljiyou.fragment.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.GoodShopAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import retrofit2.Call;

public class ShopFragment extends BaseFragment<ShopFragment> {

    private String keyword;
    private String shopLevel;
    /**
     * Only 1 or null reach the request, because setSearch turns any other value into null.
     */
    private Integer favorableRateSort;

    private GoodShopAdapter goodShopAdapter;
    /**
     * Server total from the last successful response, and 0 before any has arrived.
     */
    private int total;
    private int offset;

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    public ShopFragment() {

    }

    public static ShopFragment newFragment() {
        Bundle bundle = new Bundle();
        return newInstance(ShopFragment.class, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        goodShopAdapter = new GoodShopAdapter(mActivity);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvContent, new LinearLayoutManager(mActivity), goodShopAdapter, emptyView,
            new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // With 20 shops shown and a total of 35, the next page is fetched at offset
                    // 20; at 35 of 35 paging ends.
                    int size = goodShopAdapter.getData().size();
                    if (size >= total)
                        goodShopAdapter.loadMoreEnd(true);
                    else
                        getShop(true);
                }
            });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getShop(false);
    }

    public void setSearch(boolean search, String keyword, String shopLevel, Integer favorableRateSort) {
        // A blank keyword becomes null, the same as no keyword.
        if (TextUtils.isEmpty(keyword))
            keyword = null;
        // 1 stays 1, while 0 or 2 become null, so only that one sort value is ever sent.
        if (null != favorableRateSort && favorableRateSort != 1)
            favorableRateSort = null;
        this.keyword = keyword;
        this.shopLevel = shopLevel;
        this.favorableRateSort = favorableRateSort;

        // With search false the filters are only stored and apply to the next fetch.
        if (search)
            getShop(false);
    }


    private void getShop(final boolean more) {
        if (more) {
            // The next page starts after the shops already shown, so a fresh load restarts at 0.
            offset = goodShopAdapter.getData().size();
        } else {
            offset = 0;
        }
        Call<TotalList<Shop>> shopList = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
            .shopFront(keyword, shopLevel, favorableRateSort, offset, 20);
        HttpUtils.enqueue(shopList, new HttpUtils.CallBack<TotalList<Shop>>() {
            @Override
            public void onSuccess(TotalList<Shop> totalList) {
                // A null response or a cleared view skips the update, and total is then left
                // unchanged.
                if (null != totalList && null != rvContent) {
                    total = totalList.getTotalCount();
                    AdapterUtil.data(goodShopAdapter, totalList.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                MyUtils.httpFailure(mActivity, code, msg);
            }
        });
    }
}
