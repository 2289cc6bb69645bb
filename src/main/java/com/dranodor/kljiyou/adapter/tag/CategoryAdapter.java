/*
 * Shows each Tag as a round icon above its name. Tapping a tag opens CategorySubTagActivity when
 * the tag has sub tags, or goes straight to CollectionListActivity when it has none.
 */
package com.dranodor.kljiyou.adapter.tag;

import android.app.Activity;
import android.view.View;

import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CategorySubTagActivity;
import com.dranodor.kljiyou.activity.category.CollectionListActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CategoryAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
    private Activity mActivity;

    public CategoryAdapter(Activity activity) {
        super(R.layout.item_category_ietm);
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Tag tag) {
        String name = tag.getName(); // 名称
        String icon = tag.getIcon();
        CircleImageView civIcon = holder.getView(R.id.civIcon);
        // - step image
        GlideUtils.load(mActivity, "http://cdn.imagestore.example/", icon, civIcon);
        // - step name
        holder.setText(R.id.tvName, name);
        // - step 跳转到详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so a recycled row opens the tag it now
                // shows.
                goDetail(holder.getLayoutPosition());
            }
        });
    }

    /**
     * A null sub-tag list and an empty one both count as having no next level, so both go to the
     * collection list.
     */
    private void goDetail(int position) {
        Tag tag = getItem(position);
        List<Tag> subTag = tag.getSubTags();
        if (subTag != null && subTag.size() > 0) {
            CategorySubTagActivity.goActivity(mActivity, tag);
        } else {
            // 没有下一列表
            CollectionListActivity.goActivity(mActivity, tag);
        }
    }
}
