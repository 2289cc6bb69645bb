/*
 * Lists first- and second-level categories in separate layouts, each row with a check icon, and
 * tracks the checked ones in a map keyed by category id. The map starts from the list passed in.
 * Each row click toggles that id in or out of the map and rebinds the whole list. getSelectMap
 * gives the caller the same map to read the final choice.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dranodor.base.domain.Classify;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.shop.SelectShopClassifyActivity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectClassifyAdapter extends BaseMultiItemQuickAdapter<Classify, BaseViewHolder> {

    private SelectShopClassifyActivity mActivity;
    /**
     * Keyed by category id. If the initial list has duplicate ids, the later entry replaces the
     * earlier one.
     */
    private Map<String, Classify> selectMap;

    public SelectClassifyAdapter(Activity activity, List<Classify> selectList) {
        super(new ArrayList<>());
        selectMap = new HashMap<>();
        mActivity = (SelectShopClassifyActivity) activity;
        if (selectList != null) {
            for (Classify classify : selectList) {
                selectMap.put(classify.getId(), classify);
            }
        }
        // View types 1 and 2 select the first- and second-level layouts. Both layouts must contain
        // tvName, tvCount and ivSelect, because convert looks these up for either type.
        addItemType(1, R.layout.item_select_classify_one);
        addItemType(2, R.layout.item_select_classify_two);
    }

    @Override
    protected void convert(BaseViewHolder holder, Classify item) {
        // A view type other than 1 or 2 skips the text binding but still gets its check icon and
        // click handler.
        switch (holder.getItemViewType()) {
            case 1:
                convertOne(holder, item);
                break;
            case 2:
                convertTwo(holder, item);
                break;
        }
        ImageView ivSelect = holder.getView(R.id.ivSelect);
        if (selectMap.containsKey(item.getId())) {
            ivSelect.setImageResource(R.mipmap.square_check_active);
        } else {
            ivSelect.setImageResource(R.mipmap.square_check);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Classify c = getItem(holder.getLayoutPosition());
                // Toggling by id means the first click checks a row and the second click unchecks
                // it.
                if (selectMap.containsKey(c.getId())) {
                    selectMap.remove(c.getId());
                } else {
                    selectMap.put(c.getId(), c);
                }
                notifyDataSetChanged();
            }
        });
    }

    private void convertOne(BaseViewHolder holder, Classify item) {
        holder.setText(R.id.tvName, item.getName());
        List<Classify> twoList = item.getSubTags();
        int count;
        // For example, a first-level category with null subtags shows a count of 0.
        if (twoList != null) {
            count = twoList.size();
        } else {
            count = 0;
        }
        holder.setText(R.id.tvCount, String.format(Locale.getDefault(), "一级分类，共%d个子分类", count));
    }

    private void convertTwo(BaseViewHolder holder, Classify item) {
        holder.setText(R.id.tvName, item.getName());
        holder.setText(R.id.tvCount, "二级分类");
    }

    /**
     * Returns the field itself, so later clicks keep changing the map the caller holds.
     */
    public Map<String, Classify> getSelectMap() {
        return selectMap;
    }
}
