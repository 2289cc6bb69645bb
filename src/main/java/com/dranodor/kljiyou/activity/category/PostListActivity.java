/*
 * Lists posts in tabs: a fixed first tab plus one tab per category Tag, each tab showing a paged
 * list. initData waits for MyUtils.getTagList before building the tabs, because tab positions
 * index into Tag.getCategoryList. Selecting a tab resets to the first page and raises requestId,
 * and any response carrying an older id is dropped, so a slow reply for a previous tab cannot
 * overwrite the current one. QuickManager wires up the RecyclerView, the empty view and the
 * load-more callback.
 */
package com.dranodor.kljiyou.activity.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.post.PostAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

import retrofit2.Call;

public class PostListActivity extends BaseActivity<PostListActivity> {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.rvPost)
    RecyclerView rvPost;

    private PostAdapter postAdapter;
    private QuickManager quickManager;
    /**
     * 0 is the fixed first tab; a value n of 1 or more maps to index n - 1 of the category list.
     */
    private int tabPosition;
    private int offset;
    /**
     * Raised on each fresh load; each request captures it, and its result is used only if no fresh
     * load has started since.
     */
    private int requestId;

    public static void goActivity(Context from) {
        Intent intent = new Intent(from, PostListActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_post_list;
    }

    @Override
    protected void initView() {
        initTopBackSearch();
        postAdapter = new PostAdapter(mActivity);
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvPost)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(postAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getPostList(true);
                    }
                });
    }

    @Override
    protected void initData() {
        MyUtils.getTagList(mActivity, new MyUtils.TagBack() {
            @Override
            public void onSuccess() {
                // A null rvPost means the views were unbound before the tags arrived, so no tabs
                // are added.
                if (rvPost != null) {
                    setData();
                }
            }
        });
    }

    private void setData() {
        List<Tag> list = Tag.getCategoryList();
        // A null list leaves the tab bar empty, and no posts are ever requested because the
        // listener is never attached.
        if (list != null) {
            // The listener is attached before any tab is added because TabLayout selects the first
            // tab added, and that selection triggers the first getPostList.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabPosition = tab.getPosition();
                    getPostList(false);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            tabLayout.addTab(tabLayout.newTab().setText("推荐"));
            for (Tag tag : list) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tag.getName());
                tabLayout.addTab(tab);
            }
        }
    }


    private void getPostList(boolean more) {
        if (more) {
            // The next page starts after the posts already held; for example, 20 loaded gives
            // offset 20. requestId is not raised here, so a page request shares the id of the
            // fresh load it extends.
            offset = postAdapter.getData().size();
        } else {
            offset = 0;
            requestId++;
        }
        // Copied to a final local so the callback can compare it with the latest requestId.
        final int id = requestId;
        // the first tab is the recommended list, the others map to the category tags
        String tagId;
        if (tabPosition == 0) {
            tagId = "0";
        } else {
            // For example, tabPosition 3 reads category index 2. The list is read again here, so
            // it must still match the tabs built in setData.
            Tag tag = Tag.getCategoryList().get(tabPosition - 1);
            tagId = tag.getId();
        }
        Call<TotalList<Post>> call = HttpUtils
                .call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .postList(null, tagId, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Post>>() {
            @Override
            public void onSuccess(TotalList<Post> result) {
                // For example, switching from one tab to another raises requestId from 1 to 2, so
                // a late reply that captured 1 is ignored.
                if (result != null && rvPost != null && id == requestId) {
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Failures are reported even for outdated requests, because the id is not checked
                // here.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    public int getTabPosition() {
        return tabPosition;
    }

    @OnClick(R.id.tvSearch)
    public void onViewClicked() {
        PostSearchActivity.goActivity(mActivity);
    }
}
