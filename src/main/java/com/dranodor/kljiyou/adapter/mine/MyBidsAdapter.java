/*
 * Shows the user's auction items with the main image, product name, purchase price and the shop
 * the item came from. The image is loaded from the path that MyUtils.getImgMain picks from the
 * product's image list, passed to GlideUtils together with a fixed URL string.
 */
package com.dranodor.kljiyou.adapter.mine;

import android.app.Activity;
import android.widget.ImageView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * @Description: 我的竞拍
 */
public class MyBidsAdapter extends BaseQuickAdapter<Product,BaseViewHolder>{
    private Activity mActivity;
    public MyBidsAdapter(Activity activity) {
        super(R.layout.item_my_bids,new ArrayList<Product>());
        mActivity=activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Product product) {
        ImageView ivProduct=(ImageView) baseViewHolder.getView(R.id.ivProduct);
        GlideUtils.load(mActivity, "http://cdn.mall.example/", MyUtils.getImgMain(product.getImages()),ivProduct);
        // The price uses two decimals, so 99.9 becomes "购入价：¥99.90". The shop name is read
        // straight from getShop(), so each product needs a shop.
        baseViewHolder.setText(R.id.tvName,product.getProductName())
                .setText(R.id.tvPrice,String.format("购入价：¥%.2f",product.getPrice()))
                .setText(R.id.tvFrom,String.format("来源：%s",product.getShop().getName()));
    }
}
