/*
 * Shows one article in a web view, keyed by the id passed in through goActivity, together with its
 * comment count, commenting and sharing. The count is requested from the page-finished callback
 * and again after a comment is posted. Commenting needs a logged-in user; otherwise an alert
 * offers the login screen. Tapping the count opens FollowActivity for the same article. Sharing
 * builds a link from the article id and an image address from the main image passed in.
 */
package com.dranodor.kljiyou.activity.notice;

import android.content.Context;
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
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class NewsDetailActivity extends BaseActivity<NewsDetailActivity> {
    @BindView(R.id.mwv)
    MyWebView mwv;
    @BindView(R.id.tvCount)
    TextView tvCount;

    private String newsId;
    private String title;
    private String mainImage;

    public static void goActivity(Context from, String newsId, String title, String mainImage) {
        Intent intent = new Intent(from, NewsDetailActivity.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("title", title);
        intent.putExtra("mainImage", mainImage);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Stores the three extras set by goActivity; any extra that is missing stays null.
        newsId = mIntent.getStringExtra("newsId");
        title = mIntent.getStringExtra("title");
        mainImage = mIntent.getStringExtra("mainImage");
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initView() {
        initTopBack("资讯详情");
    }

    @Override
    protected void initData() {
        mwv.load("https://www.stamp-shop.example/web/article/detail/" + newsId);
        // The count is not fetched right away but from the page-finished callback.
        mwv.setPageFinishedListener(new MyWebView.PageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getArticleReviewList();
            }
        });
    }

    private void getArticleReviewList() {
        // Only the total count is read from this reply; the posts it lists are not used.
        Call<TotalList<Post>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .postList(1, newsId, "", 0, 1);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Post>>() {
            @Override
            public void onSuccess(TotalList<Post> result) {
                if (result != null && tvCount != null) {
                    int totalCount = result.getTotalCount();
                    // A count of zero leaves tvCount's current text untouched.
                    if (totalCount > 0) tvCount.setText(String.valueOf(totalCount));
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void review(String review) {
        // Empty input sends nothing and shows no loader.
        if (!StringUtils.isEmpty(review)) {
            Post push = new Post();
            push.setItemId(newsId);
            push.setContent(review);
            DeviceUtils deviceUtils = DeviceUtils.get();
            push.setIp(deviceUtils.getIpAddress());
            // Sent as one string, so latitude 31.2 and longitude 121.5 become 31.2,121.5.
            push.setLatLon(deviceUtils.getLatitude() + "," + deviceUtils.getLongitude());
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                    .postNew(1, newsId, push);
            // Shown before the call is enqueued and dismissed in both callbacks, so every outcome
            // closes it.
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    ToastUtils.toast(R.string.review_success);
                    // Refreshes the count so that it includes the new comment.
                    getArticleReviewList();
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    @OnClick({R.id.ivShare, R.id.tvReview, R.id.tvCount})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvReview:
                // Guests get an alert instead of the comment box, and its button opens the login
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
            case R.id.tvCount:
                // Passes the same 1 and article id that the count request uses.
                FollowActivity.goActivity(mActivity, 1, newsId, "");
                break;
            case R.id.ivShare:
                shareArticle();
                break;
        }
    }

    private void shareArticle() {
        String desc = "我在”快乐集邮“发现了一个不错的东西，赶快来看看吧。";
        // The share link points at the same article page that initData loads, with a share flag
        // added to the query.
        String url = String.format("https://www.stamp-shop.example/web/article/detail/%s?forShare=true", newsId);
        // The image address is a fixed prefix joined with the mainImage extra.
        String imgUrl = "http://cdn.stamp-shop.example/" + mainImage;
        ShareUtils.showShareUI(mActivity, title, desc, url, imgUrl, null, 0, null);
    }
}
