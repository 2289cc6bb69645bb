/*
 * Lets the user report an item by picking one tag from a three-column grid loaded from the server
 * and typing a description. goActivity stores the item id and type as extras, and initLayout
 * copies them into fields. initView builds the grid through QuickManager, and its click listener
 * records the chosen tag in reportId. initData fetches the tags. commit checks reportId and the
 * text, posts a FeedBack, and closes the screen on success.
 */
package com.dranodor.kljiyou.activity.product.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.FeedBack;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.tag.ReportAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ReportActivity extends BaseActivity<ReportActivity> {

    @BindView(R.id.rvTag)
    RecyclerView rvTag;
    @BindView(R.id.etContent)
    EditText etContent;

    /**
     * Open the screen through this method: the extra keys it writes must match the ones initLayout
     * reads.
     */
    public static void goActivity(Activity activity, String itemId, int itemType) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemType", itemType);
        activity.startActivity(intent);
    }

    private String itemId;
    private int itemType;
    /**
     * Holds the tag id that the adapter's onSelect returns for the last tapped cell. It stays null
     * until a tag is tapped, and commit refuses to send while it is empty.
     */
    private String reportId;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        itemId = mIntent.getStringExtra("itemId");
        // A missing itemType extra reads as 0.
        itemType = mIntent.getIntExtra("itemType", 0);
        return R.layout.activity_report;
    }

    private QuickManager quickManager;

    @Override
    protected void initView() {
        initTopBackMessage(getString(R.string.ju_bao));

        quickManager = new QuickManager(mActivity)
                .initRecycler(rvTag)
                .initLayoutManager(new GridLayoutManager(mActivity, 3) {
                    // The tag grid itself never scrolls vertically.
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                })
                .initAdapter(new ReportAdapter(mActivity))
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // The adapter is fetched from quickManager at click time. It is the
                        // ReportAdapter passed to initAdapter above, so the cast holds.
                        ReportAdapter adapter = (ReportAdapter) quickManager.getAdapter();
                        reportId = adapter.onSelect(position);
                    }
                });

    }

    @Override
    protected void initData() {
        getTagList();
    }

    private void getTagList() {
        Call<List<Tag>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).tag(7);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Tag>>() {
            @Override
            public void onSuccess(List<Tag> tags) {
                // A null list leaves the grid showing its empty view. The update is also skipped
                // when rvTag is null.
                if (tags != null && rvTag != null) {
                    quickManager.dataNew(tags);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    @OnClick(R.id.tvCommit)
    public void onViewClicked() {
        commit();
    }

    private void commit() {
        // The tag is checked before the text, so when both are missing only the tag prompt
        // appears.
        if (StringUtils.isEmpty(reportId)) {
            ToastUtils.toast("请选择反馈类型");
            return;
        }
        String content = etContent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            // The text box's hint doubles as the error message.
            ToastUtils.toast(etContent.getHint());
            return;
        }
        FeedBack feedBack = new FeedBack();
        feedBack.setItemId(itemId);
        feedBack.setItemType(itemType);
        // Only the single selected tag id goes into the tagIds field.
        feedBack.setTagIds(reportId);
        feedBack.setContent(content);
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).feedBack(feedBack);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils.toast("举报成功");
                // The screen closes only on success. On failure it stays open with the typed text
                // still in place.
                mActivity.finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });

    }
}
