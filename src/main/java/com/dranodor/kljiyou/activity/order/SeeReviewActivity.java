/*
 * Shows the ratings and product reviews of one order. The order and a flag come in as intent
 * extras. The flag picks between two review endpoints for the same order id. Both results go
 * through setReview, which fills the shop and shipping rating bars and gives each product review,
 * paired with its order line, to the list.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.OrderLine;
import com.dranodor.base.domain.Review;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.order.SeeReviewAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SeeReviewActivity extends BaseActivity<SeeReviewActivity> {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.rbShopPoint)
    AppCompatRatingBar rbShopPoint;
    @BindView(R.id.rbShipPoint)
    AppCompatRatingBar rbShipPoint;
    private Order mOrder;
    private boolean isUser;
    private QuickManager quickManager;

    /**
     * The extra keys "order" and "isUser" must match the ones read back in initLayout, or the
     * screen gets a null order and the default flag.
     */
    public static void goActivity(Activity activity, Order order, boolean isUser) {
        Intent intent = new Intent(activity, SeeReviewActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("isUser", isUser);
        activity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // initLayout fills mOrder and isUser, which initData and setReview use later, so it has to
        // run before them.
        mOrder = (Order) mIntent.getSerializableExtra("order");
        // If the flag is missing it defaults to true, so the review endpoint is used unless a
        // caller passes false.
        isUser = mIntent.getBooleanExtra("isUser",true);
        return R.layout.activity_see_review;
    }

    @Override
    protected void initView() {
        initTopBackMessage("评价");
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvContent)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(new SeeReviewAdapter(mActivity));
    }

    @Override
    protected void initData() {
        if(isUser){
            getReview();
        }else {
            getShopReview();
        }
    }

    private void getReview() {
        Call<List<Review>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).review(mOrder.getId());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Review>>() {
            @Override
            public void onSuccess(List<Review> result) {
                // When the bound list view is null as the response arrives, the result is dropped
                // and no views are touched.
                if (rvContent != null)
                    setReview(result);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getShopReview() {
        Call<List<Review>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shopReview(mOrder.getId());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Review>>() {
            @Override
            public void onSuccess(List<Review> result) {
                if (rvContent != null)
                    setReview(result);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    // 1001: shop rating, 2001: shipping rating, 3001: review of an ordered product
    private void setReview(List<Review> list) {
        // Only type 3001 reviews reach the list. Types 1001 and 2001 only move a rating bar, and
        // any other type is ignored.
        List<Review> productList = new ArrayList<>();
        for (Review r : list) {
            switch (r.getType()) {
                case 1001:
                    // The point is cut down by intValue, so a point of 4.5 sets progress 4. If
                    // several reviews share a type, the last one in the list decides the bar.
                    rbShopPoint.setProgress(r.getPoint().intValue());
                    break;
                case 2001:
                    rbShipPoint.setProgress(r.getPoint().intValue());
                    break;
                case 3001:
                    // A review is added once for each order line with an equal product id. If two
                    // lines share a product, the same review object is added twice and its order
                    // line is the second one. A review with no matching line is left out.
                    for (OrderLine orderLine : mOrder.getOrderLines()) {
                        if (orderLine.getProductId().equals(r.getProductId())) {
                            r.setOrderLine(orderLine);
                            productList.add(r);
                        }
                    }
                    break;
            }
        }
        // The filtered list replaces what the manager showed before, even when it is empty.
        quickManager.dataNew(productList);
    }
}
