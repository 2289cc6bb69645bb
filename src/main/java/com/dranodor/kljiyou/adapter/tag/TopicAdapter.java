/*
 * Shows tags as a multi-select list that allows at most six choices. The choices are kept in
 * selectMap, keyed by tag id, and each row's ivSelect visibility follows whether its id is in the
 * map.
 */
package com.dranodor.kljiyou.adapter.tag;

import android.app.Activity;
import android.view.View;

import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
    private Activity mActivity;
    private Map<String, Tag> selectMap;

    public TopicAdapter(Activity activity) {
        super(R.layout.item_topic, new ArrayList<Tag>());
        this.mActivity = activity;
        selectMap = new HashMap<>();
    }

    @Override
    protected void convert(BaseViewHolder holder, Tag tag) {
        holder.setText(R.id.tvName, tag.getName());
        // Only the containsKey result is passed to setGone, so selected and unselected rows get
        // opposite visibility for ivSelect.
        if (selectMap.containsKey(tag.getId())) {
            holder.setGone(R.id.ivSelect, true);
        } else {
            holder.setGone(R.id.ivSelect, false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int po = holder.getLayoutPosition();
                Tag t = getData().get(po);
                // A selected tag is always removed; an unselected one is added only while fewer
                // than six are held. For example, with six selected, tapping one of them drops the
                // count to five, while tapping another tag shows a toast and the map stays at six.
                if (selectMap.containsKey(t.getId())) {
                    selectMap.remove(t.getId());
                } else if (selectMap.size() < 6) {
                    selectMap.put(t.getId(), t);
                } else {
                    ToastUtils.toast("最多只能选择6个！");
                }
                // Every row is rebound, even when the map did not change.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the live map, so any change a caller makes also changes which rows show as selected.
     */
    public Map<String, Tag> getSelectMap() {
        return selectMap;
    }
}
