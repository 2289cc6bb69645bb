/*
 * Shows a paged list of market entries for one tab of the hosting MarketActivity, which supplies
 * the current tag, search key and selected tab position. The view is set up in initView, and
 * scrolling to the end asks for the next page of 20 from offset. In this class the first page is
 * fetched only when a marketRefresh event arrives while this fragment's position matches the
 * activity's selected tab. The subscription made in initData is dropped in onDestroy.
 */
package com.dranodor.kljiyou.fragment.market;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dranodor.base.domain.Market;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.market.MarketActivity;
import com.dranodor.kljiyou.adapter.market.MarketAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

public class MarketFragment extends BaseFragment<MarketFragment> {
    @BindView(R.id.rvCollect)
    RecyclerView rvCollect;

    private QuickManager quickManager;
    /**
     * Start index of the page last asked for; it moves in steps of 20, the same page size sent
     * with each request.
     */
    private int offset = 0;
    private Observable<String> observable;

    /**
     * This fragment's tab index, compared with the activity's tag position to decide whether a
     * refresh event is meant for it.
     */
    private int mPosition;

    private MarketActivity marketActivity;

    public static MarketFragment newFragment(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        LogUtils.i("fragment创建"+position);
        return newInstance(MarketFragment.class, bundle);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a MarketActivity, and any other host throws
        // ClassCastException here; the reference later supplies the tag, search key and selected
        // tab.
        marketActivity = (MarketActivity) context;
    }
    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads back the position key written by newFragment, which the refresh check in initData
        // relies on.
        mPosition = mBundle.getInt("position");
        return R.layout.fragment_market;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        quickManager = new QuickManager(mActivity).initRecycler(rvCollect)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(new MarketAdapter(mActivity))
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                        // The adapter is fetched from quickManager at click time because this
                        // listener is built inside the same chain that creates quickManager.
                        MarketAdapter adapter = (MarketAdapter) quickManager.getAdapter();
                        adapter.goDetail(i);
                    }
                })
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        // currentCount is not used; paging follows the offset field instead.
                        getCollectionList(true);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        observable = RxUtils.get().register(RxEvent.ID.marketRefresh, new Action1<String>() {
            @Override
            public void call(String s) {
                // Every MarketFragment instance receives the same event, so only the one whose
                // position equals the selected tab reloads, starting again at offset 0.
                if (isCurrentFragment()) {
                    getCollectionList(false);
                }
                LogUtils.i("收到更新");
            }
        });
    }

    private boolean isCurrentFragment() {  //  true表示在当前fragment
        return isAdded() && marketActivity.getTagPosition() == mPosition;
    }

    private boolean isNextFragment() {   //  true表示在下一个fragment
        return isAdded() && marketActivity.getTagPosition()+1 == mPosition;
    }

    private boolean isPrevFragment() {   // true表示在上一个fragment
        return isAdded() && marketActivity.getTagPosition()-1 == mPosition;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the event no longer reaches this fragment
        // after it is destroyed.
        RxUtils.get().unregister(RxEvent.ID.marketRefresh, observable);
    }

    private void getCollectionList(final boolean more) {
        // Tag and search key are read at request time, so each page follows the filter in force
        // when it is requested.
        Tag tag = marketActivity.getTag();
        // The offset moves before the request, for example from 40 to 60 for the next page, or
        // back to 0 for a fresh load.
        if (more) {
            offset += 20;
        } else {
            offset = 0;
        }
        Call<TotalList<Market>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).marketList(marketActivity.getSearchKey(),
                tag.getId(), offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Market>>() {
            @Override
            public void onSuccess(TotalList<Market> result) {
                // rvCollect is checked because the response can arrive after the view is gone; the
                // page goes to quickManager with the server's total count and the more flag.
                if (result != null && rvCollect != null) {
                    int totalCount = result.getTotalCount();
                    quickManager.data(result.getObjects(), totalCount, more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // A failed next page steps the offset back, for example from 60 to 40, so the
                // following attempt asks for the same page again; a failed reload leaves it at 0.
                if (more) {
                    offset -= 20;
                }
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });

    }
}
