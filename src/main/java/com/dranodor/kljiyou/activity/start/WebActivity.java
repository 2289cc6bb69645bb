/*
 * Displays the url from its intent in a MyWebView under the given title. The system back key and
 * the ivLeft button follow the same rule: mwv.goFinish() is asked first, and the activity closes
 * only when it returns false.
 */
package com.dranodor.kljiyou.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;

public class WebActivity extends BaseActivity<WebActivity> {
    public static void goActivity(Activity from, String title, String url) {
        Intent intent = new Intent(from, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        from.startActivity(intent);
    }

    @BindView(R.id.mwv)
    MyWebView mwv;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;

    private String title;
    private String url;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        title = mIntent.getStringExtra("title");
        url = mIntent.getStringExtra("url");

        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        initTop(title);
        // ivLeft is shown with the back icon here because this screen uses initTop rather than
        // initTopBack.
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.mipmap.nav_btn_back_subc);
        mwv.load(url);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // 是否可以返回上一个网页，true为可以返回，false为不能再返回，即退出当前activity
        if (!mwv.goFinish())
            super.onBackPressed();
    }

    @OnClick(R.id.ivLeft)
    public void onViewClicked() {
        // Same test as onBackPressed, but here finish() is called directly instead of the default
        // back handling.
        if (!mwv.goFinish())
            finish();
    }
}
