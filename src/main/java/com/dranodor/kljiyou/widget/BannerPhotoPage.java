/*
 * Binds carousel pages the same way BannerPage does, but into a PhotoView, so each page can be
 * pinch-zoomed. String items load as URLs through Glide, Integer items load as resource ids, and
 * any other item leaves the view unchanged.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dranodor.base.utils.GlideUtils;
import com.github.chrisbanes.photoview.PhotoView;

public class BannerPhotoPage<T> implements Holder<T> {
    private PhotoView photoView;
    @Override
    public View createView(Context context) {
        photoView=new PhotoView(context);
        return photoView;
    }

    @Override
    public void UpdateUI(Context context, int position, T data) {
        if(data instanceof String){
            GlideUtils.load(context,(String) data,photoView);
        }else if ((data instanceof Integer)){
            photoView.setImageResource((Integer) data);
        }
    }
}
