/*
 * Multi-type adapter for favorites that holds products and shops in one list. Each entry's item
 * type picks which layout its row is inflated from.
 */
package com.dranodor.kljiyou.adapter.mine;

import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

/**
 * @Description: 我的收藏
 */
public class FavoriteAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder>{

    /**
     * Item type values that entries report. In the constructor, 0 maps to the product layout and 1
     * maps to the shop layout.
     */
    public static final int ITEM_PRODUCT=0;
    public static final int ITEM_SHOP=1;

    public FavoriteAdapter() {
        super(new ArrayList<MultiItemEntity>());
        addItemType(ITEM_PRODUCT,R.layout.item_product);
        addItemType(ITEM_SHOP,R.layout.item_shop);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {

    }
}
