/*
 * Lists collection items with name, number, publish time and face value, and opens a detail screen
 * on tap. The detail screen receives the ids of every loaded item in list order plus the tapped
 * position, so it can tell which item was chosen among them.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;

import com.dranodor.base.domain.Collection;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CollectionDetailActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CollectionAdapter extends BaseQuickAdapter<Collection, BaseViewHolder> {

    private Activity mActivity;

    public CollectionAdapter(Activity activity) {
        super(R.layout.item_collection);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Collection item) {

        // 设置名字
        String name = item.getName();

        // 设置编号
        String colNum = item.getColNum();

        // 时间
        String time = item.getPublishedAt();

        // 设置面值
        BigDecimal faceValue = item.getFaceValue();

        holder.setText(R.id.tvName, name);
        holder.setText(R.id.tvNum, colNum);
        holder.setText(R.id.tvTime, time);

        // 面值大于零时才显示
        if (faceValue != null && faceValue.compareTo(BigDecimal.ZERO) == 1) {
            holder.setText(R.id.tvPrice, String.format(Locale.getDefault(), "%.0f元", faceValue));
        } else {
            holder.setText(R.id.tvPrice, "");
        }

        // 为当前的item添加点击事件，点击进入藏品详情
        holder.itemView.setOnClickListener(v -> goDetail(holder.getLayoutPosition()));
    }

    // 进入藏品详情
    private void goDetail(int position) {
        // 获取默认数据
        List<Collection> collections = getData();
        // Ids are copied in data order, so the position passed along indexes this list directly.
        ArrayList<String> list = new ArrayList<>();
        for (Collection collection : collections) {
            list.add(collection.getId());
        }
        CollectionDetailActivity.goActivity(mActivity, list, position);
    }
}
