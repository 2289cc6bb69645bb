/*
 * Shows a summary card for one shop. init inflates the layout and caches its child views once, and
 * setData fills them from a Shop. setData can be called again to refresh the card. The logo, close
 * icon, deposit label, a row of level icons, and the order and rating texts all come from the
 * Shop's fields.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.ShopUtils;

import java.math.BigDecimal;

public class ShopIntro extends LinearLayout {

    private Context context;

    private ImageView ivLogo;
    private ImageView ivClose;
    private LinearLayout llLogo;
    private TextView tvShopName;
    private TextView tvRealName;
    private TextView tvDeposit;
    private TextView tvOrdersAmount;
    private TextView tvFavorableRate;

    public ShopIntro(Context context) {
        super(context);
        init(context);
    }

    public ShopIntro(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopIntro(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the cached views are already set when setData runs.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_shop_intro, this);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        llLogo = (LinearLayout) findViewById(R.id.llLogo);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvRealName = (TextView) findViewById(R.id.tvRealName);
        tvDeposit = (TextView) findViewById(R.id.tvDeposit);
        tvOrdersAmount = (TextView) findViewById(R.id.tvOrdersAmount);
        tvFavorableRate = (TextView) findViewById(R.id.tvFavorableRate);
    }

    public void setData(Shop shop) {
        GlideUtils.load(context, "http://cdn.images.example/", shop.getLogo(), ivLogo);
        // ivClose is made visible for any non-zero status and hidden otherwise.
        if (shop.getStatus() != 0) {
            ivClose.setVisibility(VISIBLE);
        } else {
            ivClose.setVisibility(GONE);
        }
        tvShopName.setText(shop.getName());
        // The deposit label is hidden only when compareTo finds the deposit equal to zero.
        // compareTo ignores scale, so 0.00 hides it too, while null or any other amount shows it.
        if (shop.getDeposit() == null || shop.getDeposit().compareTo(BigDecimal.ZERO) != 0) {
            tvDeposit.setVisibility(VISIBLE);
        } else {
            tvDeposit.setVisibility(GONE);
        }
        // level[0] is used as a drawable resource and level[1] as a count. For example, a result
        // of {icon, 3} adds three ImageViews that each show icon.
        int[] level = ShopUtils.getShopLevel(shop.getLevelCode());
        // Clearing first keeps repeated setData calls from stacking level icons.
        llLogo.removeAllViews();
        for (int i = 0; i < level[1]; i++) {
            ImageView ivLevel = new ImageView(context);
            ivLevel.setImageResource(level[0]);
            llLogo.addView(ivLevel);
        }
        // The order count is formatted into the shop_orders_amount string resource.
        tvOrdersAmount.setText(String.format(context.getString(R.string.shop_orders_amount), shop.getOrdersCount()));
        tvFavorableRate.setText(String.format("好评率%s", shop.getFavorableRateDisplay()));
    }
}
