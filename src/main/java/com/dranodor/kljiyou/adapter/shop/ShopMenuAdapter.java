/*
 * Binds a list of menu entries, showing each entry's icon and name in an item_shop_menu row, with
 * no click handling of its own.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.widget.ImageView;

import com.dranodor.base.domain.Menu;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ShopMenuAdapter extends BaseQuickAdapter<Menu, BaseViewHolder> {

    private Activity mActivity;

    public ShopMenuAdapter(Activity activity) {
        super(R.layout.item_shop_menu, new ArrayList<>());
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Menu menu) {
        ImageView ivIcon = baseViewHolder.getView(R.id.ivIcon);
        // getIcon goes straight to setImageResource, so it must be a drawable resource id.
        ivIcon.setImageResource(menu.getIcon());
        baseViewHolder.setText(R.id.tvName, menu.getName());
    }
}
