/*
 * Shows tags as a single-choice list of checkboxes. The index of the chosen row is kept in
 * selectPosition, which is null until onSelect is first called, so no box starts out checked.
 */
package com.dranodor.kljiyou.adapter.tag;

import android.app.Activity;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ReportAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
    private Activity mActivity;
    private Integer selectPosition;

    public ReportAdapter(Activity activity) {
        super(R.layout.item_report, new ArrayList<Tag>());
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Tag tag) {
        int layoutPosition = holder.getLayoutPosition();
        // The row is checked only when its layout position equals the stored index. A null index
        // leaves every box unchecked.
        if (selectPosition != null && selectPosition == layoutPosition) {
            holder.setChecked(R.id.cbItem, true);
        } else {
            holder.setChecked(R.id.cbItem, false);
        }
        holder.setText(R.id.cbItem, tag.getName());
    }

    /**
     * Stores the index and rebinds every row so that the previous check is cleared, then returns
     * the id of the tag at that index.
     */
    public String onSelect(int position) {
        selectPosition = position;
        notifyDataSetChanged();
        return getItem(selectPosition).getId();
    }
}
