/*
 * Lets the user set a maximum automatic bid (a proxy price) for a product. The starting price is
 * the passed `limit` raised by two steps from `ProductUtils.getChangeBetween`. The up and down
 * buttons then move `bidPrice` through `ProductUtils.getChangePrice`, with the raised `limit` as
 * the reference. Saving sends a `Bid` carrying only the max price, and the screen closes once the
 * request succeeds.
 */
package com.dranodor.kljiyou.activity.product.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Bid;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.start.WebActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ProductUtils;

import java.math.BigDecimal;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 功能 设置我的代理价
 */

public class MyPriceActivity extends BaseActivity<MyPriceActivity> {

    @BindView(R.id.tvNumInput)
    TextView tvNumInput;

    private String productId;
    /**
     * After `initView`, holds the raised starting price rather than the value passed in, and that
     * raised value is what `changePrice` uses.
     */
    private BigDecimal limit;
    private BigDecimal bidPrice;

    public static void goActivity(Activity from, String productId, BigDecimal limit) {
        Intent intent = new Intent(from, MyPriceActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("limit", limit);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        productId = mIntent.getStringExtra("productId");
        limit = (BigDecimal) mIntent.getSerializableExtra("limit");
        return R.layout.activity_my_price;
    }

    @Override
    protected void initView() {
        initTopBackMessage("设置代理价");
        // Each step size is computed from the current value, so the second step is based on the
        // price after the first.
        limit = limit.add(ProductUtils.getChangeBetween(limit));
        limit = limit.add(ProductUtils.getChangeBetween(limit));
        bidPrice = limit;
        setPrice();
    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.tvNumUp, R.id.tvNumDown, R.id.tvLink, R.id.btnSave})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvNumUp:
                changePrice(true);
                break;
            case R.id.tvNumDown:
                changePrice(false);
                break;
            case R.id.tvLink:
                WebActivity.goActivity(mActivity, "代理价", "https://www.app.example/web/faq/tag/bidAgent");
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    private void changePrice(boolean up) {
        // The new price depends on the direction, the raised limit and the current price, and is
        // then shown by `setPrice`.
        bidPrice = ProductUtils.getChangePrice(up, limit, bidPrice);
        setPrice();
    }

    private void setPrice() {
        // Formats the `BigDecimal` with the app's `format_0` string resource before showing it.
        String price = String.format(getString(R.string.format_0), bidPrice);
        tvNumInput.setText(price);
    }

    private void save() {
        // Only the max price is set on the `Bid`; the product is identified by the `productId`
        // argument of the call.
        Bid bid = new Bid();
        bid.setMaxPrice(bidPrice);
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .setBidPrice(productId, bid);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                ToastUtils.toast("设置成功");
                // The screen closes only on success; on failure it stays open with the price
                // unchanged, so the user can save again.
                mActivity.finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
