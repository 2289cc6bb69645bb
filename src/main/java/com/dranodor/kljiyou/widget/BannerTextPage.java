/*
 * Provides a carousel page showing an image and a title from view_banner_page. createView stores
 * the two child views in fields, so UpdateUI must be called after it. Banner items get their image
 * path prefixed with a fixed URL and their title shown. String and Integer items set only the
 * image and leave the title text as it was.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dranodor.base.domain.Banner;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;

public class BannerTextPage<T> implements Holder<T> {
    private ImageView ivPage;
    private TextView tvTitle;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_banner_page, null);
        ivPage=view.findViewById(R.id.ivPage);
        tvTitle=view.findViewById(R.id.tvTitle);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, T data) {
        if(data instanceof Banner){
            Banner banner= (Banner) data;
            String url= "http://cdn.auction.example/"+banner.getImage();
            GlideUtils.load(context,url,ivPage);
            String title = banner.getTitle();
            tvTitle.setText(title);
        }else  if(data instanceof String){
            GlideUtils.load(context,(String) data,ivPage);
        }else if ((data instanceof Integer)){
            ivPage.setImageResource((Integer) data);
        }
    }
}
