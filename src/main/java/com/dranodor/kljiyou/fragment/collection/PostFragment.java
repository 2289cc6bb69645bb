/*
 * Shows the posts of one collection as a paged list inside CollectionDetailActivity, with a write
 * button that opens PostNewActivity for that collection. The collection id comes from the host
 * activity's list at its current index. getData fetches pages of 20 posts for that id and hands
 * each page to a QuickManager, which drives the RecyclerView, its empty view and its load-more
 * callback. Each onStart reloads from the first page.
 */
package com.dranodor.kljiyou.fragment.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CollectionDetailActivity;
import com.dranodor.kljiyou.activity.category.PostNewActivity;
import com.dranodor.kljiyou.adapter.post.PostAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class PostFragment extends BaseFragment<PostFragment> {

    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.rvForum)
    RecyclerView rvForum;
    @BindView(R.id.fragment_collection_forum)
    LinearLayout fragmentCollectionForum;

    /**
     * Id of the shown collection, read from the host activity in initData and sent with every list
     * request and with the new-post screen.
     */
    private String collectionId;
    private CollectionDetailActivity collectionDetailActivity;
    private PostAdapter postAdapter;
    private QuickManager quickManager;
    /**
     * Start index of the most recent request: zero for a fresh load, otherwise the number of posts
     * already held by the adapter.
     */
    private int offset;

    public static PostFragment newFragment() {
        return BaseFragment.newInstance(PostFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to CollectionDetailActivity as its host; with any other host
        // activity it throws ClassCastException.
        collectionDetailActivity = (CollectionDetailActivity) mActivity;
        return R.layout.fragment_collection_post;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        initTopBack(getString(R.string.forum));
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.nav_btn_write);
        postAdapter = new PostAdapter(mFragment, collectionId);
        // QuickManager binds the RecyclerView, a vertical layout, the adapter and an empty view
        // together; when the list reaches its end, onMore requests the next page.
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvForum)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(postAdapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getData(true);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Takes the id at the host's current index, so the host's list must contain that index or
        // get throws.
        collectionId = collectionDetailActivity.getCollectionList().get(collectionDetailActivity.getIndex());
    }

    @OnClick(R.id.ivRight)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRight:
                PostNewActivity.goActivity(mFragment, collectionId, 0);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the list is rebuilt from
        // offset zero rather than extended.
        getData(false);
    }

    private void getData(final boolean more) {
        if (!more) {
            offset = 0;
        } else {
            // Example: with 40 posts loaded, offset becomes 40 and the request of 20 asks for
            // posts 40 to 59.
            offset = postAdapter.getData().size();
        }
        Call<TotalList<Post>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).postList(0, collectionId, "", offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Post>>() {
            @Override
            public void onSuccess(TotalList<Post> result) {
                // A null result or an unbound list view leaves the current list untouched.
                if (result != null && rvForum != null) {
                    // The more flag tells QuickManager whether this page continues the loaded
                    // posts or starts the list over; the server's total count is passed along for
                    // its paging.
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Errors are handed to the shared handler together with the HTTP code.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
