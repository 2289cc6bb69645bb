/*
 * Thin helpers over BaseQuickAdapter that replace or append its data and attach an item click
 * listener to whatever adapter the RecyclerView holds.
 */
package com.dranodor.base.utils;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

/**
 * BaseQuickAdapter 的小工具
 */
public class AdapterUtils {

    /**
     * 替换全部数据（null 视为空列表）
     */
    public static <T> void newData(BaseQuickAdapter<T, ?> adapter, List<T> data) {
        adapter.setNewData(data);
    }

    /**
     * 追加数据
     */
    public static <T> void addData(BaseQuickAdapter<T, ?> adapter, List<T> data) {
        // Keeps the current items and appends the given ones after them.
        adapter.addData(data);
    }

    /**
     * 条目点击：设置到 RecyclerView 当前的适配器上，所以要先 setAdapter
     */
    public static void setClickListener(RecyclerView recyclerView, OnItemClickListener listener) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Any other adapter type, or no adapter at all (a null from getAdapter fails instanceof),
        // ends in an IllegalStateException.
        if (!(adapter instanceof BaseQuickAdapter)) {
            throw new IllegalStateException("set a BaseQuickAdapter on the RecyclerView first");
        }
        ((BaseQuickAdapter) adapter).setOnItemClickListener(listener);
    }
}
