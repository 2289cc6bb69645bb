/*
 * Binds each category row of a shop's category list and sends the row's controls to the owner
 * through ItemChildClickListener. convert styles a row by item type: type 1 gets the narrow
 * padding, the gray divider, the add icon and a label with its subcategory count, while every
 * other type is indented further and gets the second-level label. Tapping the row opens
 * ShopClassifyProductActivity for that category. The add, edit, delete and move controls call back
 * to the owner, so the caller makes every change to the list.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.shop.ShopClassifyProductActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Locale;

public class ClassifyAdapter extends BaseQuickAdapter<Classify, BaseViewHolder> {

    /**
     * Callbacks for the row controls. All of them take the layout position at click time except
     * move, which receives the holder itself.
     */
    public interface ItemChildClickListener {
        void oneAdd(int position);
        void change(int position);
        void edit(int position);
        void delete(int position);
        void move(RecyclerView.ViewHolder viewHolder);
    }

    private Activity mActivity;
    private Shop mShop;
    private ItemChildClickListener mListener;
    /**
     * Converted from 20dp and 10dp once in the constructor, so each bind reuses the pixel values.
     */
    private int paddingLeft, padding;

    public ClassifyAdapter(Activity mActivity, Shop mShop, ItemChildClickListener mListener) {
        super(R.layout.item_classify);
        this.mActivity = mActivity;
        this.mShop = mShop;
        this.mListener = mListener;
        paddingLeft = ConvertUtils.dp2px(20);
        padding = ConvertUtils.dp2px(10);
    }

    @Override
    protected void convert(final BaseViewHolder holder, Classify item) {
        LinearLayout llItem = holder.getView(R.id.llItem);
        ImageView ivAdd = holder.getView(R.id.ivAdd);
        String countStr = "";
        if (item.getItemType() == 1) {
            llItem.setPadding(padding, padding, 0, padding);
            llItem.setBackgroundResource(R.drawable.line_bottom_gray);
            ivAdd.setImageResource(R.mipmap.btn_jia_normal);
            List<Classify> twoList = item.getSubTags();
            int count;
            // A null subtag list counts as zero, so a first-level category with no children shows
            // a count of 0.
            if (twoList != null) {
                count = twoList.size();
            } else {
                count = 0;
            }
            countStr = String.format(Locale.getDefault(), "一级分类，共%d个子分类", count);
        } else {
            llItem.setPadding(paddingLeft, padding, 0, padding);
            llItem.setBackgroundResource(R.drawable.line_bottom);
            ivAdd.setImageResource(R.mipmap.btn_out_normal);
            countStr = "二级分类";
        }
        holder.setText(R.id.tvName, item.getName());
        holder.setText(R.id.tvCount, countStr);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by getLayoutPosition when clicked rather than captured in
                // convert, so a row that has since moved or been recycled still resolves to the
                // category it now shows.
                Classify c = getItem(holder.getLayoutPosition());
                ShopClassifyProductActivity.goActivity(mActivity, mShop, c);
            }
        });
        holder.getView(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Classify c = getItem(holder.getLayoutPosition());
                // The add icon's action depends on the row's level: a first-level row calls oneAdd
                // and any other row calls change.
                if (c.getItemType() == 1) {
                    mListener.oneAdd(holder.getLayoutPosition());
                } else {
                    mListener.change(holder.getLayoutPosition());
                }
            }
        });
        holder.getView(R.id.ivEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.edit(holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.delete(holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.ivMove).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the same gesture does not also fire a
                // plain click.
                mListener.move(holder);
                return true;
            }
        });
    }

}
