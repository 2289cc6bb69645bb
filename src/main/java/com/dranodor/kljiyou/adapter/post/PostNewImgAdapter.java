/*
 * Holds the local image paths picked for a new post, plus an "add" tile marked by an empty entry.
 * addData puts new paths at the front, so the add tile stays last, and the list is capped at four
 * entries. removeData puts the add tile back when a removal leaves room. getImgPaths returns only
 * the real paths.
 */
package com.dranodor.kljiyou.adapter.post;

import android.app.Activity;
import android.widget.ImageView;

import com.dranodor.base.utils.StringUtils;
import com.dranodor.kljiyou.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 新建帖子图片Adapter
 *
 */

public class PostNewImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Activity mActivity;

    public PostNewImgAdapter(Activity activity) {
        super(R.layout.item_post_new_img, new ArrayList<String>());
        // The list starts as just the add tile.
        addData("");
        this.mActivity = activity;
    }

    @Override
    public void addData(String data) {
        // A new path goes in at index 0, so the add tile at the end is pushed back.
        add(0, data);
        int size = getData().size();
        // With more than four entries the last one is dropped. For example, adding a fourth image
        // to three images plus the tile removes the tile, and four images remain.
        if (size > 4) {
            remove(size - 1);
        }
    }

    /**
     * After a removal, an add tile is appended only if the last entry is a real path. This means
     * the list was full with no tile, and it never ends up with two tiles.
     */
    public void removeData(int position) {
        remove(position);

        int size = getData().size();
        String item = getItem(size - 1);
        if (!StringUtils.isEmpty(item)) {
            add(size, "");
        }
    }

    public List<String> getImgPaths() {
        // Strips add tiles from a copy, leaving the adapter's own list untouched.
        List<String> imgs = new ArrayList<>(getData());
        ListIterator<String> iterator = imgs.listIterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            if (StringUtils.isEmpty(url)) {
                iterator.remove();
            }
        }
        return imgs;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, String url) {
        // An empty entry shows the add icon. Any other entry is loaded as a local file.
        if (StringUtils.isEmpty(url)) {
            baseViewHolder.setGone(R.id.ivAdd, true);
            baseViewHolder.setGone(R.id.ivImg, false);
        } else {
            baseViewHolder.setGone(R.id.ivAdd, false);
            baseViewHolder.setGone(R.id.ivImg, true);
            ImageView ivImg = baseViewHolder.getView(R.id.ivImg);
            Glide.with(mActivity).load(new File(url)).into(ivImg);
        }
    }

}
