/*
 * Shows the user's favorite products of one type as a paged list, fetched from the server in pages
 * of twenty using the token header and Gson. Both setType and the list's load-more callback go
 * through getFavorite, which keeps the shared offset in step with what has been requested. Row
 * taps and button taps are handed to ProductAdapter. Nothing loads until setType is called,
 * because initData does nothing.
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

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.product.ProductAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import retrofit2.Call;

public class ProductListFragment extends BaseFragment<ProductListFragment> {

    public static ProductListFragment newFragment() {
        return newInstance(ProductListFragment.class, new Bundle());
    }

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private QuickManager quickManager;
    /**
     * Page size sent with each request, and the step offset moves by on each load-more, so pages
     * start at 0, 20, 40 and so on.
     */
    private int limit = 20;
    /**
     * Start index of the most recent request; every request from this fragment reads and moves
     * this one field.
     */
    private int offset;
    /**
     * Favorite category sent with each request; initLayout sets it back to 0 each time it runs.
     */
    private int type;

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = 0;
        return R.layout.fragment_product_list;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(new ProductAdapter(mActivity))
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        ((ProductAdapter) adapter).goDetail(position);
                    }
                }).listenerClick(new OnItemChildClickListener() {
                    @Override
                    public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Of the child views, only the one with id btn is handled; clicks on any
                        // other child view do nothing.
                        switch (view.getId()) {
                            case R.id.btn:
                                ((ProductAdapter) adapter).onBtnClick(position);
                                break;
                        }
                    }
                }).listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // currentCount is ignored; the next start index comes from this fragment's
                        // own offset field instead.
                        getFavorite(true);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Stores the new category and reloads from the first page, throwing away the paging position
     * of the previous category.
     */
    public void setType(int type) {
        this.type = type;
        getFavorite(false);
    }

    private void getFavorite(final boolean isMore) {
        // Example: setType gives offset 0, two load-mores then ask for 20 and 40, and a later
        // setType sets it back to 0.
        if (isMore) {
            offset += limit;
        } else {
            offset = 0;
        }
        // Captured so the failure callback can tell whether another request has moved offset since
        // this one was sent.
        final int requestOffset = offset;
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getFavorite(type, offset, limit);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // Hands the page's items, the server's total count and the isMore flag to
                // QuickManager.
                quickManager.data(result.getObjects(), result.getTotalCount(), isMore);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // A failed load-more gives back its step, so the next scroll asks for the same
                // page again: offset 40 fails, drops to 20, and the next load-more asks for 40
                // again. If a later setType or load-more has changed offset in the meantime, the
                // rollback is skipped so it does not undo that newer position.
                if (isMore && offset == requestOffset) {
                    offset -= limit;
                }
                // The HTTP code and message are passed to MyUtils, which reports the failure in
                // the activity.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
