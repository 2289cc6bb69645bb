/*
 * Shows the first-run pages in bwMain and then opens the home screen. productShop and id come in
 * as extras from WelcomeActivity and are passed on unchanged to HomeActivity. btnGo is shown only
 * while page index 2 is selected.
 */
package com.dranodor.kljiyou.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.utils.ScreenUtils;
import com.dranodor.kljiyou.MyApp;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.widget.BannerWidget;

public class SplashActivity extends BaseActivity<SplashActivity> {
    public static void goActivity(Activity from, String productShop, String id) {
        Intent intent = new Intent(from, SplashActivity.class);
        intent.putExtra("productShop", productShop);
        intent.putExtra("id", id);
        from.startActivity(intent);
    }

    @BindView(R.id.bwMain)
    BannerWidget bwMain;
    @BindView(R.id.btnGo)
    Button btnGo;
    private String productShop;
    private String id;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // The status bar is hidden before the layout id is returned.
        ScreenUtils.hideStatusBar(mActivity);

        productShop = mIntent.getStringExtra("productShop");
        id = mIntent.getStringExtra("id");
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        bwMain.initSplash(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is zero-based, so btnGo appears on the third page and is hidden again
                // when the user swipes away from it.
                if (position == 2)
                    btnGo.setVisibility(View.VISIBLE);
                else
                    btnGo.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.btnGo)
    public void onViewClicked() {
        // HomeActivity receives the values read in initLayout, which are null when the launch
        // carried no deep link.
        HomeActivity.goActivity(mActivity, 0, productShop, id);
        // finish is posted to the app handler 1000 ms later instead of being called at once, so
        // this screen stays for one second after HomeActivity has been started.
        MyApp.get().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        }, 1000);
    }
}
