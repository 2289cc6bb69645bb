/*
 * Shows a paged list of products from the product search endpoint in a RecyclerView, 20 per
 * request. initView wires the adapter with an empty view and a load-more listener, and initData
 * fetches the first page. setSearch replaces the filter fields and, when asked, reloads from
 * offset 0. Each getData call reads the shared filter fields and the adapter's current size, and
 * its callback stores the server's total count, which the load-more listener compares against to
 * decide whether to stop paging.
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

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import retrofit2.Call;

public class AuctionMouthFragment extends BaseFragment<AuctionMouthFragment> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private ProductAdapter productAdapter;

    /**
     * Search type sent unchanged with each request; setSearch also derives status from it.
     */
    private int type;
    private String keyword;
    private Integer sort;
    private String tagShopId;
    private String tagCategoryId;
    private String tagTopicId;
    /**
     * Stays null until setSearch runs, so the first load from initData sends no status.
     */
    private Integer status;
    /**
     * Total count from the last successful response; it is 0 until one arrives, so a load-more
     * request before then ends paging at once.
     */
    private int total;
    private int offset;

    public AuctionMouthFragment() {

    }

    public static AuctionMouthFragment newFragment() {
        Bundle bundle = new Bundle();
        return newInstance(AuctionMouthFragment.class, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_auction_mouth;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        productAdapter = new ProductAdapter(mActivity);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvContent, new LinearLayoutManager(mActivity), productAdapter, emptyView,
            new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Paging stops once the adapter holds as many items as the server reported:
                    // with 40 of 40 loaded it calls loadMoreEnd(true), and with 20 of 40 it
                    // fetches the next page.
                    int size = productAdapter.getData().size();
                    if (size >= total)
                        productAdapter.loadMoreEnd(true);
                    else
                        getData(true);
                }
            });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getData(false);
    }

    public void setSearch(boolean search, String keyword, Integer type, String tagShopId,
                          String tagCategoryId, String tagTopicId, Integer sort) {
        // A blank keyword is turned into null, the same value an absent keyword has.
        if (TextUtils.isEmpty(keyword))
            keyword = null;
        // type 0 searches without a status filter
        if (type.intValue() == 0)
            status = null;
        else
            status = 1;
        this.keyword = keyword;

        this.type = type;
        this.tagShopId = tagShopId;
        this.tagCategoryId = tagCategoryId;
        this.tagTopicId = tagTopicId;
        this.sort = sort;

        // With search false the new filters are only stored and take effect on the next fetch,
        // such as a load-more.
        if (search)
            getData(false);
    }

    public void getData(final boolean more) {
        // The offset for a next page is the number of items already shown, so 20 loaded items
        // request offset 20; a fresh load restarts at 0.
        if (more) {
            offset = productAdapter.getData().size();
        } else {
            offset = 0;
        }

        Call<TotalList<Product>> listCall = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).productSearchList
            (null, type, status, tagShopId, tagCategoryId, tagTopicId, keyword, sort, offset, 20);
        HttpUtils.enqueue(listCall, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> totalList) {
                // Skips the update if the response is null or the bound view has been cleared by
                // the time it arrives.
                if (null != totalList && null != rvContent) {
                    total = totalList.getTotalCount();
                    // more is passed through so the helper can tell a next page from a fresh load.
                    AdapterUtil.data(productAdapter, totalList.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                MyUtils.httpFailure(mActivity, code, msg);
            }
        });
    }
}
