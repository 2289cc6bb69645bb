/*
 * Binds each Order in a confirm-order list to a card showing the shop logo and name, a nested list
 * of the order's lines, the shipping, coupon and service fees, and the totals. The outer adapter
 * starts empty and gets its orders later through BaseQuickAdapter. For each bound order it builds
 * a fresh inner ProductAdapter over that order's lines. Clicks on the shop, coupon and
 * service-coupon rows are registered as child clicks for the hosting screen to handle.
 */
package com.dranodor.kljiyou.adapter.order;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.OrderLine;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfirmOrderAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {
    /**
     * Used as the context for the Glide image loads and for the inner list's layout manager.
     */
    private Activity mActivity;

    public ConfirmOrderAdapter(Activity activity) {
        super(R.layout.item_confirm_order, new ArrayList<>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, Order order) {

        ImageView shopLogo = helper.getView(R.id.ivShopLogo);
        GlideUtils.load(mActivity, "http://cdn.shop.example/", order.getShop().getLogo(), shopLogo);
        //店铺名称
        helper.setText(R.id.tvShopName, order.getShop().getName());

        //商品列表，禁止内部滚动
        RecyclerView recyclerView = helper.getView(R.id.rvProduct);
        // Turning off vertical scrolling stops the inner list from scrolling by itself, so the
        // outer list does the scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A new inner adapter is built on every bind, so a recycled card never keeps the previous
        // order's lines.
        ProductAdapter adapter = new ProductAdapter(mActivity, order.getOrderLines());
        recyclerView.setAdapter(adapter);

        //快递费用
        if (order.getShippingFee() !=null && order.getShippingFee().compareTo(BigDecimal.ZERO)!=0) {
            helper.setText(R.id.tvPostage, String.format("%s", BigDecimalHelp.price2Str2RMB(order.getShippingFee())));
        } else {
            // Reached when the fee is null or compares equal to zero. compareTo ignores scale, so
            // a fee of 0.00 also shows as free here, where equals(BigDecimal.ZERO) would not match
            // it.
            helper.setText(R.id.tvPostage, "免费");
        }

        //优惠券
        if (order.getCouponCode() != null) {
            helper.setText(R.id.tvCoupon, String.format("-%s", BigDecimalHelp.price2Str2RMB(order.getCouponCode().getAmount())));
        }else {
            // View holders are recycled, so the text is cleared to keep an earlier order's
            // discount from showing.
            helper.setText(R.id.tvCoupon, "");

        }
        //服务优惠券
        if (order.getServiceCouponCode() != null) {
            helper.setText(R.id.tvServiceCoupon, String.format("-%s", BigDecimalHelp.price2Str2RMB(order.getServiceCouponCode().getAmount())));
        }else {
            helper.setText(R.id.tvServiceCoupon, "");
        }

        //私人定制/点单 费用
        if (order.getUserServiceFee() != null && order.getUserServiceFee().compareTo(BigDecimal.ZERO)!=0) {
            helper.setText(R.id.tvService, String.format("%s", BigDecimalHelp.price2Str2RMB(order.getUserServiceFee())));
            // In this library, setGone with true leaves the view visible, so the service-coupon
            // row appears only when the user service fee is non-null and non-zero.
            helper.setGone(R.id.llServiceCoupon, true);
        } else {
            helper.setText(R.id.tvService, "免费");
            helper.setGone(R.id.llServiceCoupon, false);
        }
        //总计
        helper.setText(R.id.tvTotalQuantity, String.format(Locale.getDefault(), "共%d件商品", order.getTotalQuantity()));
        helper.setText(R.id.tvTotalPrice,
                String.format("%s", BigDecimalHelp.price2Str2RMB(order.getTotalDisplay())));
        // These ids are reported through the adapter's child-click listener, so the screen can
        // tell the shop, coupon and service-coupon rows apart.
        helper.addOnClickListener(R.id.llShop);
        helper.addOnClickListener(R.id.llCoupon);
        helper.addOnClickListener(R.id.llServiceCoupon);
    }

    private static class ProductAdapter extends BaseQuickAdapter<OrderLine, BaseViewHolder> {
        private Activity mActivity;

        public ProductAdapter(Activity activity, List<OrderLine> orderLines) {
            super(R.layout.item_confirm_order_product, orderLines);
            this.mActivity = activity;
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderLine item) {
            ImageView product = helper.getView(R.id.ivProduct);
            // The main image is picked from the line's images, and a style query is appended to
            // that path before loading.
            String images = MyUtils.getImgMain(item.getImages());
            GlideUtils.load(mActivity, "http://cdn.shop.example/", images+"?x-oss-process=style/414_414", product);
            //商品名称
            helper.setText(R.id.tvName, item.getProductName());
            //商品价格
            helper.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(item.getPrice()));
            //商品数量
            helper.setText(R.id.tvQuantity, String.format(Locale.getDefault(), "x%d", item.getQuantity()));
        }
    }
}
