// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): an item click listener with
// onSimpleItemClick. The library attaches it to the RecyclerView as a touch listener; here it is
// set on the adapter (BaseQuickAdapter.setOnItemClickListener), which passes the data position.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {

    void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
