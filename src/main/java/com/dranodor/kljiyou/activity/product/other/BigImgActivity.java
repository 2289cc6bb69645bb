/*
 * Shows a product's images full screen in a banner, entered through a shared-element transition
 * from the tapped view. The caller passes the images as one string, which `MyUtils.getImgListFull`
 * turns into a list for the banner. The transition name "image" must be the same in `goActivity`
 * and `initView` for the animation to match.
 */
package com.dranodor.kljiyou.activity.product.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import butterknife.BindView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

/**
 * 功能 大图显示
 */

public class BigImgActivity extends BaseActivity<BigImgActivity> {

    @BindView(R.id.cbProduct)
    ConvenientBanner<String> cbProduct;
    private String images;

    public static void goActivity(Activity from, View trans, String images) {
        Intent intent = new Intent(from, BigImgActivity.class);
        intent.putExtra("images", images);
        // The tapped view is paired with the banner through the "image" name that `initView`
        // assigns.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(from, trans, "image");
        ActivityCompat.startActivity(from, intent, options.toBundle());
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        images = mIntent.getStringExtra("images");
        return R.layout.activity_big_img;
    }

    @Override
    protected void initView() {
        initTopBack("图片预览");
        ViewCompat.setTransitionName(cbProduct, "image");
        List<String> imgList = MyUtils.getImgListFull(images);
        MyUtils.setBannerPhoto(cbProduct, imgList);
    }

    /**
     * Everything loads in `initView`, so nothing remains to fetch here.
     */
    @Override
    protected void initData() {}
}
