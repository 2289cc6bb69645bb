/*
 * Shows a list of Express entries, setting only each entry's name in the item_express layout.
 */
package com.dranodor.kljiyou.adapter.order;

import android.app.Activity;

import com.dranodor.base.domain.Express;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ExpressAdapter extends BaseQuickAdapter<Express, BaseViewHolder> {
    private Activity mActivity;


    public ExpressAdapter(Activity activity) {
        // The adapter starts with an empty list and gets its entries later through
        // BaseQuickAdapter.
        super(R.layout.item_express, new ArrayList<>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, Express express) {
        helper.setText(R.id.tvExpress,express.getName());
    }
}
