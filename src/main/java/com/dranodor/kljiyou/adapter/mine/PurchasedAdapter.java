/*
 * Shows products the user has bought, with the main image, name, purchase price and source shop
 * name, plus a sell button. The price is formatted by BigDecimalHelp.price2StrRMB. The sell button
 * opens AddProductActivity with the shop id of the user stored in SPUtils, the product's id and
 * type, and a true flag.
 */
package com.dranodor.kljiyou.adapter.mine;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.shop.AddProductActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * @Description: 已购宝贝
 */
public class PurchasedAdapter extends BaseQuickAdapter<Product,BaseViewHolder>{

    private Activity mActivity;

    public PurchasedAdapter(Activity activity) {
        super(R.layout.item_purchased,new ArrayList<Product>());
        mActivity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, Product product) {
        ImageView ivProduct=(ImageView) baseViewHolder.getView(R.id.ivProduct);
        GlideUtils.load(mActivity, "http://cdn.mall.example/", MyUtils.getImgMain(product.getImages()),ivProduct);
        // The shop name is read straight from getShop(), so each product needs a shop attached.
        baseViewHolder.setText(R.id.tvName,product.getProductName())
                .setText(R.id.tvPrice,String.format("购入价：%s", BigDecimalHelp.price2StrRMB(product.getPrice())))
                .setText(R.id.tvFrom,String.format("来源：%s",product.getShop().getName()));
        baseViewHolder.getView(R.id.btnSell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at the click-time layout position, not the product bound in
                // convert, so the row's current product is used after the list changes.
                // SPUtils.getUser() must return a user for the shop id.
                Product goods = getItem(baseViewHolder.getLayoutPosition());
                // The sell button opens AddProductActivity with the user's own shop, this product's
                // id and product type.
                AddProductActivity.goActivity(mActivity,SPUtils.getUser().getShopId(),goods.getId(),
                        goods.getProductType(),true);
            }
        });
    }
}
