// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): a listener for clicks on the
// child views registered with BaseViewHolder.addOnClickListener. It is set on the adapter
// (BaseQuickAdapter.setOnItemChildClickListener), which passes the data position.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter, view, position);
    }
}
