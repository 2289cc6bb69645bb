/*
 * Hosts two fragment pages, notices and chat info, which a RadioGroup swaps into flContent, plus a
 * button that marks every notice as read on the server. Each fragment is created on its first
 * selection and reused after that, so switching back does not build a new one. After a successful
 * mark-all, the notice page reloads only if it is currently added.
 */
package com.dranodor.kljiyou.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.start.LoginActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.message.InfoFragment;
import com.dranodor.kljiyou.fragment.message.NoticeFragment;
import com.dranodor.kljiyou.utils.MyUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 消息中心：通知列表和聊天会话两页，“全部已读”把通知都标为已读。
 */
public class NoticeActivity extends BaseActivity<NoticeActivity> {

    @BindView(R.id.rgTab)
    RadioGroup rgTab;

    /**
     * Both stay null until their tab is first checked.
     */
    private NoticeFragment noticeFragment;
    private InfoFragment infoFragment;

    /**
     * Notices and chats belong to a user, so a visitor is sent to login instead.
     */
    public static void goActivity(Activity from) {
        if (MyUtils.noLogin()) {
            LoginActivity.goActivity(from);
        } else {
            from.startActivity(new Intent(from, NoticeActivity.class));
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView() {
        initTopBack("消息中心");
        rgTab.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            // Any checked id other than rbInfo shows the notice page.
            if (checkedId == R.id.rbInfo) {
                if (infoFragment == null) infoFragment = InfoFragment.newFragment();
                FragmentUtils.replace(mFragmentManager, infoFragment, R.id.flContent);
            } else {
                if (noticeFragment == null) noticeFragment = NoticeFragment.newFragment();
                FragmentUtils.replace(mFragmentManager, noticeFragment, R.id.flContent);
            }
        });
        // Checked after the listener is set so the notice page shows first.
        rgTab.check(R.id.rbNotice);
    }

    /**
     * Each page loads its own list.
     */
    @Override
    protected void initData() {

    }

    @OnClick(R.id.tvRead)
    public void onClick() {
        // Both callbacks dismiss this dialog first.
        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).markAllAsRead();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                ToastUtils.toast("已全部标为已读");
                // The list reloads so the unread badges go away.
                if (noticeFragment != null && noticeFragment.isAdded()) {
                    // isAdded skips the reload when the info tab has replaced the notice page; a
                    // null fragment means the notice tab was never shown.
                    noticeFragment.updateMessage();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
