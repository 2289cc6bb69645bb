/*
 * Shows a shop's first-level categories. A category is shown either as a single name or with its
 * second-level categories in a two-column nested grid. Whichever category the hosting
 * GoodsClassifyActivity marks as selected is highlighted. The selection lives in the activity:
 * both levels read it during binding and write it on click. After a click the outer adapter is
 * refreshed and ShopProductSearchActivity opens for the clicked category with the activity's shop.
 * The activity passed in must be a GoodsClassifyActivity, because both constructors cast to it.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Classify;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.product.ShopProductSearchActivity;
import com.dranodor.kljiyou.activity.shop.GoodsClassifyActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class GoodsClassifyAdapter extends BaseQuickAdapter<Classify, BaseViewHolder> {

    private GoodsClassifyActivity mActivity;
    /**
     * Resolved once in the constructor. The selected first-level name uses primaryColor and every
     * other name uses blackColor.
     */
    private int primaryColor;
    private int blackColor;

    public GoodsClassifyAdapter(Activity activity) {
        super(R.layout.item_goods_classify);
        this.mActivity = (GoodsClassifyActivity) activity;
        primaryColor = ContextCompat.getColor(activity, R.color.font_primary);
        blackColor = ContextCompat.getColor(activity, R.color.font_black);
    }

    @Override
    protected void convert(BaseViewHolder holder, Classify item) {
        TextView tvName = holder.getView(R.id.tvName);
        tvName.setText(item.getName());
        Classify select = mActivity.getSelectClassify();
        if (select == null) {
            tvName.setTextColor(blackColor);
        } else {
            // Selection is matched by id, not object identity, so a different Classify instance
            // with an equal id is still highlighted.
            if (select.getId().equals(item.getId())) {
                tvName.setTextColor(primaryColor);
            } else {
                tvName.setTextColor(blackColor);
            }
        }
        View vName = holder.getView(R.id.vName);
        RecyclerView rvContent = holder.getView(R.id.rvContent);
        List<Classify> twoList = item.getSubTags();
        // Only a null subtag list counts as childless here. An empty list still shows the grid and
        // hides vName.
        if (twoList == null) {
            rvContent.setVisibility(View.GONE);
            vName.setVisibility(View.VISIBLE);
        } else {
            rvContent.setVisibility(View.VISIBLE);
            vName.setVisibility(View.GONE);
            rvContent.setLayoutManager(new GridLayoutManager(mActivity, 2));
            // A new child adapter is created on each bind, so refreshing this outer adapter also
            // rebuilds every nested grid and redraws its highlight.
            GoodsClassifyTwoAdapter twoAdapter = new GoodsClassifyTwoAdapter(mActivity, this);
            rvContent.setAdapter(twoAdapter);
            AdapterUtil.dataNew(twoAdapter, twoList);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Classify c = getItem(holder.getLayoutPosition());
                mActivity.setSelectClassify(c);
                // The whole list is refreshed because the previous selection may sit in any row or
                // in any nested grid.
                notifyDataSetChanged();
                ShopProductSearchActivity.goActivity(mActivity, mActivity.getmShop(), c);
            }
        });
    }

    /**
     * Grid adapter for one category's second-level items. It marks the selected item by the vName
     * background colour and keeps the outer adapter so that a click can refresh both levels.
     */
    private static class GoodsClassifyTwoAdapter extends BaseQuickAdapter<Classify, BaseViewHolder> {

        private GoodsClassifyActivity mActivity;
        private GoodsClassifyAdapter mClassifyAdapter;

        public GoodsClassifyTwoAdapter(Activity activity, GoodsClassifyAdapter adapter) {
            super(R.layout.item_goods_classify_two);
            mActivity = (GoodsClassifyActivity) activity;
            mClassifyAdapter = adapter;
        }

        @Override
        protected void convert(BaseViewHolder holder, Classify item) {
            TextView tvName = holder.getView(R.id.tvName);
            tvName.setText(item.getName());
            View vName = holder.getView(R.id.vName);
            Classify select = mActivity.getSelectClassify();
            if (select == null) {
                vName.setBackgroundResource(R.color.font_white);
            } else {
                if (select.getId().equals(item.getId())) {
                    vName.setBackgroundResource(R.color.font_primary);
                } else {
                    vName.setBackgroundResource(R.color.font_white);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Classify c = getItem(holder.getLayoutPosition());
                    mActivity.setSelectClassify(c);
                    // Notifying the outer adapter instead of this one rebinds every row and
                    // replaces all child adapters, so a highlight in another row's grid is cleared
                    // too.
                    mClassifyAdapter.notifyDataSetChanged();
                    ShopProductSearchActivity.goActivity(mActivity, mActivity.getmShop(), c);
                }
            });
        }
    }
}
