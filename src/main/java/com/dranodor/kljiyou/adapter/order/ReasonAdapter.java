/*
 * Shows a list of Reason items in item_reason rows, setting each row's tvReason text to the
 * reason's value; the list starts empty and is filled later through the base adapter.
 */
package com.dranodor.kljiyou.adapter.order;

import android.app.Activity;

import com.dranodor.base.domain.Reason;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ReasonAdapter extends BaseQuickAdapter<Reason, BaseViewHolder> {

    private Activity mActivity;

    public ReasonAdapter(Activity activity) {
        super(R.layout.item_reason, new ArrayList<Reason>());
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Reason reason) {
        baseViewHolder.setText(R.id.tvReason, reason.getValue());
    }
}
