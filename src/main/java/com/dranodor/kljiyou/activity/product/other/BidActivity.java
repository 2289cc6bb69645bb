/*
 * Shows a product's bid records, 50 per page. `QuickManager` wires up the list, the empty view and
 * load-more. `getBidList` moves `offset` forward by `limit` before each load-more request and
 * moves it back if the request fails, while a fresh load resets it to 0.
 */
package com.dranodor.kljiyou.activity.product.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Bid;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.BidAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

/**
 * 功能 竞买记录
 */

public class BidActivity extends BaseActivity<BidActivity> {

    @BindView(R.id.rvRecord)
    RecyclerView rvRecord;
    private BidAdapter bidAdapter;
    private Product product;
    /**
     * Set to 50 in `initLayout`, before any request.
     */
    private int limit;  // 每页数量
    private int offset; // 从第几个开始
    private QuickManager quickManager;

    public static void goActivity(Activity from, Product product) {
        Intent intent = new Intent(from, BidActivity.class);
        intent.putExtra("product", product);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        product = (Product) mIntent.getSerializableExtra("product");
        limit = 50;
        return R.layout.activity_bid;
    }

    @Override
    protected void initView() {
        initTopBackMessage("竞买记录");
        bidAdapter = new BidAdapter(mActivity);
        // The adapter gets the product status before any data, so rows can be drawn for that
        // status.
        bidAdapter.setProductStatus(product.getStatus());
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvRecord)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(bidAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getBidList(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getBidList(false);
    }

    /**
     * 竞买记录
     */
    private void getBidList(final boolean more) {
        if (more) {
            // For example, offsets go 0, then 50, then 100; if the request at 100 fails, it rolls
            // back to 50, so the next load-more asks for 100 again.
            offset += limit;
        } else {
            offset = 0;
        }
        Call<TotalList<Bid>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .bidList(product.getId(), offset, limit);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Bid>>() {
            @Override
            public void onSuccess(TotalList<Bid> result) {
                // Skips the update if the views were unbound before the response arrived.
                if (rvRecord == null) {
                    return;
                }
                // The total count is passed along with the page, together with `more` to choose
                // between appending and replacing.
                quickManager.data(result.getObjects(), result.getTotalCount(), more);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                if (more) offset -= limit;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
