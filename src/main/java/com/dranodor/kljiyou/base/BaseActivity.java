package com.dranodor.kljiyou.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dranodor.base.utils.ActivityUtils;
import com.dranodor.base.utils.AnalyUtils;
import com.dranodor.base.utils.DialogUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.NetUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.NoticeActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.dranodor.kljiyou.utils.MyUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Call;

/**
 * T is expected to be the concrete subclass itself; getCls reads that type argument to set tag.
 */
public abstract class BaseActivity<T> extends AppCompatActivity {

    public String tag = "BaseActivity";
    public AppCompatActivity mActivity;
    public FragmentManager mFragmentManager;
    private Unbinder unbinder;
    public Intent mIntent;
    public ProgressDialog loading, progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tag = getCls();
        mActivity = this;
        // Runs before super.onCreate, so it takes effect ahead of the framework's own creation
        // steps.
        ActivityUtils.initSuperCreate(mActivity);
        super.onCreate(savedInstanceState);

        mFragmentManager = getSupportFragmentManager();
        loading = DialogUtils.createLoading(this);
        progress = DialogUtils.createProgress(mActivity, ProgressDialog.STYLE_SPINNER, "正在上传", true, 100, 0, null);
        mIntent = getIntent();

        // setContentView triggers onContentChanged, which binds views and runs initView and
        // initData. Subclass setup therefore runs inside this call, after loading, progress and
        // mIntent are assigned.
        setContentView(initLayout(savedInstanceState));
    }

    protected abstract int initLayout(Bundle savedInstanceState);

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Binding here guarantees the views exist before initView. A second setContentView would
        // bind again and rerun both init methods.
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onStart() {
        super.onStart();
        NetUtils.get().isAvailable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyUtils.analysisOnResume(this);

        // Refreshed on every resume, so the badge reflects messages read on other screens.
        initMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyUtils.analysisOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onContentChanged never ran, so nothing was bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The layout must contain tvCenter, or findViewById returns null and setVisibility throws.
     */
    protected void initTop(String title) {
        TextView tvCenter = findViewById(R.id.tvCenter);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText(title);
    }

    protected void initTopBack(String title) {
        initTop(title);

        ImageView ivLeft = findViewById(R.id.ivLeft);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.mipmap.nav_btn_back_subc);
        ivLeft.setOnClickListener(v -> finish());
    }

    protected void initTopBackMore(String title) {
        initTopBack(title);

        ImageView ivRight = findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.nav_btn_more);
    }

    protected void initTopBackShare(String title) {
        initTopBack(title);

        ImageView ivRight = findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        // The tint set here stays on the view after setImageResource swaps the image.
        ivRight.setColorFilter(Color.argb(255, 131, 0, 18));
        ivRight.setImageResource(R.mipmap.iv_share);
    }

    protected void initTopBackMessage(String title) {
        initTopBack(title);
        ImageView ivNotice = findViewById(R.id.ivNotice);
        ivNotice.setImageResource(R.mipmap.nav_btn_notice);
        ivNotice.setVisibility(View.VISIBLE);

        ivNotice.setOnClickListener(v -> NoticeActivity.goActivity(mActivity));
    }

    /**
     * The layout must provide ivBack and ivNotice; no title is set.
     */
    protected void initTopBackSearch() {
        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());

        ImageView ivNotice = findViewById(R.id.ivNotice);
        ivNotice.setVisibility(View.VISIBLE);
        ivNotice.setImageResource(R.mipmap.nav_btn_notice);
        ivNotice.setOnClickListener(v -> NoticeActivity.goActivity(mActivity));
    }

    private void initMessage() {
        // Only layouts that contain ivNotice query the server. Without a token, the badge is
        // cleared with no request.
        ImageView ivNotice = findViewById(R.id.ivNotice);
        if (ivNotice != null) {

            if (TextUtils.isEmpty(SPUtils.getUserToken())) {
                updateMessage(0);
            } else {
                Call<Map<String, Integer>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).unReadMessage();
                HttpUtils.enqueue(call, new HttpUtils.CallBack<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> result) {
                        if (result != null) {
                            int count = result.get("count");
                            updateMessage(count);
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        // The error is reported and the server count is treated as 0, but chat
                        // unread messages still light the badge.
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                        updateMessage(0);
                    }
                });
            }
        }
    }

    private void updateMessage(int message) {
        // Badge is highlighted when server and chat counts sum above zero, e.g. 0 + 2 = 2 gives
        // the highlighted icon.
        int all = message + EaseuiUtils.getUnreadMsgCount();
        ImageView ivNotice = findViewById(R.id.ivNotice);
        if (ivNotice != null) {
            if (all > 0) {
                ivNotice.setImageResource(R.mipmap.nav_btn_notice_pre);
            } else {
                ivNotice.setImageResource(R.mipmap.nav_btn_notice);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touch;
        // A touch not taken by a child hides the keyboard while a view has focus. The return value
        // then tells whether it was hidden; super handles the touch only when nothing is focused.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            touch = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            touch = super.onTouchEvent(event);
        }
        return touch;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed. Every key is reported as handled, so other keys skip
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The toolbar home arrow behaves like Back.
            case android.R.id.home://点击返回箭头
                onBackPressed();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    private String getCls() {
        // Requires the direct superclass to be parameterized with a class type. A subclass of a
        // subclass gets a plain Class here, and the cast throws ClassCastException.
        Type superClass = getClass().getGenericSuperclass();
        Class<T> cls = (Class<T>) ((ParameterizedType) superClass).getActualTypeArguments()[0];
        return cls.getSimpleName();
    }

}
