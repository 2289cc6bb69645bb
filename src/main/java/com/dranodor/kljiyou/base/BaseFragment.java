package com.dranodor.kljiyou.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.NoticeActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;

import java.util.Map;

/**
 * T is the concrete subclass itself, as in BaseActivity.
 * <p>
 * Order: onAttach sets mActivity, mFragment and mBundle; initLayout gives the layout; after
 * inflating, the views are bound, then initView and initData run. The bound views are released
 * (set to null) when the view is destroyed, so late callbacks must check a bound field first.
 */
public abstract class BaseFragment<T> extends Fragment {

    public Activity mActivity;
    public Fragment mFragment;
    public Bundle mBundle;
    private Unbinder unbinder;

    /**
     * The fragment class must keep a public no-argument constructor.
     */
    public static <F extends BaseFragment> F newInstance(Class<F> cls, Bundle args) {
        try {
            F fragment = cls.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mFragment = this;
        mBundle = getArguments() != null ? getArguments() : new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(initLayout(inflater, container, savedInstanceState), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initView(view, savedInstanceState);
        initData(savedInstanceState);
    }

    protected abstract int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        // Layouts with a bell refresh it each time the page shows.
        initMessage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * The layout must contain tvCenter.
     */
    protected void initTop(String title) {
        TextView tvCenter = getView().findViewById(R.id.tvCenter);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText(title);
    }

    /**
     * The back arrow closes the host activity.
     */
    protected void initTopBack(String title) {
        initTop(title);
        ImageView ivLeft = getView().findViewById(R.id.ivLeft);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.mipmap.nav_btn_back_subc);
        ivLeft.setOnClickListener(v -> mActivity.finish());
    }

    /**
     * Shows the share icon in ivRight; the fragment handles its click.
     */
    protected void initTopBackShare(String title) {
        initTopBack(title);
        ImageView ivRight = getView().findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.iv_share);
    }

    /**
     * Title and the notice bell, no back arrow (main tabs).
     */
    protected void initTopMessage(String title) {
        initTop(title);
        initHomeMessage();
    }

    /**
     * Only the notice bell: the home header has its own search box.
     */
    protected void initHomeMessage() {
        ImageView ivNotice = getView().findViewById(R.id.ivNotice);
        ivNotice.setVisibility(View.VISIBLE);
        ivNotice.setImageResource(R.mipmap.nav_btn_notice);
        ivNotice.setOnClickListener(v -> NoticeActivity.goActivity(mActivity));
    }

    private void initMessage() {
        if (getView() == null || getView().findViewById(R.id.ivNotice) == null) {
            return;
        }
        if (TextUtils.isEmpty(SPUtils.getUserToken())) {
            updateMessage(0);
            return;
        }
        HttpUtils.enqueue(HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).unReadMessage(),
                new HttpUtils.CallBack<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> result) {
                        Integer count = result == null ? null : result.get("count");
                        updateMessage(count == null ? 0 : count);
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        // The host activity reports the same request's error.
                        updateMessage(0);
                    }
                });
    }

    /**
     * Lit bell when server notices plus unread chat messages are above zero.
     */
    private void updateMessage(int message) {
        ImageView ivNotice = getView() == null ? null : (ImageView) getView().findViewById(R.id.ivNotice);
        if (ivNotice != null) {
            ivNotice.setImageResource(message + EaseuiUtils.getUnreadMsgCount() > 0
                    ? R.mipmap.nav_btn_notice_pre : R.mipmap.nav_btn_notice);
        }
    }
}
