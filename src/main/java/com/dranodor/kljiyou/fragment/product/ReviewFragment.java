/*
 * Lists reviews for one product, 20 per request, through a QuickManager that holds the
 * RecyclerView, adapter, empty view and load-more hook. The product comes in as a serializable
 * argument and is read in initLayout. initView builds the manager and initData requests the first
 * page. Each response passes the reviewing users to the adapter, then passes the reviews and the
 * total count to the manager.
 */
package com.dranodor.kljiyou.fragment.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Review;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.ProductReviewAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class ReviewFragment extends BaseFragment<ReviewFragment> {

    @BindView(R.id.rvReview)
    RecyclerView rvReview;
    private QuickManager quickManager;
    private Product product;
    /**
     * Offset of the last page that loaded successfully; only the success callback writes it.
     */
    private int offset;

    public static ReviewFragment newFragment(Product product) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        return newInstance(ReviewFragment.class, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        product = (Product) mBundle.getSerializable("product");
        return R.layout.fragment_review;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        quickManager = new QuickManager(mActivity)
            .initRecycler(rvReview)
            .initLayoutManager(new LinearLayoutManager(mActivity))
            .initAdapter(new ProductReviewAdapter(mActivity))
            .viewEmpty(R.layout.view_adapter_empty)
            .listenerMore(new QuickManager.MoreListener() {
                @Override
                public void onMore(int currentCount) {
                    getReviewList(true);
                }
            });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getReviewList(false);
    }

    /**
     * offset grows by a fixed 20 per successful load-more call, not by the number of items received:
     * 0, then 20, then 40.
     */
    private void getReviewList(final boolean more) {
        // The offset is held in a local and stored only on success, so a failed load-more retries
        // the same page: after a failure at 40, offset stays 20 and the next try asks for 40
        // again.
        final int requestOffset;
        if (more)
            requestOffset = offset + 20;
        else
            requestOffset = 0;
        Call<TotalList<Review>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
            .productReviewList(product.getId(), requestOffset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Review>>() {
            @Override
            public void onSuccess(TotalList<Review> totalList) {
                // Offset advances even when the view check below skips the update.
                offset = requestOffset;
                if (null != rvReview) {
                    ProductReviewAdapter adapter = (ProductReviewAdapter) quickManager.getAdapter();
                    // more goes to both the user list and the review data, so both are updated for
                    // the same kind of load.
                    adapter.users(totalList.getUsers(), more);
                    quickManager.data(totalList.getObjects(), totalList.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                MyUtils.httpFailure(mActivity, code, msg);
            }
        });
    }
}
