// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): an item of a
// BaseMultiItemQuickAdapter, whose type selects the layout.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
