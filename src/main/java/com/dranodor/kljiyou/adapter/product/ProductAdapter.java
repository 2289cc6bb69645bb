/*
 * Binds product rows in a RecyclerView list and turns taps on a row or its button into navigation,
 * order, edit or favorite actions. The display mode fixed at construction (mType) picks one of
 * four binders for each row: fixed price, auction, limited-time discount, or a general fallback.
 * Auction rows also depend on the auction session status and on whether a shop id was given, which
 * separates the shopper view from the shop-owner view. Button taps are routed by each product's
 * own type, so the button labels set in initCompete and the actions in btnAuction must stay in
 * step for the same status codes.
 */
package com.dranodor.kljiyou.adapter.product;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.base.domain.Favorite;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.response.FavoriteCount;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.TextViewHelper;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.shop.AddProductActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.Locale;

import retrofit2.Call;

public class ProductAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {

    /**
     * Used as the context for image loading, toasts, HTTP failure handling and every screen
     * launch.
     */
    private Activity mActivity;
    /**
     * Selects the binder in convert and the destination in goDetail: 0 fixed price, 1 auction, 2
     * limited discount, anything else (such as the default -1) the general binder.
     */
    private int mType;

    /**
     * Auction session status, read only by the auction binder and btnAuction; it stays -1 unless
     * the three-argument constructor sets it.
     */
    private int mAuctionStatus;
    /**
     * Passed to AddProductActivity when a shop owner edits or copies an auction item.
     */
    private String shopId;
    /**
     * True when shopId is null or empty, giving the shopper labels and actions; false gives the
     * shop-owner ones.
     */
    private boolean isUser;

    public ProductAdapter(Activity activity) {
        this(-1, activity);
    }
    /**
     * Leaves shopId null and isUser false, so these modes never use the shop-owner auction
     * branches unless mType is 1.
     */
    public ProductAdapter(int type, Activity activity) {
        super(R.layout.item_product);
        mActivity = activity;
        mType = type;
        mAuctionStatus = -1;
    }
    /**
     * Always uses auction mode, so rows go through initCompete and row taps open the bidding
     * screen.
     */
    public ProductAdapter(Activity activity, int auctionStatus, String shopId) {
        super(R.layout.item_product);
        mActivity = activity;
        mType = 1;
        this.shopId = shopId;
        if (StringUtils.isEmpty(shopId)) {
            isUser = true;
        } else {
            isUser = false;
        }
        mAuctionStatus = auctionStatus;
    }


