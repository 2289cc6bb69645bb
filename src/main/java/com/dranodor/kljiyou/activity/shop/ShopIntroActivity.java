/*
 * Shows one shop's profile and lets the user favorite or unfavorite it. The Shop arrives as a
 * serialized extra that initLayout reads into mShop, and initData then fills every view from it.
 * The favorite button sends a request to the server and updates both mShop and the button label
 * from the reply.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Favorite;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.response.FavoriteCount;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShopUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.Locale;

import retrofit2.Call;

public class ShopIntroActivity extends BaseActivity<ShopIntroActivity> {

    @BindView(R.id.ivLogo) CircleImageView ivLogo;
    @BindView(R.id.tvShopName) TextView tvShopName;
    @BindView(R.id.llLogo) LinearLayout llLogo;
    @BindView(R.id.tvDescription) TextView tvDescription;
    @BindView(R.id.tvPostage) TextView tvPostage;
    @BindView(R.id.tvPhone) TextView tvPhone;
    @BindView(R.id.tvAddress) TextView tvAddress;
    @BindView(R.id.tvFavorableRates) TextView tvFavorableRates;
    @BindView(R.id.tvRealName) TextView tvRealName;
    @BindView(R.id.tvDeposit) TextView tvDeposit;
    @BindView(R.id.tvDeposit2) TextView tvDeposit2;
    @BindView(R.id.btnFavorite) Button btnFavorite;

    private Shop mShop;

    /**
     * Starts the screen with the shop under the "shop" key, which must match the key initLayout
     * reads back.
     */
    public static void goActivity(Activity from, Shop shop) {
        Intent intent = new Intent(from, ShopIntroActivity.class);
        intent.putExtra("shop", shop);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Read here so mShop is available when initData fills the views; a launch without the
        // extra leaves it null.
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        return R.layout.activity_shop_intro;
    }

    @Override
    protected void initView() {
        initTopBackMessage("店铺简介");

    }

    @Override
    protected void initData() {

        GlideUtils.load(mActivity, "http://cdn.example/", mShop.getLogo(), ivLogo);
        tvShopName.setText(mShop.getName());

        // Only a deposit that compares equal to zero hides the label, and compareTo ignores scale,
        // so 0.00 counts as zero; a null or nonzero deposit shows it.
        if (mShop.getDeposit() != null && mShop.getDeposit().compareTo(BigDecimal.ZERO) == 0) {
            tvDeposit.setVisibility(View.GONE);
        } else {
            tvDeposit.setVisibility(View.VISIBLE);
        }

        // level[0] is the icon resource, level[1] how many icons to show
        int[] level = ShopUtils.getShopLevel(mShop.getLevelCode());
        // Clears earlier icons so filling the views again does not stack duplicates; for example
        // level {icon, 3} adds three copies of icon.
        llLogo.removeAllViews();
        for (int i = 0; i < level[1]; i++) {
            ImageView logo = new ImageView(mActivity);
            logo.setImageResource(level[0]);
            llLogo.addView(logo);
        }

        // The label starts from the favorite flag carried in the Shop and is later replaced by the
        // server's answer.
        if (mShop.isFavorite()) btnFavorite.setText("已收藏");
        else btnFavorite.setText("收藏");

        tvDescription.setText(mShop.getDescription());

        BigDecimal postage = mShop.getPostage();
        BigDecimal freePostage = mShop.getFreePostage();
        String showPostage;
        // Zero postage shows the free-shipping text; otherwise the amounts are printed with no
        // decimals, e.g. postage 12 and freePostage 99 give "￥12，购满￥99免邮".
        if (postage.compareTo(BigDecimal.ZERO) == 0) {
            showPostage = "免运费";
        } else {
            // BigDecimal.compareTo returns 1 only when freePostage is above zero, so a zero or
            // negative threshold prints the postage alone.
            if (freePostage.compareTo(BigDecimal.ZERO) == 1) {
                showPostage = String.format(Locale.getDefault(), "￥%.0f，购满￥%.0f免邮", postage, freePostage);
            } else {
                showPostage = String.format(Locale.getDefault(), "￥%.0f", postage);
            }
        }
        tvPostage.setText(showPostage);

        // A null or empty phone shows the placeholder text instead of a blank field.
        if (TextUtils.isEmpty(mShop.getPhone())) {
            tvPhone.setText("保密");
        }else {
            tvPhone.setText(mShop.getPhone());
        }
        tvAddress.setText(mShop.getAddress());

        tvFavorableRates.setText(mShop.getFavorableRateDisplay());

        tvDeposit2.setText(String.format("%.0f", mShop.getDeposit()));
    }

    @OnClick(R.id.btnFavorite)
    public void onViewClicked() {
        favorite();
    }

    private void favorite() {
        // The user's own shop is refused with a toast, and no request is sent.
        if (mShop.isMyShop()) {
            ToastUtils.toast("不能收藏自己的店铺");
            return;
        }
        Favorite favorite = new Favorite(mShop.getId(), 3);
        // Sends -1 when the shop is already a favorite and 0 otherwise. The new state comes from
        // the server's reply rather than a local flip, so a failed call leaves mShop and the label
        // as they were.
        favorite.setStatus(mShop.isFavorite() ? -1 : 0);
        Call<FavoriteCount> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).favorite(1, favorite);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<FavoriteCount>() {
            @Override
            public void onSuccess(FavoriteCount result) {
                mShop.setFavorite(result.isFavorite());
                if (mShop.isFavorite()) btnFavorite.setText("已收藏");
                else btnFavorite.setText("收藏");
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
