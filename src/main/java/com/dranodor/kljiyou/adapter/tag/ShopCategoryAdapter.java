/*
 * Shows shop category tags as a pick list. Tapping one puts that Tag into the activity's launch
 * Intent under "categoryTag", sets RESULT_OK and finishes the activity.
 */
package com.dranodor.kljiyou.adapter.tag;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ShopCategoryAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
    private Activity mActivity;

    public ShopCategoryAdapter(Activity activity) {
        super(R.layout.item_shop_category, new ArrayList<Tag>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Tag tag) {
        holder.setText(R.id.tvName, tag.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int po = holder.getLayoutPosition();
                // The tag is looked up by its layout position when clicked rather than captured at
                // bind time.
                Tag t = getData().get(po);
                // The launch Intent is reused as the result, so its existing extras are returned
                // along with the tag.
                Intent intent = mActivity.getIntent();
                intent.putExtra("categoryTag", t);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });
    }
}