    /**
     * Rows are recycled, so the old-price label, right label and button are hidden, re-enabled and
     * given the default background before each bind. Without this, state from a row bound earlier
     * (such as a disabled sold-out button) would carry over to this one. The binder for mType then
     * shows only what it needs.
     */
    @Override
    protected void convert(BaseViewHolder holder, Product product) {
        ImageView ivProduct = holder.getView(R.id.ivProduct);
        String mainImage = product.getImageMain();
        // The image URL is the CDN base plus the product's main image path, with a resize style
        // query appended.
        GlideUtils.load(mActivity, "http://cdn.shop.example/", mainImage + "?x-oss-process=style/414_414", ivProduct);

        Button btn = holder.getView(R.id.btn);
        holder.setGone(R.id.tvPriceOld, false);
        holder.setGone(R.id.tvRight, false);
        btn.setVisibility(View.GONE);
        btn.setBackgroundResource(R.drawable.shape_btn_primary);
        btn.setEnabled(true);
        switch (mType) {
            case 0:
                initMouth(holder, product);
                break;
            case 1:
                initCompete(holder, product);
                break;
            case 2:
                initLimit(holder, product);
                break;
            default:
                initNormal(holder, product);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is read at click time rather than captured now, so it stays
                // correct after items move. It still includes header rows, which goDetail
                // subtracts.
                goDetail(holder.getLayoutPosition());
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClick(holder.getLayoutPosition());
            }
        });
    }
    /**
     * Returns a bracketed prefix for the product name: the official-store label when shopType is
     * 1, otherwise the featured-store label when featured is positive, otherwise an empty string.
     * A missing shop also gives an empty string.
     */
    private String getShopStr(Product product) {
        String result = "";
        Shop shop = product.getShop();
        if (shop != null) {
            if (shop.getShopType() == 1) {
                result = "【官方店铺】";
            } else if (shop.getFeatured() > 0) {
                result = "【好店家】";
            }
        }
        return result;
    }
    /**
     * Fixed-price row: shop prefix plus name, price, sold count, and a visible buy button.
     */
    private void initMouth(BaseViewHolder holder, Product product) {
        holder.setText(R.id.tvName, getShopStr(product) + product.getProductName());
        holder.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(product.getPrice()));
        String left = String.format(Locale.getDefault(), "已售%d件", product.getSaledQuantity());
        holder.setText(R.id.tvLeft, left);

        Button btn = holder.getView(R.id.btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText("购买");
    }
    /**
     * Auction row. The product status picks the branch; for status 1 the auction session status
     * and isUser decide the price caption, status text and button label. An empty btnText hides
     * the button, so only combinations that set a label show one.
     */
    private void initCompete(BaseViewHolder holder, Product product) {
        holder.setText(R.id.tvName, product.getProductName());

        String priceShow;
        String leftShow;
        String btnText = "";
        BigDecimal price = product.getPrice();
        BigDecimal startPrice = product.getStartPrice();
        int bidCount = product.getBidCount();
        int favoriteCount = product.getFavoriteCount();
        switch (product.getStatus()) {
            case 1:
                switch (mAuctionStatus) {
                    case 0:
                        priceShow = String.format("起拍价: %s", BigDecimalHelp.price2StrRMB(startPrice));
                        if (isUser) {
                            leftShow = "未开拍";
                        } else {
                            btnText = "编辑";
                            leftShow = "专场筹备中";
                        }
                        break;
                    case 1:
                        priceShow = String.format("起拍价: %s", BigDecimalHelp.price2StrRMB(startPrice));
                        if (isUser) {
                            btnText = "收藏";
                            leftShow = String.format(Locale.getDefault(), "%d人收藏", favoriteCount);
                            if (product.isFavorite()) {
                                btnText = "已收藏";
                            }
                        } else {
                            leftShow = "预展中";
                        }
                        break;
                    case 2:
                        // compareTo == 1 means strictly positive, so a null or zero current price
                        // falls back to the start price; a price of 0 shows the start price.
                        if (price != null && price.compareTo(BigDecimal.ZERO) == 1) {
                            priceShow = String.format("当前价: %s", BigDecimalHelp.price2StrRMB(price));
                        } else {
                            priceShow = String.format("起拍价: %s", BigDecimalHelp.price2StrRMB(startPrice));
                        }
                        if (product.isEnd()) {
                            leftShow = "已结束";
                        } else {
                            if (isUser) {
                                btnText = "出价";
                                leftShow = String.format(Locale.getDefault(), "%d次出价", bidCount);
                            } else {
                                leftShow = "竞买中";
                            }
                        }
                        break;
                    default:
                        if (price != null && price.compareTo(BigDecimal.ZERO) == 1) {
                            priceShow = String.format("当前价: %s", BigDecimalHelp.price2StrRMB(price));
                        } else {
                            priceShow = String.format("起拍价: %s", BigDecimalHelp.price2StrRMB(startPrice));
                        }
                        leftShow = "已结束";
                        break;
                }
                break;
            case 10:
                // Statuses 10 through 40 show the final price and let only the shop owner copy the
                // item; the shopper sees a status text and no button.
                priceShow = String.format("最高价: %s", BigDecimalHelp.price2StrRMB(price));
                leftShow = "流拍";
                if (!isUser) {
                    btnText = "复制";
                }
                break;
            case 20:
                priceShow = String.format("中标价: %s", BigDecimalHelp.price2StrRMB(price));
                if (isUser) {
                    leftShow = "竞买成功";
                } else {
                    leftShow = "竞买成功，待买家付款";
                    btnText = "复制";
                }
                break;
            case 30:
                priceShow = String.format("中标价: %s", BigDecimalHelp.price2StrRMB(price));
                if (isUser) {
                    leftShow = "竞买成功";
                } else {
                    leftShow = "竞买成功，买家已付款";
                    btnText = "复制";
                }
                break;
            case 40:
                priceShow = String.format("中标价: %s", BigDecimalHelp.price2StrRMB(price));
                if (isUser) {
                    leftShow = "竞买成功";
                } else {
                    leftShow = "竞买成功，买家未付款";
                    btnText = "复制";
                }
                break;
            default:
                // Unknown product statuses are shown as ended, with the current price if positive
                // and the start price otherwise.
                if (price != null && price.compareTo(BigDecimal.ZERO) == 1) {
                    priceShow = String.format("当前价: %s", BigDecimalHelp.price2StrRMB(price));
                } else {
                    priceShow = String.format("起拍价: %s", BigDecimalHelp.price2StrRMB(startPrice));
                }
                leftShow = "已结束";
                break;
        }
        holder.setText(R.id.tvPrice, priceShow);
        holder.setText(R.id.tvLeft, leftShow);
        holder.setText(R.id.btn, btnText);
        // setGone(id, true) shows the view and false hides it, so the button is shown only when
        // one of the branches above set a label.
        if (StringUtils.isEmpty(btnText)) {
            holder.setGone(R.id.btn, false);
        } else {
            holder.setGone(R.id.btn, true);
        }
    }
    /**
     * Limited-discount row: discount price with the struck-through original price, then stock text
     * chosen by getLimitStatus.
     */
    private void initLimit(BaseViewHolder holder, Product product) {
        holder.setText(R.id.tvName, getShopStr(product) + product.getProductName());
        holder.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(product.getLimitDiscountPrice()));

        TextView tvPriceOld = holder.getView(R.id.tvPriceOld);
        tvPriceOld.setVisibility(View.VISIBLE);
        TextViewHelper.setLineCenter(tvPriceOld);
        tvPriceOld.setText(BigDecimalHelp.price2StrRMB(product.getPrice()));

        int totalQuantity = product.getLimitDiscountTotalQuantity();
        int saledQuantity = product.getLimitDiscountSaledQuantity();
        int limitQuantity = product.getLimitDiscountLimitQuantity();
        // Remaining stock. For example, total 10 and sold 10 gives 0, which disables the button
        // and labels it as sold out.
        int residueQuantity = totalQuantity - saledQuantity;
        switch (product.getLimitStatus()) {
            case 0: {
                holder.setText(R.id.tvLeft, String.format(Locale.getDefault(), "已售%d件", saledQuantity));

                Button btn = holder.getView(R.id.btn);
                btn.setVisibility(View.VISIBLE);
                if (residueQuantity > 0) {
                    btn.setBackgroundResource(R.drawable.shape_btn_primary);
                    btn.setText("抢购");
                } else {
                    btn.setEnabled(false);
                    // The background is set again here even though convert already applied the
                    // same drawable.
                    btn.setBackgroundResource(R.drawable.shape_btn_primary);
                    btn.setText("已抢完");
                }

                holder.setGone(R.id.tvRight, true);
                holder.setText(R.id.tvRight, String.format(Locale.getDefault(), "剩余%d件", residueQuantity));
                break;
            }
            // Status 2 shows only the sold count; the button and right label stay hidden from the
            // reset in convert.
            case 2: {
                holder.setText(R.id.tvLeft, String.format(Locale.getDefault(), "已售%d件", saledQuantity));
                break;
            }
            default: {
                holder.setText(R.id.tvLeft, String.format(Locale.getDefault(), "总量%d件", totalQuantity));

                holder.setGone(R.id.tvRight, true);
                String right;
                // A limit of 0 or less is shown as no purchase limit.
                if (limitQuantity > 0) {
                    right = String.format(Locale.getDefault(), "限购%d件", limitQuantity);
                } else {
                    right = "不限购";
                }
                holder.setText(R.id.tvRight, right);
                break;
            }
        }
    }
    /**
     * Fallback row. An ongoing limited discount shows the discount price over the original;
     * productType 0 shows the plain price; anything else is treated like an auction item, with a
     * favorite count and no button.
     */
    private void initNormal(BaseViewHolder holder, Product product) {
        String price;
        String left;

        Button btn = holder.getView(R.id.btn);
        if (product.isIngLimitDiscount()) {
            holder.setText(R.id.tvName, getShopStr(product) + product.getProductName());
            price = BigDecimalHelp.price2StrRMB(product.getLimitDiscountPrice());

            TextView tvPriceOld = holder.getView(R.id.tvPriceOld);
            tvPriceOld.setVisibility(View.VISIBLE);
            TextViewHelper.setLineCenter(tvPriceOld);
            tvPriceOld.setText(BigDecimalHelp.price2StrRMB(product.getPrice()));

            left = String.format(Locale.getDefault(), "已售%d件", product.getSaledQuantity());
            btn.setVisibility(View.VISIBLE);
        } else if (product.getProductType() == 0) {
            // 普通产品
            holder.setText(R.id.tvName, getShopStr(product) + product.getProductName());

            price = BigDecimalHelp.price2StrRMB(product.getPrice());
            left = String.format(Locale.getDefault(), "已售%d件", product.getSaledQuantity());
            btn.setVisibility(View.VISIBLE);
        } else {
            holder.setText(R.id.tvName, getShopStr(product) + product.getProductName());
            // A null or zero price shows the start price, and any other value, even a negative
            // one, is shown as the current price.
            if (product.getPrice() == null || product.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                price = String.format("起拍价：%s", BigDecimalHelp.price2StrRMB(product.getStartPrice()));
            } else {
                price = String.format("当前价：%s", BigDecimalHelp.price2StrRMB(product.getPrice()));
            }
            left = String.format(Locale.getDefault(), "%d人收藏", product.getFavoriteCount());
            btn.setVisibility(View.GONE);
        }

        holder.setText(R.id.tvPrice, price);
        holder.setText(R.id.tvLeft, left);
        // The buy label is set in every branch, but the auction-like branch has already hidden the
        // button.
        holder.setText(R.id.btn, "购买");
    }


    /**
     * Subtracts header rows to index the data list. It dispatches on the product's own type, not
     * on mType, so a row bound in one mode can trigger another type's action. Types other than 0,
     * 1 and 2 do nothing.
     */
    public void onBtnClick(int position) {
        Product product = getItem(position - getHeaderLayoutCount());
        switch (product.getType()) {
            case 0:
                // 一口价
                btnMouth(product);
                break;
            case 1:
                // 拍卖
                btnAuction(product, position);
                break;
            case 2:
                // 限时折扣
                btnLimit(product);
                break;
        }
    }
    /**
     * Owners cannot buy their own items. A product that can be bought at the discount goes
     * straight to order confirmation, and any other product opens the detail page in discount
     * mode.
     */
    private void btnLimit(Product product) {
        if (product.isMyProduct()) {
            ToastUtils.toast("不能购买自己店铺的商品");
            return;
        } else if (product.isBuyLimitDiscount()) {
            ConfirmOrderActivity.goProduct(mActivity, product, 1);
        } else {
            ProductDetailActivity.goActivity(mActivity, product.getId(), true);
        }
    }
    /**
     * Repeats the label logic of initCompete: edit before the session starts (shop owner),
     * favorite during preview (shopper), bid while the auction is live (shopper, not on one's own
     * item), and copy for statuses 10 through 40 (shop owner). The edit call passes false as its
     * last argument and the copy calls pass true. Combinations that show no button in initCompete
     * do nothing here.
     */
    private void btnAuction(Product product, int position) {
        switch (product.getStatus()) {
            case 1:
                switch (mAuctionStatus) {
                    case 0:
                        if (!isUser) {
                            AddProductActivity.goActivity(mActivity, shopId, product.getId(), 1, null, false);
                        }
                        break;
                    case 1:
                        if (isUser) {
                            auctionFavorite(product, position);
                        }
                        break;
                    case 2:
                        if (isUser) {
                            if (product.isMyProduct()) {
                                ToastUtils.toast("不能给自己的商品出价");
                            } else {
                                ProductCompeteActivity.goActivity(mActivity, product.getId());
                            }
                        }
                        break;
                }
                break;
            case 10:
                if (!isUser) {
                    AddProductActivity.goActivity(mActivity, shopId, product.getId(), 1, null, true);
                }
                break;
            case 20:
                if (!isUser) {
                    AddProductActivity.goActivity(mActivity, shopId, product.getId(), 1, null, true);
                }
                break;
            case 30:
                if (!isUser) {
                    AddProductActivity.goActivity(mActivity, shopId, product.getId(), 1, null, true);
                }
                break;
            case 40:
                if (!isUser) {
                    AddProductActivity.goActivity(mActivity, shopId, product.getId(), 1, null, true);
                }
                break;
        }
    }
    private void btnMouth(Product product) {
        if (product.isMyProduct()) {
            ToastUtils.toast("不能购买自己店铺的商品");
            return;
        }
        ConfirmOrderActivity.goProduct(mActivity, product, 1);
    }
    private void auctionFavorite(Product product, int position) {
        // Favorite request for this product id with kind 2. The favorite state and count come from
        // the server response, not from flipping the local flag.
        Favorite favorite = new Favorite(product.getId(), 2);
        Call<FavoriteCount> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).favorite(1, favorite);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<FavoriteCount>() {
            @Override
            public void onSuccess(FavoriteCount result) {
                product.setFavorite(result.isFavorite());
                product.setFavoriteCount(result.getCount());
                // position is the layout position, which counts headers, so the redraw targets the
                // same row that was tapped.
                notifyItemChanged(position);
            }
            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Errors go to the shared HTTP failure handler; the product is left unchanged.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
    /**
     * The destination depends on mType. Only the general mode uses the product's own type, sending
     * auctions (type 1) to the bidding screen and everything else to the non-discount detail page.
     */
    public void goDetail(int position) {
        position = position - getHeaderLayoutCount();
        Product product = getItem(position);
        switch (mType) {
            case 0:
                // 一口价
                ProductDetailActivity.goActivity(mActivity, product.getId(), false);
                break;
            case 1:
                // 拍卖
                ProductCompeteActivity.goActivity(mActivity, product.getId());
                break;
            case 2:
                // 限时折扣
                ProductDetailActivity.goActivity(mActivity, product.getId(), true);
                break;
            default:
                if (product.getType() == 1) {
                    ProductCompeteActivity.goActivity(mActivity, product.getId());
                } else {
                    ProductDetailActivity.goActivity(mActivity, product.getId(), false);
                }
                break;
        }
    }

    /**
     * Opens the bidding screen for the row, with header rows subtracted as in the other click
     * handlers.
     */
    public void goAuction(int position) {
        Product product = getItem(position - getHeaderLayoutCount());
        ProductCompeteActivity.goActivity(mActivity, product.getId());
    }
}
