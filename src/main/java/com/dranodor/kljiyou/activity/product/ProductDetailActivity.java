/*
 * Loads one product by the id passed through goActivity, then fills the banner, price, stock,
 * favorite box, shop card and two tabbed fragments from the single Product it gets back.
 * getProduct stores the response in mProduct, and setData then drives setFollow and setLimitCount.
 * Every click handler, along with changeNum, addCart and buyNow, reads mProduct, so all user
 * actions wait until that first request has succeeded. The mLimit flag from the intent selects the
 * discount layout even when the product itself does not report a buyable discount, and it also
 * gates an extra confirmation before buying.
 */
package com.dranodor.kljiyou.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dranodor.base.domain.Favorite;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TimeUnit;
import com.dranodor.base.domain.response.FavoriteCount;
import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ScreenUtils;
import com.dranodor.base.utils.TextViewHelper;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.activity.product.other.BigImgActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.product.DetailFragment;
import com.dranodor.kljiyou.fragment.product.ReviewFragment;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.dranodor.kljiyou.widget.ShopIntro;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseActivity<ProductDetailActivity> {
    @BindView(R.id.nsvMain)
    NestedScrollView nsvMain;
    @BindView(R.id.tvBottom)
    TextView tvBottom;
    @BindView(R.id.llBottom)
    LinearLayout llBottom;

    @BindView(R.id.cbFollow)
    CheckBox cbFollow;
    @BindView(R.id.cbProduct)
    ConvenientBanner<String> cbProduct;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvPriceOld)
    TextView tvPriceOld;
    @BindView(R.id.tvNum)
    TextView tvNum;
    @BindView(R.id.tvNumInput)
    TextView tvNumInput;
    @BindView(R.id.shopIntro)
    ShopIntro shopIntro;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;
    @BindView(R.id.tvLimitCount)
    TextView tvLimitCount;

    /**
     * Null until getProduct succeeds; onClick checks it before any handler that depends on it
     * runs.
     */
    private Product mProduct;
    private String id;
    /**
     * Comes from the "limit" extra and defaults to false; setLimitCount and buyNow both read it.
     */
    private boolean mLimit;

    /**
     * Both fragments are created in setData. Until then, the tab listener skips the replace call
     * because these are still null.
     */
    private DetailFragment detailFragment;
    private ReviewFragment reviewFragment;

    /**
     * The id and limit extras written here are the ones initLayout reads back before the layout is
     * inflated.
     */
    public static void goActivity(Context from, String id, boolean limit) {
        Intent intent = new Intent(from, ProductDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("limit", limit);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        id = mIntent.getStringExtra("id");
        mLimit = mIntent.getBooleanExtra("limit", false);
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initView() {
        initTopBackMore(getString(R.string.product_detail));
        TextViewHelper.setLineCenter(tvPriceOld);

        // Sets the banner height equal to the screen width so it renders as a square. For example,
        // a 1080 px wide screen gives a 1080 px tall banner.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cbProduct.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenWidth(mActivity);
        cbProduct.setLayoutParams(layoutParams);

        // The listener is registered before any tab exists. When setData later adds the first tab,
        // TabLayout selects it, and that selection shows detailFragment through the default
        // branch.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the review tab and any other position falls back to the detail
                // tab, so the fragment in rlFragment always matches the selected tab.
                switch (tab.getPosition()) {
                    case 1:
                        if (reviewFragment != null) {
                            FragmentUtils.replace(mFragmentManager, reviewFragment, R.id.rlFragment);
                        }
                        break;
                    default:
                        if (detailFragment != null) {
                            FragmentUtils.replace(mFragmentManager, detailFragment, R.id.rlFragment);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initData() {
        getProduct();
    }

    private void getProduct() {
        Call<Product> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .productFront(id);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Product>() {
            @Override
            public void onSuccess(Product result) {
                // A null nsvMain means the bound views are gone, so the response is dropped and
                // nothing is written to the screen.
                if (null != result && null != nsvMain) {
                    mProduct = result;
                    setData();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void setData() {
        nsvMain.setVisibility(View.VISIBLE);
        // A status below 1 replaces the buy bar with the offline notice. Otherwise isBuy chooses
        // between the buy bar and the sold-out notice, so exactly one of llBottom and tvBottom is
        // ever visible.
        if (mProduct.getStatus() < 1) {
            llBottom.setVisibility(View.GONE);
            tvBottom.setVisibility(View.VISIBLE);
            tvBottom.setText("商品已下线");
        } else {
            if (mProduct.isBuy()){
                llBottom.setVisibility(View.VISIBLE);
                tvBottom.setVisibility(View.GONE);
            }else {
                llBottom.setVisibility(View.GONE);
                tvBottom.setVisibility(View.VISIBLE);
                tvBottom.setText("已抢光");
            }
        }
        List<String> images = mProduct.images2ListFull();
        MyUtils.setBanner(cbProduct, images, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Any tapped banner position opens the full image list from getImages, not just
                // the image that was tapped.
                BigImgActivity.goActivity(mActivity, cbProduct, mProduct.getImages());
            }
        });
        tvName.setText(mProduct.getProductDetailName());
        // This writes the regular price first. setLimitCount, called a few lines below, overwrites
        // it with the discount price when the discount layout applies.
        tvPrice.setText(BigDecimalHelp.price2Str(mProduct.getPrice()));
        tvNum.setText(String.format(Locale.getDefault(), "数量: %d件", mProduct.getResidueQuantity()));
        setFollow();
        setLimitCount();
        shopIntro.setData(mProduct.getShop());

        // The fragments have to exist before the tabs are added, because adding the first tab
        // fires onTabSelected right away.
        detailFragment = DetailFragment.newFragment(mProduct);
        reviewFragment = ReviewFragment.newFragment(mProduct);

        tabLayout.addTab(tabLayout.newTab().setText("商品详情"));
        tabLayout.addTab(tabLayout.newTab().setText("评价"));
    }

    private void setLimitCount() {
        // The discount block appears if either the caller passed limit=true or the product reports
        // isBuyLimitDiscount. If neither holds, both discount views keep their layout state and
        // the regular price stays.
        if (mLimit || mProduct.isBuyLimitDiscount()) {
            tvEndTime.setVisibility(View.VISIBLE);
            tvLimitCount.setVisibility(View.VISIBLE);

            String topTime = "";
            // Only statuses 0, 1 and 2 are handled. Any other value leaves topTime empty, so
            // tvEndTime shows blank text but stays visible.
            switch (mProduct.getLimitStatus()) {
                case 0: {
                    Drawable drawable = TextViewHelper.getDrawable(mActivity, R.mipmap.ic_tip_time_ready);
                    tvEndTime.setCompoundDrawables(drawable, null, null, null);
                    long endTime = mProduct.getLimitDiscountEndTime();
                    // The remaining time is the end time minus the current time, formatted by
                    // TimeUnit. For example, an end time 90 minutes from now is passed as a
                    // 90-minute difference.
                    topTime = "剩余" + TimeUnit.getBetween(endTime - TimeUtils.getCurrentLong()).getStr2();
                    break;
                }
                case 1: {
                    Drawable drawable = TextViewHelper.getDrawable(mActivity, R.mipmap.ic_tip_time_ready);
                    tvEndTime.setCompoundDrawables(drawable, null, null, null);
                    // Both dates are formatted as yyyy-MM-dd and joined into a single range
                    // string.
                    String start = TimeUtils.getString(mProduct.getLimitDiscountBeginTime(), "yyyy-MM-dd");
                    String end = TimeUtils.getString(mProduct.getLimitDiscountEndTime(), "yyyy-MM-dd");
                    topTime = "活动时间: " + start + "至" + end;
                    break;
                }
                case 2: {
                    Drawable drawable = TextViewHelper.getDrawable(mActivity, R.mipmap.ic_tip_time_leave);
                    tvEndTime.setCompoundDrawables(drawable, null, null, null);
                    topTime = "活动已结束";
                    break;
                }
            }
            tvEndTime.setText(topTime);
            String priceDiscount = BigDecimalHelp.price2Str(mProduct.getLimitDiscountPrice());
            String priceOld = String.format("原价：%s", BigDecimalHelp.price2Str(mProduct.getPrice()));
            tvPrice.setText(priceDiscount);
            tvPriceOld.setText(priceOld);

            int limitQuantity = mProduct.getLimitDiscountLimitQuantity();
            // The stock line switches to the discount stock only while the discount is running.
            // Otherwise it keeps the overall remaining quantity that setData wrote.
            if (mProduct.isIngLimitDiscount()) {
                tvNum.setText(String.format(getString(R.string.num_format), mProduct.getLimitResidueQuantity()));
            }
            String limit;
            // A limit of 0 or less shows the no-limit text. For example, a limit of 3 is formatted
            // through limit_buy_format with the value 3.
            if (limitQuantity > 0) {
                limit = String.format(getString(R.string.limit_buy_format), limitQuantity);
            } else {
                limit = "不限购";
            }
            tvLimitCount.setText(limit);
        }
    }

    private void setFollow() {
        // setChecked is called before the listener is attached, so the initial state does not
        // trigger a favorite request.
        cbFollow.setChecked(mProduct.isFavorite());
        cbFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle sends the same request whatever isChecked is. The checkbox keeps
                // the state the user chose, because onSuccess does not change it.
                favorite();
            }
        });
    }

    private void favorite() {
        Favorite favorite = new Favorite(mProduct.getId(), 2);
        Call<FavoriteCount> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .favorite(1, favorite);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<FavoriteCount>() {
            @Override
            public void onSuccess(FavoriteCount result) {
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick({R.id.tvNumUp, R.id.tvNumDown, R.id.shopIntro, R.id.btnNowBuy, R.id.btnAddCart, R.id.ivRight})
    public void onClick(View view) {
        // Every button does nothing until the product has loaded.
        if (null == mProduct) {
            return;
        }
        switch (view.getId()) {
            case R.id.tvNumUp:
                changeNum(true);
                break;
            case R.id.tvNumDown:
                changeNum(false);
                break;
            case R.id.shopIntro:
                ShopDetailActivity.goActivity(mActivity, false, mProduct.getShopId());
                break;
            case R.id.btnNowBuy:
                buyNow();
                break;
            case R.id.btnAddCart:
                addCart();
                break;
            case R.id.ivRight: {
                String title = mProduct.getProductName();
                String desc = "我在”快乐集邮“发现了一个不错的东西，赶快来看看吧。";
                // The share link and the share image are both built from the loaded product's id
                // and its main image.
                String url = String.format("https://www.shop.example/web/product/detail/%s?forShare=true", mProduct.getId());
                String imageUrl = "http://cdn.shop.example/" + MyUtils.getImgMain(mProduct.getImages());
                ShareUtils.showShareUI(mActivity, title, desc, url, imageUrl, id, 1, mProduct);
                break;
            }
        }
    }

    private void changeNum(boolean up) {
        String input = tvNumInput.getText().toString().trim();
        if (up) {
            // This throws NumberFormatException if the quantity field holds non-numeric text. Only
            // the up step is capped: by the per-user limit while the discount runs (by the discount
            // stock when the limit is 0, "不限购"), otherwise by the remaining stock.
            int inCount = Integer.parseInt(input);
            if (mProduct.isIngLimitDiscount()) {
                int limit = mProduct.getLimitDiscountLimitQuantity();
                // With a limit of 2, an input of 2 returns without changing anything. With a limit
                // of 0 and a discount stock of 5, an input of 5 is the stopping point.
                if (inCount >= (limit > 0 ? limit : mProduct.getLimitResidueQuantity())) {
                    return;
                }
            } else {
                if (inCount >= mProduct.getResidueQuantity()) {
                    return;
                }
            }
        }
        // MyUtils.changeBuyCount computes the new value from the raw text, and the result is
        // written back to tvNumInput.
        int count = MyUtils.changeBuyCount(input, up);
        tvNumInput.setText(String.valueOf(count));
    }

    /**
     * 添加进购物车
     */
    private void addCart() {
        // If the product cannot be bought, the request is never sent; only a toast is shown.
        if (!mProduct.isBuy()) {
            ToastUtils.toast("商品库存不足，请联系商家");
            return;
        }
        String input = tvNumInput.getText().toString().trim();
        int num = MyUtils.getBuyCount(input);

        Map<String, Object> body = new HashMap<>();
        // limitDiscountId is added only while the discount is running. Otherwise the cart entry
        // carries just the product id and quantity.
        if (mProduct.isIngLimitDiscount()) {
            body.put("productId", mProduct.getId());
            body.put("limitDiscountId", mProduct.getLimitDiscountId());
        } else {
            body.put("productId", mProduct.getId());
        }
        body.put("quantity", num);
        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .addShoppingCart(body);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                ViewUtils.showShoppingCartSuccess(mActivity);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * 直接购买
     */
    private void buyNow() {
        String input = tvNumInput.getText().toString().trim();
        // The count is final because the dialog's click listener below reads it later.
        final int num = MyUtils.getBuyCount(input);
        // A product from the user's own shop is rejected before any order screen opens.
        if (mProduct.isMyProduct()) {
            ToastUtils.toast("不能购买自己店铺的商品");
        } else {
            // The order screen opens directly unless the page was opened with limit=true and the
            // discount is not running. In that case showBuyLimit asks for confirmation first and
            // opens the same order screen only on its click.
            if (!mLimit || mProduct.isIngLimitDiscount()) {
                ConfirmOrderActivity.goProduct(mActivity, mProduct, num);
            } else {
                ViewUtils.showBuyLimit(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmOrderActivity.goProduct(mActivity, mProduct, num);
                    }
                });
            }
        }
    }

}
