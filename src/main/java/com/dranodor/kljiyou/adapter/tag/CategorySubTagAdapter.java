/*
 * Shows a two-level category list. Each first-level Tag row shows its name and, when it has sub
 * tags, a nested two-column grid filled by CategorySubTagTwoAdapter. The selected tag is not kept
 * in either adapter: both read and write it through CategorySubTagActivity's getSelectTag and
 * setSelectTag and match it by id. A click at either level sets the selection, refreshes the outer
 * list and opens CollectionListActivity for that tag. The refresh rebuilds every inner grid, so
 * the highlight moves at both levels.
 */
package com.dranodor.kljiyou.adapter.tag;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CategorySubTagActivity;
import com.dranodor.kljiyou.activity.category.CollectionListActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CategorySubTagAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
    private CategorySubTagActivity mActivity;
    private int blackColor;
    private int primaryColor;

    public CategorySubTagAdapter(Activity activity) {
        super(R.layout.item_category_sub_tag);
        // The activity must be a CategorySubTagActivity; any other activity fails this cast when
        // the adapter is built.
        this.mActivity = (CategorySubTagActivity) activity;
        // Both colours are resolved once here rather than at every bind.
        primaryColor = ContextCompat.getColor(activity, R.color.font_primary);
        blackColor = ContextCompat.getColor(activity, R.color.font_black);
    }

    @Override
    protected void convert(BaseViewHolder holder, Tag item) {
        TextView tvName = holder.getView(R.id.tvName);
        tvName.setText(item.getName());
        Tag select = mActivity.getSelectTag();
        // With no selection every name is black. Otherwise only the row whose id equals the
        // selected tag's id turns primary, and the selected tag's id must not be null because
        // equals is called on it.
        if (select == null) {
            tvName.setTextColor(blackColor);
        } else if (select.getId().equals(item.getId())) {
            tvName.setTextColor(primaryColor);
        } else {
            tvName.setTextColor(blackColor);
        }
        // - step view name
        View vName = holder.getView(R.id.vName);
        // - step 二级列表
        RecyclerView rvContent = holder.getView(R.id.rvContent);
        List<Tag> twoList = item.getSubTags();
        // Only a null list hides the grid. An empty list still shows an empty grid and hides
        // vName.
        if (twoList == null) {
            rvContent.setVisibility(View.GONE);
            vName.setVisibility(View.VISIBLE);
        } else {
            rvContent.setVisibility(View.VISIBLE);
            vName.setVisibility(View.GONE);
            rvContent.setLayoutManager(new GridLayoutManager(mActivity, 2));
            // A fresh inner adapter is built at every bind. This works because the selection lives
            // in the activity, so a rebuilt grid draws the current highlight.
            CategorySubTagTwoAdapter twoAdapter = new CategorySubTagTwoAdapter(mActivity, this);
            rvContent.setAdapter(twoAdapter);
            AdapterUtil.dataNew(twoAdapter, twoList);
        }
        // - step 跳转到详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tag t = getItem(holder.getLayoutPosition());
                mActivity.setSelectTag(t);
                // A full refresh is needed because the previous highlight may sit in any row,
                // including inside another row's grid.
                notifyDataSetChanged();
                CollectionListActivity.goActivity(mActivity, t);
            }
        });
    }

    /**
     * Marks the selected sub tag by the background of vName rather than by text colour. It holds
     * the outer adapter so that a click can refresh both levels.
     */
    private static class CategorySubTagTwoAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
        private CategorySubTagActivity mActivity;
        private CategorySubTagAdapter mCategorySubTagAdapter;

        public CategorySubTagTwoAdapter(Activity activity, CategorySubTagAdapter categorySubTagAdapter) {
            super(R.layout.item_category_sub_tag_two);
            // The same cast rule as the outer adapter applies.
            this.mActivity = (CategorySubTagActivity) activity;
            this.mCategorySubTagAdapter = categorySubTagAdapter;
        }

        @Override
        protected void convert(BaseViewHolder holder, Tag item) {
            TextView tvName = holder.getView(R.id.tvName);
            tvName.setText(item.getName());
            // - step view name
            View vName = holder.getView(R.id.vName);
            Tag select = mActivity.getSelectTag();
            if (select == null) {
                vName.setBackgroundResource(R.color.font_white);
            } else if (select.getId().equals(item.getId())) {
                vName.setBackgroundResource(R.color.font_primary);
            } else {
                vName.setBackgroundResource(R.color.font_white);
            }
            // - step 跳转到详情
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tag t = getItem(holder.getLayoutPosition());
                    mActivity.setSelectTag(t);
                    // Refreshing the outer adapter rebinds every row, and each rebind gives this
                    // grid a new inner adapter, so the old highlight inside it is cleared as well.
                    mCategorySubTagAdapter.notifyDataSetChanged();
                    CollectionListActivity.goActivity(mActivity, t);
                }
            });
        }
    }
}
