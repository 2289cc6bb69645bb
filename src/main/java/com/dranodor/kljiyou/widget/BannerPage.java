/*
 * Provides the image page for the ConvenientBanner carousel. The library calls createView to build
 * an ImageView with the chosen scale type, then calls UpdateUI to bind each item. A String item is
 * loaded as an image URL through Glide, and an Integer item is used as a drawable resource id.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dranodor.base.utils.GlideUtils;

public class BannerPage<T> implements Holder<T> {
    private ImageView imageView;
    private ImageView.ScaleType scaleType;
    /**
     * The no-argument form uses CENTER_CROP.
     */
    public BannerPage() {
        this.scaleType =ImageView.ScaleType.CENTER_CROP;
    }

    public BannerPage(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, T data) {
        // Items of any other type are ignored, leaving whatever image the view already shows.
        if(data instanceof String){
            GlideUtils.load(context,(String) data,imageView);
        }else if ((data instanceof Integer)){
            imageView.setImageResource((Integer) data);
        }
    }
}
