/*
 * Searches posts by keyword and shows them in a paged list with an empty view. A search from the
 * keyboard starts a new request at offset 0. Scrolling to the end asks for the next page of 20
 * until the loaded count reaches the total the server last reported. The load-more listener and
 * the request callback share the offset and total fields.
 */
package com.dranodor.kljiyou.activity.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.InputUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.post.PostAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import retrofit2.Call;

/**
 * 功能模块：帖子搜索列表
 */
public class PostSearchActivity extends BaseActivity<PostSearchActivity> {

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.rvPost)
    RecyclerView rvPost;

    private PostAdapter postAdapter;
    /**
     * offset is the index of the first post to request; total is the count from the last
     * successful response and stays 0 until then.
     */
    private int offset, total;

    public static void goActivity(Context mActivity) {
        Intent intent = new Intent(mActivity, PostSearchActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_post_search;
    }

    @Override
    protected void initView() {
        initTopBackSearch();
        postAdapter = new PostAdapter(mActivity);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_adapter_empty, null);
        AdapterUtil.initEmptyMore(rvPost, new LinearLayoutManager(mActivity), postAdapter, emptyView, new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with 20 of 45 loaded, the next page is fetched at offset 20; once 45
                // are loaded, load more is ended. While total is still 0, any request for more
                // ends loading at once.
                int current = postAdapter.getData().size();
                if (current >= total) {
                    postAdapter.loadMoreEnd(true);
                } else {
                    getPostList(true);
                }
            }
        });
        //搜索
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputUtils.hideSoftInput(mActivity);
                // The keyboard is hidden for every editor action; a search starts for the search key
                // (no key event) or Enter (once, on key down).
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                        actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        InputUtils.hideSoftInput(etSearch);
                        getPostList(false);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    //--------------------------------------------------------------------
    //Http事件

    //按关键字搜索帖子列表
    private void getPostList(final boolean more) {
        // A next page starts after the posts already loaded; a new search starts from the first
        // post.
        if (more) {
            offset = postAdapter.getData().size();
        } else {
            offset = 0;
        }
        String keyword = etSearch.getText().toString().trim();
        // Requests up to 20 posts matching the trimmed keyword; the second argument is left null.
        Call<TotalList<Post>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).postList(keyword, null, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Post>>() {
            @Override
            public void onSuccess(TotalList<Post> result) {
                // Nothing is updated when no result came back or the list view is no longer bound;
                // more is passed on with the page, matching how the offset was chosen.
                if (result != null && rvPost != null) {
                    total = result.getTotalCount();
                    AdapterUtil.data(postAdapter, result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Errors go to the shared handler, and offset and total keep their previous
                // values.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
