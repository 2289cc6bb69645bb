/*
 * Chains setup of a RecyclerView with a BaseQuickAdapter and feeds it pages of data. Calls must
 * come in order: initRecycler before initLayoutManager or initAdapter, and an adapter before
 * viewEmpty, viewHeader or any listener, since those use the stored fields. Listeners are
 * remembered so changeAdapter can move them to a new adapter. The data methods replace or append a
 * page, then end or complete load-more based on the total count or an empty page.
 */
package com.dranodor.base.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView + BaseQuickAdapter 的链式封装：布局、适配器、空布局、头布局、加载更多、点击，以及分页数据。
 * 分页：data/dataNew/dataAdd 带总数时，列表条数达到总数即结束加载更多。
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class QuickManager {

    /**
     * 加载更多：currentCount 是当前已有的条数，即下一页的 offset
     */
    public interface MoreListener {
        void onMore(int currentCount);
    }

    // Used only to inflate the empty view.
    private final Context mContext;
    private RecyclerView mRecycler;
    private BaseQuickAdapter mAdapter;
    private MoreListener mMoreListener;
    private OnItemClickListener mClickListener;
    private OnItemChildClickListener mChildClickListener;

    public QuickManager(Context context) {
        mContext = context;
    }

    public QuickManager initRecycler(RecyclerView recyclerView) {
        mRecycler = recyclerView;
        return this;
    }

    public QuickManager initLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecycler.setLayoutManager(layoutManager);
        return this;
    }

    public QuickManager initAdapter(BaseQuickAdapter adapter) {
        mAdapter = adapter;
        mRecycler.setAdapter(adapter);
        return this;
    }

    public QuickManager setAdapter(BaseQuickAdapter adapter) {
        return initAdapter(adapter);
    }

    /**
     * 换一个适配器：加载更多和点击监听跟过去，空布局和头布局不跟（需要时再调 viewEmpty/viewHeader）
     */
    public void changeAdapter(BaseQuickAdapter adapter) {
        // initAdapter runs first so the listeners below attach to the new adapter.
        initAdapter(adapter);
        if (mMoreListener != null) {
            listenerMore(mMoreListener);
        }
        if (mClickListener != null) {
            adapter.setOnItemClickListener(mClickListener);
        }
        if (mChildClickListener != null) {
            adapter.setOnItemChildClickListener(mChildClickListener);
        }
    }

    public BaseQuickAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 空布局，列表没有数据时显示
     */
    public QuickManager viewEmpty(int layoutRes) {
        // Inflated with the RecyclerView as parent but not attached, so its layout params come
        // from the RecyclerView.
        mAdapter.setEmptyView(LayoutInflater.from(mContext).inflate(layoutRes, mRecycler, false));
        return this;
    }

    public QuickManager viewHeader(View header) {
        mAdapter.addHeaderView(header);
        return this;
    }

    public QuickManager listenerMore(final MoreListener listener) {
        mMoreListener = listener;
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Reads mAdapter when load-more fires, so after changeAdapter the count comes from
                // the current adapter. The count is the data size without headers: after two pages
                // of 20 it is 40, the next offset.
                listener.onMore(mAdapter.getData().size());
            }
        });
        return this;
    }

    public QuickManager listenerClick(OnItemClickListener listener) {
        mClickListener = listener;
        mAdapter.setOnItemClickListener(listener);
        return this;
    }

    public QuickManager listenerClick(OnItemChildClickListener listener) {
        mChildClickListener = listener;
        mAdapter.setOnItemChildClickListener(listener);
        return this;
    }

    /**
     * 一页数据：more 为 true 时追加，否则替换；条数达到 totalCount 时不再加载更多
     */
    public <T> void data(List<T> list, int totalCount, boolean more) {
        if (more) {
            dataAdd(list, totalCount);
        } else {
            dataNew(list, totalCount);
        }
    }

    /**
     * 没有总数时：返回空页即没有更多
     */
    public <T> void data(List<T> list, boolean more) {
        List<T> page = nonNull(list);
        if (more) {
            mAdapter.addData(page);
        } else {
            mAdapter.setNewData(page);
        }
        // Without a total, only an empty page ends loading; a short but non-empty page still
        // allows one more request, which then comes back empty.
        if (page.isEmpty()) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    public <T> void dataNew(List<T> list, int totalCount) {
        mAdapter.setNewData(nonNull(list));
        checkEnd(totalCount);
    }

    /**
     * 不分页的整份数据
     */
    public <T> void dataNew(List<T> list) {
        mAdapter.setNewData(nonNull(list));
        // An unpaged list ends load-more at once.
        mAdapter.loadMoreEnd();
    }

    public <T> void dataAdd(List<T> list, int totalCount) {
        mAdapter.addData(nonNull(list));
        checkEnd(totalCount);
    }

    private void checkEnd(int totalCount) {
        // Example: with totalCount 45 and pages of 20, 20 and 40 mark the load complete, while 45
        // ends it. A totalCount of 0 or less ends it on the first page.
        if (mAdapter.getData().size() >= totalCount) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        // A null page becomes an empty list, so empty and null pages are treated alike.
        return list == null ? new ArrayList<T>() : list;
    }
}
