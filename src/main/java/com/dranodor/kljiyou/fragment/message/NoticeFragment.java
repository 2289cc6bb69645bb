/*
 * Shows the user's notices as a paged list of 20 per request. It loads the first page when data is
 * initialised, reloads from the start on updateMessage, and requests the next page when the list
 * scrolls to its end. The offset field tracks which page was asked for last.
 */
package com.dranodor.kljiyou.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dranodor.base.domain.Notice;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.NoticeAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class NoticeFragment extends BaseFragment<NoticeFragment> {
    @BindView(R.id.rvNotice)
    RecyclerView rvNotice;

    private QuickManager quickManager;
    /**
     * Starts at 0 and moves in steps of 20, the page size sent with each request.
     */
    private int offset;

    public static NoticeFragment newFragment() {
        Bundle bundle = new Bundle();
        return newInstance(NoticeFragment.class, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_notice;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        quickManager = new QuickManager(mActivity).initRecycler(rvNotice)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(new NoticeAdapter(mActivity))
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getMessageList(true);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Unlike the market list, the first page is fetched as soon as data is initialised.
        getMessageList(false);
    }

    /**
     * Callers use this to reload the list from offset 0.
     */
    public void updateMessage(){
        getMessageList(false);
    }

    private void getMessageList(final boolean more) {
        if (more) {
            offset+=20;
        } else {
            offset = 0;
        }
        // Records the offset this request used, so the failure callback can tell whether a later
        // call has moved it.
        final int requestOffset = offset;
        Call<TotalList<Notice>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).messageList(offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Notice>>() {
            @Override
            public void onSuccess(TotalList<Notice> result) {
                if (result != null && rvNotice != null) {
                    // Only the page and the more flag are passed; no total count is given here.
                    quickManager.data(result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Rolls back only if offset still equals this request's value. For example, if
                // requests at 20 and 40 are both pending and the 20 request fails, offset stays at
                // 40.
                if (more && offset == requestOffset) {
                    offset -= 20;
                }
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });

    }
}
