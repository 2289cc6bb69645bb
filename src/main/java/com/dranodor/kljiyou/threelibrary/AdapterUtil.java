package com.dranodor.kljiyou.threelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

/**
 * RecyclerView + BaseQuickAdapter set-up and paging.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdapterUtil {

    public static void initNormal(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
                                  BaseQuickAdapter adapter) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The listener is asked for the next page when the last row shows.
     */
    public static void initNormalMore(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
                                      BaseQuickAdapter adapter, BaseQuickAdapter.RequestLoadMoreListener listener) {
        initNormal(recyclerView, layoutManager, adapter);
        adapter.setOnLoadMoreListener(listener);
    }

    /**
     * As initNormalMore; emptyView is shown while the list is empty.
     */
    public static void initEmptyMore(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
                                     BaseQuickAdapter adapter, View emptyView,
                                     BaseQuickAdapter.RequestLoadMoreListener listener) {
        initNormalMore(recyclerView, layoutManager, adapter, listener);
        adapter.setEmptyView(emptyView);
    }

    public static void initNormalClick(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
                                       BaseQuickAdapter adapter, OnItemClickListener listener) {
        initNormal(recyclerView, layoutManager, adapter);
        adapter.setOnItemClickListener(listener);
    }

    /**
     * Replaces all rows.
     */
    public static void dataNew(BaseQuickAdapter adapter, List list) {
        adapter.setNewData(list);
    }

    /**
     * A page from the server: more = append to the rows, otherwise replace them. An empty page
     * ends paging; otherwise the next page may be requested.
     */
    public static void data(BaseQuickAdapter adapter, List list, boolean more) {
        if (more) {
            if (list != null) adapter.addData(list);
        } else {
            adapter.setNewData(list);
        }
        if (list == null || list.isEmpty()) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    public static void headView(BaseQuickAdapter adapter, View header) {
        adapter.addHeaderView(header);
    }
}
