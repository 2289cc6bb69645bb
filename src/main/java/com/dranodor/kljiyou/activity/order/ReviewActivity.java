/*
 * Collects ratings for a delivered order and submits them as one review request. Each order line
 * from the intent is shown in a ReviewAdapter row, and review() reads the point and optional
 * content back from the adapter's OrderLine items. Two more entries are added from the rating
 * bars: one for shipping, keyed by expressId, and one for the shop, keyed by shopId. On success it
 * posts orderRefresh so open order lists reload, then closes.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.OrderLine;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.order.ReviewAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ReviewActivity extends BaseActivity<ReviewActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.rbShopPoint)
    AppCompatRatingBar rbShopPoint;
    @BindView(R.id.rbShipPoint)
    AppCompatRatingBar rbShipPoint;

    private ReviewAdapter reviewAdapter;

    private Order mOrder;

    public static void goActivity(Activity from, Order order) {
        Intent intent = new Intent(from, ReviewActivity.class);
        intent.putExtra("order", order);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mOrder = (Order) mIntent.getSerializableExtra("order");
        return R.layout.activity_review;
    }

    @Override
    protected void initView() {
        initTopBackMessage("评价");

        // This layout manager reports that it cannot scroll vertically, so the RecyclerView does
        // not scroll by itself.
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        reviewAdapter = new ReviewAdapter(mActivity);
        rvContent.setAdapter(reviewAdapter);
    }

    @Override
    protected void initData() {
        // Uses the order from the intent directly, so it must have been started through goActivity
        // with a non-null order.
        AdapterUtils.newData(reviewAdapter, mOrder.getOrderLines());
    }

    @OnClick(2131230800)
    public void onClick() {
        review();
    }

    /**
     * Builds one map per order line, plus one shipping map and one shop map, so the list holds the
     * number of lines plus two entries; the type field (3001, 2001 or 1001) tells the entries
     * apart.
     */
    private void review() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (OrderLine orderLine : reviewAdapter.getData()) {
            Map<String, Object> map = new HashMap<>();
            map.put("productId", orderLine.getProductId());
            // Blank content is left out, so a rating with no text sends only productId, point and
            // type.
            if (!TextUtils.isEmpty(orderLine.getContent())) {
                map.put("content", orderLine.getContent());
            }
            map.put("point", orderLine.getPoint());
            map.put("type", 3001);
            list.add(map);
        }

        Map<String, Object> shipMap = new HashMap<>();
        shipMap.put("expressId", mOrder.getExpressId());
        // The cast drops any fraction, so a rating of 4.5 is sent as 4.
        shipMap.put("point", (int) rbShipPoint.getRating());
        shipMap.put("type", 2001);
        list.add(shipMap);

        Map<String, Object> shopMap = new HashMap<>();
        shopMap.put("shopId", mOrder.getShopId());
        shopMap.put("point", (int) rbShopPoint.getRating());
        shopMap.put("type", 1001);
        list.add(shopMap);

        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .review(mOrder.getId(), list);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Same refresh event as RefundActivity; it makes OrderSingleActivity reload, so a
                // reviewed order can leave its status list.
                RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                ToastUtils.toast("评价成功");
                loading.dismiss();
                finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
