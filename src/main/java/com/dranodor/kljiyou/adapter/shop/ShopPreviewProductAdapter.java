/*
 * Binds product cards for a shop preview, loading each product's main image through GlideUtils and
 * choosing which price to show. When isIngLimitDiscount is true, the card shows the limit discount
 * price with the regular price in tvPriceOld. Otherwise tvPriceOld is hidden and productType
 * decides the price. Type 0 always shows the regular price. Other types show the regular price
 * only when it is positive, and the start price otherwise.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.TextViewHelper;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShopPreviewProductAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {

    private Activity mActivity;

    public ShopPreviewProductAdapter(Activity activity) {
        super(R.layout.item_shop_preview_product, new ArrayList<>());
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Product product) {
        ImageView ivBg = holder.getView(R.id.ivBg);
        TextView tvPriceOld = holder.getView(R.id.tvPriceOld);
        // Both branches load the same image and name. Only the price handling differs.
        if (product.isIngLimitDiscount()) {
            GlideUtils.load(mActivity, "http://cdn.shop.example/", MyUtils.getImgMain(product.getImages())
                    , ivBg);
            holder.setText(R.id.tvName, product.getProductName());
            holder.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(product.getLimitDiscountPrice()));
            tvPriceOld.setVisibility(View.VISIBLE);
            tvPriceOld.setText(BigDecimalHelp.price2StrRMB(product.getPrice()));
            TextViewHelper.setLineCenter(tvPriceOld);
        } else {
            GlideUtils.load(mActivity, "http://cdn.shop.example/", MyUtils.getImgMain(product.getImages())
                    , ivBg);
            holder.setText(R.id.tvName, product.getProductName());
            if (product.getProductType() == 0) {
                holder.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(product.getPrice()));
            } else {
                // no positive price: fall back to the start price
                if (product.getPrice() == null || product.getPrice().compareTo(BigDecimal.ZERO) != 1) {
                    // Reached for a null price or one whose compareTo against zero is not 1,
                    // meaning zero or negative. For example, a price of 0 compares as 0, so the
                    // start price is shown.
                    holder.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(product.getStartPrice()));
                } else {
                    holder.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(product.getPrice()));
                }
            }
            // Hiding tvPriceOld here undoes the VISIBLE left on a recycled holder that last showed
            // a discounted product.
            tvPriceOld.setVisibility(View.GONE);
        }
    }
}
