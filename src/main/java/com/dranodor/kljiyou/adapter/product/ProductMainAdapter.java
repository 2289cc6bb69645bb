/*
 * Binds compact product cards that show a name, a main image taken from the product's image list,
 * and a price, and opens the product's screen when a card is tapped. Auction products (type 1)
 * open the bidding screen, and every other type opens the regular detail page.
 */
package com.dranodor.kljiyou.adapter.product;

import android.app.Activity;
import android.widget.ImageView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ProductMainAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {

    private Activity mActivity;

    public ProductMainAdapter(Activity activity) {
        super(R.layout.item_main_product);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Product product) {
        // 名称
        String name = product.getProductName();
        holder.setText(R.id.tvName, name);

        // 图片
        String mainImg = MyUtils.getImgMain(product.getImages());
        ImageView ivBg = holder.getView(R.id.ivBg);
        // The CDN base, the main image path and a resize style query make up the image URL.
        GlideUtils.load(mActivity, "http://cdn.shop.example/", mainImg + "?x-oss-process=style/414_414", ivBg);

        // 价格
        String price = BigDecimalHelp.price2StrRMB(product.getPrice());
        holder.setText(R.id.tvPrice, price);

        // 监听
        holder.itemView.setOnClickListener(v -> goDetail(holder.getLayoutPosition()));
    }

    /**
     * Uses the layout position as the data index with no header offset. It returns without
     * navigating when no item is found at that position.
     */
    private void goDetail(int position) {
        Product product = getItem(position);
        if (product == null) return;
        if (product.getType() == 1) {
            ProductCompeteActivity.goActivity(mActivity, product.getId());
        } else {
            ProductDetailActivity.goActivity(mActivity, product.getId(), false);
        }
    }
}
