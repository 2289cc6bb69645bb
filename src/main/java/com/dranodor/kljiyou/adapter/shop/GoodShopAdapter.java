/*
 * Renders a list of shops. Each row shows the logo, name, order and on-sale counts, rating text, a
 * row of level icons and a strip of that shop's products. The product strip uses a nested
 * GoodShopProduct adapter that is built anew on every bind, laid out horizontally with scrolling
 * turned off. Tapping the shop header opens ShopDetailActivity by shop id. Tapping a product opens
 * ProductCompeteActivity for type 1 and ProductDetailActivity for any other type. All images load
 * through GlideUtils against one fixed host prefix.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.TextViewHelper;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShopUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GoodShopAdapter extends BaseQuickAdapter<Shop, BaseViewHolder> {

    private Activity mActivity;

    public GoodShopAdapter(Activity activity) {
        super(R.layout.item_good_shop);
        mActivity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder holder, Shop shop) {
        String name = shop.getName();
        int ordersCount = shop.getOrdersCount();
        int onlineProductQuantity = shop.getOnlineProductQuantity();
        // For example, ordersCount 12 and onlineProductQuantity 30 put 12 and 30 after their fixed
        // labels in one line of text.
        String deal = "成交" + ordersCount + "单 在售商品" + onlineProductQuantity + "件";
        String rate = "好评率" + shop.getFavorableRateDisplay();

        CircleImageView civShop = holder.getView(R.id.civShop);
        GlideUtils.load(mActivity, "http://cdn.shop.example/", shop.getLogo(), civShop);

        holder.setText(R.id.tvName, name);
        holder.setText(R.id.tvDeal, deal);
        holder.setText(R.id.tvReview, rate);

        // getShopLevel's result is read as a drawable resource at index 0 and a repeat count at
        // index 1. The loop below adds that many copies of the same icon.
        int[] level = ShopUtils.getShopLevel(shop.getLevelCode());
        LinearLayout llLogo = holder.getView(R.id.llLogo);
        // Holders are recycled, so without clearing first the icons of the previously bound shop
        // would stay and the new ones would be appended after them.
        llLogo.removeAllViews();
        for (int i = 0; i < level[1]; i++) {
            ImageView logo = new ImageView(mActivity);
            logo.setImageResource(level[0]);
            llLogo.addView(logo);
        }

        List<Product> productList = shop.getProductList();
        RecyclerView rvProduct = holder.getView(R.id.rvProduct);
        // A null or empty product list hides the strip with GONE, so it takes no space.
        if (productList != null && productList.size() > 0) {
            rvProduct.setVisibility(View.VISIBLE);
            GoodShopProduct adapter = new GoodShopProduct(mActivity);
            // canScrollHorizontally returns false, so only the products that fit are visible and
            // horizontal swipes do not move the strip.
            AdapterUtil.initNormal(rvProduct, new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false){
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            }, adapter);
            AdapterUtil.dataNew(adapter, productList);
        } else {
            rvProduct.setVisibility(View.GONE);
        }
        holder.getView(R.id.rlShop).setOnClickListener(v -> {
            onShopClick(holder.getLayoutPosition());
        });
    }

    /**
     * Resolves the shop from its position at click time and passes only its id, plus a false flag,
     * to the detail screen.
     */
    private void onShopClick(int position) {
        Shop shop = getItem(position);
        ShopDetailActivity.goActivity(mActivity, false, shop.getId());
    }

    /**
     * Adapter for the product cards inside one shop row. It keeps its own Activity reference for
     * loading images and navigating.
     */
    private static class GoodShopProduct extends BaseQuickAdapter<Product, BaseViewHolder> {

        private Activity mActivity;

        public GoodShopProduct(Activity activity) {
            super(R.layout.item_good_shop_product);
            mActivity = activity;
        }

        @Override
        protected void convert(BaseViewHolder holder, Product product) {
            String name = product.getProductName();
            holder.setText(R.id.tvName, name);
            String mainImg = MyUtils.getImgMain(product.getImages());
            ImageView ivBg = holder.getView(R.id.ivBg);
            // A fixed processing-style query is appended to the main image key before loading.
            GlideUtils.load(mActivity, "http://cdn.shop.example/", mainImg + "?x-oss-process=style/414_414", ivBg);
            String price = BigDecimalHelp.price2StrRMB(product.getPrice());
            // Type 1 shows the start price. Type 2 shows the limit discount price, with the
            // regular price in tvPriceOld styled by setLineCenter. Any other type shows the
            // regular price. Branches that don't use tvPriceOld hide it, because a recycled holder
            // may still show it from a type 2 product.
            switch (product.getType()) {
                case 1://竞拍
                    String startPrice = BigDecimalHelp.price2StrRMB(product.getStartPrice());
                    holder.setText(R.id.tvPrice, startPrice);
                    holder.setGone(R.id.tvPriceOld, false);
                    break;
                case 2://限时
                    String limit = BigDecimalHelp.price2StrRMB(product.getLimitDiscountPrice());
                    holder.setText(R.id.tvPrice, limit);
                    TextView tvPriceOld = holder.getView(R.id.tvPriceOld);
                    tvPriceOld.setVisibility(View.VISIBLE);
                    TextViewHelper.setLineCenter(tvPriceOld);
                    holder.setText(R.id.tvPriceOld, price);
                    break;
                default:
                    holder.setText(R.id.tvPrice, price);
                    holder.setGone(R.id.tvPriceOld, false);
                    break;
            }
            holder.itemView.setOnClickListener(v -> {
                goDetail(holder.getLayoutPosition());
            });
        }

        private void goDetail(int position) {
            Product product = getItem(position);
            // getItem can return null for a stale position, and then no screen is opened.
            if (product != null) {
                if (product.getType() == 1) {
                    ProductCompeteActivity.goActivity(mActivity, product.getId());
                } else {
                    ProductDetailActivity.goActivity(mActivity, product.getId(), false);
                }
            }
        }
    }
}
