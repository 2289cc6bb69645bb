/*
 * Holds product image paths followed by an empty-string placeholder that renders as the add
 * button. New paths are inserted at the front, then the list is trimmed to four items. The
 * placeholder drops off when four images are present and comes back after a removal. Paths
 * starting with "/" load as local files. All other paths load through GlideUtils with the fixed
 * host prefix.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.widget.ImageView;

import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.kljiyou.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Activity mActivity;

    public ProductImageAdapter(Activity activity) {
        super(R.layout.item_product_image, new ArrayList<>());
        // Seeds the list with the placeholder alone. This call goes through the overriding addData
        // below.
        addData("");
        mActivity = activity;
    }

    @Override
    public void addData(String data) {
        addData(0, data);
        int size = getData().size();
        // For example, three images plus the placeholder make four items. Adding one makes five,
        // and removing the last item drops the placeholder, leaving four images and no add slot.
        if (size > 4) {
            remove(size - 1);
        }
    }

    /**
     * Inserts the whole list at the front, then removes one trailing item if the size is above
     * four.
     */
    public void addDataList(List<String> data) {
        addData(0, data);
        int size = getData().size();
        if (size > 4) {
            remove(size - 1);
        }
    }

    public void removeData(int position) {
        remove(position);
        int size = getData().size();
        String item = getItem(size - 1);
        // A non-empty last item means the placeholder had been dropped, so it is appended again.
        // For example, removing one of four images leaves three real paths, and "" is added to
        // make four items.
        if (!StringUtils.isEmpty(item)) {
            addData(size, "");
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String path) {
        // setGone shows the view for true and hides it for false, so an empty path shows only the
        // add icon.
        if (StringUtils.isEmpty(path)) {
            baseViewHolder.setGone(R.id.ivAdd, true);
            baseViewHolder.setGone(R.id.ivImg, false);
        } else {
            baseViewHolder.setGone(R.id.ivAdd, false);
            baseViewHolder.setGone(R.id.ivImg, true);
            ImageView ivImg = baseViewHolder.getView(R.id.ivImg);
            // Absolute paths load as local files. Anything else is treated as a CDN key.
            if (path.startsWith("/")) {
                Glide.with(mActivity).load(new File(path)).into(ivImg);
            } else {
                GlideUtils.load(mActivity, "http://cdn.shop.example/", path, ivImg);
            }
        }
    }
}
