/*
 * Shows the product list that getFavorite returns for kind 1 in pages of 20, and a tap on a row
 * opens that product's auction through the adapter. initView builds a ProductAdapter and a
 * QuickManager around the RecyclerView. initData loads the first page once, and the load-more
 * callback requests later pages, using the adapter's current size as the offset.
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
import com.chad.library.adapter.base.listener.OnItemClickListener;

import retrofit2.Call;

public class AuctionListFragment extends BaseFragment<AuctionListFragment> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private ProductAdapter productAdapter;
    private QuickManager quickManager;
    /**
     * Start index sent with the request; reset to zero for the first page and set to the loaded
     * item count for later pages.
     */
    private int offset;

    public static AuctionListFragment newFragment() {
        return BaseFragment.newInstance(AuctionListFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_product_list;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        productAdapter = new ProductAdapter(mActivity);
        // The chain attaches the layout, the adapter, an empty view, a row-click handler and the
        // load-more hook to rvContent.
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(productAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        ((ProductAdapter) adapter).goAuction(position);
                    }
                })
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getFavorite(true);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first page loads only here, not in onStart, so returning to the screen keeps the
        // list as it was.
        getFavorite(false);
    }

    private void getFavorite(final boolean isMore) {
        if (isMore) {
            // Example: with 20 products shown, the next request starts at 20 and asks for items 20
            // to 39.
            offset = productAdapter.getData().size();
        } else {
            offset = 0;
        }
        Call<TotalList<Product>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getFavorite(1, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Product>>() {
            @Override
            public void onSuccess(TotalList<Product> result) {
                // Skips the update when the bound list view is null, so a late response leaves the
                // view untouched.
                if (rvContent != null) {
                    // isMore decides whether QuickManager treats this page as a continuation or as
                    // a fresh start, and the total count goes with it.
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
