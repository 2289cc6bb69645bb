/*
 * Lists the follow-up posts under one item or parent post, 20 at a time, and lets a logged-in user
 * add one. initLayout reads the item type, item id and parent id from the intent, initView wires
 * the RecyclerView through QuickManager, and initData loads the first page. QuickManager's
 * more-listener loads further pages through the same getReviewList, and offset is shared by every
 * load. Writing a post needs a login, otherwise an alert offers the login screen, and a successful
 * post reloads the list from the first page.
 */
package com.dranodor.kljiyou.activity.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.DeviceUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.dranodor.kljiyou.adapter.post.PostRevAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FollowActivity extends BaseActivity<FollowActivity> {
    @BindView(R.id.rvReview)
    RecyclerView rvReview;

    private QuickManager quickManager;
    /**
     * Start index of the most recently requested page; it moves in steps of the page size, 20.
     */
    private int offset;

    /**
     * In review(), type 1 attaches the new post to itemId and any other type attaches it to
     * parentId; the type is also sent with both the list request and the post request.
     */
    private int itemType;
    private String itemId;
    private String parentId;

    public static void goActivity(Activity from, int itemType, String itemId, String parentId) {
        Intent intent = new Intent(from, FollowActivity.class);
        intent.putExtra("itemType", itemType);
        intent.putExtra("itemId", itemId);
        intent.putExtra("parentId", parentId);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        itemType = mIntent.getIntExtra("itemType", 0);
        itemId = mIntent.getStringExtra("itemId");
        parentId = mIntent.getStringExtra("parentId");
        return R.layout.activity_follow;
    }

    @Override
    protected void initView() {
        initTopBackMessage("全部跟帖");
        quickManager = new QuickManager(mActivity)
                .initRecycler(rvReview)
                .initLayoutManager(new LinearLayoutManager(mActivity))
                .initAdapter(new PostRevAdapter(mActivity))
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemChildClickListener() {
                    @Override
                    public void onSimpleItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // A child-view click on a row is forwarded to the adapter's point method
                        // with that row's position.
                        PostRevAdapter adapter = (PostRevAdapter) quickManager.getAdapter();
                        adapter.point(position);
                    }
                })
                .listenerMore(new QuickManager.MoreListener() {
                    @Override
                    public void onMore(int currentCount) {
                        getReviewList(true);
                    }
                });
    }

    @Override
    protected void initData() {
        getReviewList(false);
    }

    private void getReviewList(final boolean more) {
        // offset moves before the request: after pages at 0 and 20, the next load asks for 40, and
        // if that fails the failure callback puts offset back to 20, so the next scroll asks for
        // the same page again.
        if (more) offset += 20;
        else offset = 0;
        Call<TotalList<Post>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).postList(itemType, itemId, parentId, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Post>>() {
            @Override
            public void onSuccess(TotalList<Post> result) {
                // A null rvReview is taken to mean the views are no longer bound, so a late result
                // is dropped.
                if (result != null && rvReview != null) {
                    // more tells QuickManager whether this page continues the list or replaces it,
                    // and the total count is passed along with the page.
                    quickManager.data(result.getObjects(), result.getTotalCount(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                if (more) offset -= 20;
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick(R.id.tvWrite)
    public void onViewClicked() {
        // Login is checked when the button is tapped, not when the screen opens.
        if (User.isLogin()) {
            ViewUtils.showWriteComment(mActivity, new ViewUtils.CommentListener() {
                @Override
                public void comment(String content) {
                    review(content);
                }
            });
        } else {
            ViewUtils.showAlert(mActivity, "登录后才能进行评论", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.goActivity(mActivity);
                }
            });
        }
    }

    private void review(String review) {
        // Content that StringUtils.isEmpty rejects is dropped silently, with no request and no
        // message.
        if (!StringUtils.isEmpty(review)) {
            String id;
            // 判断是评论还是回复
            Post push = new Post();
            // Type 1 comments on the item itself and other types reply to the parent post; the
            // chosen id is both set on the Post and passed separately to postNew.
            switch (itemType) {
                case 1:
                    id = itemId;
                    push.setItemId(id);
                    break;
                default:
                    id = parentId;
                    push.setParentId(id);
                    break;
            }
            DeviceUtils deviceUtils = DeviceUtils.get();
            push.setContent(review);
            push.setIp(deviceUtils.getIpAddress());
            // The location is sent as latitude and longitude joined by a comma.
            push.setLatLon(deviceUtils.getLatitude() + "," + deviceUtils.getLongitude());
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).postNew(itemType, id, push);
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    ToastUtils.toast(R.string.review_success);
                    // Reloads from offset 0 so that the new post shows and paging starts over.
                    getReviewList(false);
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }
}
