/*
 * Shows tags as a pick list. Tapping one puts that Tag into the activity's own launch Intent under
 * "qualityTag", sets RESULT_OK and finishes the activity, so the caller receives the choice.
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

public class QualityAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
    private Activity mActivity;

    public QualityAdapter(Activity activity) {
        super(R.layout.item_quality, new ArrayList<Tag>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Tag tag) {
        holder.setText(R.id.tvName, tag.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int po = holder.getLayoutPosition();
                // The tag is read by its layout position at click time, so a recycled row returns
                // the tag it now shows.
                Tag t = getData().get(po);
                // The activity's own launch Intent is reused, so any extras it was started with go
                // back to the caller along with the result.
                Intent intent = mActivity.getIntent();
                intent.putExtra("qualityTag", t);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });
    }
}
