/*
 * Binds notice rows with an unread marker, title, time and intro. A tap marks the notice read and
 * opens its detail, and a long press deletes it after confirmation. Both handlers read the
 * holder's layout position when the event fires. Deletion goes through a dialog and then a server
 * call. The row is removed only when the server reports success, and it is found again by identity
 * because the list may have changed during the wait.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dranodor.base.domain.Notice;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.NoticeDetailActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 通知列表适配器
 */
public class NoticeAdapter extends BaseQuickAdapter<Notice, BaseViewHolder> {

    private Activity mActivity;

    public NoticeAdapter(Activity activity) {
        super(R.layout.item_notice, new ArrayList<Notice>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder h, Notice item) {
        //是否已经读过
        TextView tvReaded = (TextView) h.getView(R.id.tvReaded);
        // The unread marker is shown only for notices not yet read; goDetail sets this flag and
        // rebinds the row so the marker disappears.
        if (item.isReaded())
            tvReaded.setVisibility(View.GONE);
        else
            tvReaded.setVisibility(View.VISIBLE);

        //通知抬头
        h.setText(R.id.tvTitle, item.getTitle());
        //通知时间
        h.setText(R.id.tvTime, TimeUtils.getString(item.getCreatedAt(), "yyyy-MM-dd HH:mm"));
        //通知内容
        h.setText(R.id.tvContent, item.getIntro());

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDetail(h.getLayoutPosition());
            }
        });

        // Returning true consumes the long press, so it does not also fire the click listener.
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delete(h.getLayoutPosition());
                return true;
            }
        });
    }

    private void delete(final int position) {
        // The notice is captured before the dialog shows, and removal looks up its current
        // position in the list.
        final Notice notice = getItem(position);
        ViewUtils.showDeleteAlert(mActivity, "确定删除通知吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Call<ResponseBody> call =
                        HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                                .deleteMessage(notice.getId());
                HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        int index = getData().indexOf(notice);
                        // A notice that has already left the list is skipped; remove takes it out
                        // of the data and notifies the adapter.
                        if (index >= 0)
                            remove(index);
                    }

                    @Override
                    public void onFailure(int httpCode, String httpMsg) {
                        MyUtils.httpFailure(mActivity, httpCode, httpMsg);
                    }
                });
            }
        });
    }

    private void goDetail(int position) {
        Notice notice = getItem(position);
        // The read flag is set locally before the detail screen opens, and notifyItemChanged
        // rebinds the row so tvReaded is hidden.
        notice.setReaded(true);
        notifyItemChanged(position);
        NoticeDetailActivity.goActivity(mActivity, notice.getId());
    }
}
