/*
 * Binds the square thumbnails in a post's image grid. The size of each image is worked out from
 * the screen width and the number of items, and an image-server style suffix is chosen to match
 * that size.
 */
package com.dranodor.kljiyou.adapter.post;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.ScreenUtils;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 帖子图片Adapter
 *
 */

public class PostImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Activity mActivity;
    private int screenWidth;


    public PostImgAdapter(Activity activity, List<String> imgList) {
        super(R.layout.item_post_img, imgList);
        this.mActivity = activity;
        screenWidth = ScreenUtils.getScreenWidth(mActivity);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, String url) {
        ImageView ivImg = baseViewHolder.getView(R.id.ivImg);
        int size = getItemCount();
        // The width left after the 20dp margin is split evenly, and 2dp is taken off each image as
        // a gap. On a 1080 px screen where 20dp is 60 px and 2dp is 6 px, three images give 1020 /
        // 3 − 6 = 334 px squares.
        int width = (screenWidth - ConvertUtils.dp2px(20)) / size - ConvertUtils.dp2px(2);
        int height = width;
        ViewGroup.LayoutParams layoutParams = ivImg.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        ivImg.setLayoutParams(layoutParams);

        // 仅加载显示规格的图片
        switch (getData().size()) {
            // Fewer images mean larger squares, so two images ask for the 621 style, three for 414
            // and four for 276. Any other count loads the plain URL.
            case 2:
                url = url + "?x-oss-process=style/621_621";
                break;
            case 3:
                url = url + "?x-oss-process=style/414_414";
                break;
            case 4:
                url = url + "?x-oss-process=style/276_276";
                break;
            default:
                break;
        }
        GlideUtils.load(mActivity, "http://cdn.shop.example/", url, ivImg);

    }

}
