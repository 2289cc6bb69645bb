/*
 * Shows one Post: its body in a web view, a count of its replies, and actions for sharing, opening
 * the reply list and writing a reply. The Post comes from the "post" extra. Once the page finishes
 * loading, getCollectReviewList requests a single item keyed by this post's id and uses only the
 * total reported in the response. Writing a reply needs a logged-in user and sends the text with
 * the device's IP address and coordinates. On success, the count is refreshed the same way.
 */
package com.dranodor.kljiyou.activity.category;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.DeviceUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.FollowActivity;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PostDetailActivity extends BaseActivity<PostDetailActivity> {
    @BindView(R.id.mwv)
    MyWebView mwv;
    @BindView(R.id.tvCount)
    TextView tvCount;

    /**
     * Read from the "post" extra in initLayout; initView, initData and every action dereference
     * it.
     */
    private Post mPost;

    public static void goActivity(Activity from, Post post) {
        Intent intent = new Intent(from, PostDetailActivity.class);
        intent.putExtra("post", post);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mPost = (Post) mIntent.getSerializableExtra("post");
        return R.layout.activity_post;
    }

    @Override
    protected void initView() {
        initTopBackMessage(mPost.getTitle());
    }

    @Override
    protected void initData() {
        mwv.load("https://www.stamps.example/web/post/detail/" + mPost.getId());
        // The count request waits for the page to finish, so it may run more than once if the web
        // view finishes several loads.
        mwv.setPageFinishedListener(new MyWebView.PageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {

                getCollectReviewList();
            }
        });

    }

    private void getCollectReviewList() {
        Call<TotalList<Post>> call = HttpUtils
                .call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .postList(0, "-1", mPost.getId(), 0, 1);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Post>>() {
            @Override
            public void onSuccess(TotalList<Post> result) {
                // tvCount is null once the views are unbound, so a response that arrives late is
                // ignored.
                if (result != null && tvCount != null) {
                    int totalCount = result.getTotalCount();
                    // A total of zero leaves tvCount with whatever text it already had.
                    if (totalCount > 0) {
                        String count = String.valueOf(totalCount);
                        tvCount.setText(count);
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick({R.id.ivShare, R.id.tvCount, R.id.tvReview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivShare:
                shareCollect();
                break;
            case R.id.tvCount:
                // Passes the same 0, "-1" and post id used by the count request, so the opened
                // list matches the number shown.
                FollowActivity.goActivity(mActivity, 0, "-1", mPost.getId());
                break;
            case R.id.tvReview:
                // Guests get an alert instead of the comment box, and its listener opens the login
                // screen.
                if (User.isLogin()) {
                    ViewUtils.showWriteComment(mActivity, new ViewUtils.CommentListener() {
                        @Override
                        public void comment(String refund) {
                            review(refund);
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
                break;
            default:
                break;
        }
    }

    private void review(String review) {
        // When StringUtils reports the text as empty, nothing is sent and no message is shown.
        if (!StringUtils.isEmpty(review)) {
            Post push = new Post();
            push.setParentId(mPost.getId());
            push.setContent(review);
            DeviceUtils deviceUtils = DeviceUtils.get();
            push.setIp(deviceUtils.getIpAddress());
            // Coordinates are joined as text, for example latitude 31.2 and longitude 121.5 give
            // "31.2,121.5".
            push.setLatLon(deviceUtils.getLatitude() + "," + deviceUtils.getLongitude());

            Call<ResponseBody> call = HttpUtils
                    .call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                    .postNew(0, mPost.getId(), push);
            // The loading dialog appears once the call is built, and both callbacks dismiss it.
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    ToastUtils.toast(R.string.review_success);
                    // Repeating the count request after success updates tvCount to include the new
                    // reply.
                    getCollectReviewList();
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    private void shareCollect() {
        String shareTitle = mPost.getTitle();
        String shareContent = "我在”快乐集邮“发现了一个不错的东西，赶快来看看吧。";
        String shareUrl = String.format("https://www.stamps.example/web/post/detail/%s?forShare=true", mPost.getId());
        // The cover image path comes from MyUtils.getImgMain on the post's images and is appended
        // to a fixed image host.
        String coverUrl = "http://cdn.stamps.example/" + MyUtils.getImgMain(mPost.getImages());

        ShareUtils.showShareUI(mActivity, shareTitle, shareContent, shareUrl, coverUrl, null, 0, null);
    }
}
