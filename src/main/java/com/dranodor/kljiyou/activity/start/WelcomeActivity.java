/*
 * Launch screen that reads an optional deep link, asks for app permissions and then routes on. It
 * goes to SplashActivity on the first run of a new version code and to HomeActivity otherwise. If
 * permission is refused, the screen finishes without routing. After routing it finishes itself on
 * a one-second timer, and meanwhile pulls region updates into the local database.
 */
package com.dranodor.kljiyou.activity.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dranodor.base.db.custom.RegionDaoCustom;
import com.dranodor.base.domain.Region;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.PermUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.ScreenUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.PushUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class WelcomeActivity extends BaseActivity<WelcomeActivity> {
    /**
     * Only one of mSplash and mHome is set, by whichever route agree took; onDestroy checks both.
     */
    private Subscription mSplash;
    private Subscription mHome;
    private String productShop;
    private String id;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        ScreenUtils.hideStatusBar(mActivity);

        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        String action = mIntent.getAction();

        // Only for a VIEW intent: the URI host becomes productShop and the last path segment
        // becomes id. For example, host "shop" with path "/item/42" gives productShop "shop" and
        // id "42". Otherwise both stay null and are passed on as null.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = mIntent.getData();
            productShop = uri.getHost();
            id = uri.getLastPathSegment();
        }

        // Nothing after this runs until the permission request is answered. Refusal finishes this
        // screen without starting another one.
        PermUtils.requestApp(mActivity, new PermUtils.PermissionListener() {
            @Override
            public void onAgree() {
                agree();
            }

            @Override
            public void onError() {
                finish();
            }
        });
    }

    /**
     * Chat and push are initialised before routing. Region sync starts after the next screen has
     * been launched, and its callback still uses mActivity.
     */
    private void agree() {
        // 初始化聊天模块
        EaseuiUtils.init();
        // 初始化推送
        PushUtils.initAPP();
        PushUtils.onAppStart();
        // 显示splash
        if (isFirst()) {
            goSplash();
        } else {
            goHome();
        }

        initRegion();
    }

    /*
     * 是否首次运行当前版本APP
     */
    private boolean isFirst() {
        // Returns true once per version upgrade. With 5 stored and current 6, it saves 6 and
        // returns true; the next launch compares 6 with 6 and returns false. A lower current
        // version also returns false and leaves the stored value alone. Because it writes the
        // version, a second call in the same launch returns false.
        int current = AppUtils.getVersionCode();
        int old = SPUtils.getAppVersion();
        if (current > old) {
            SPUtils.setAppVersion(current);
            return true;
        }
        return false;
    }

    private void goSplash() {
        SplashActivity.goActivity(mActivity, productShop, id);

        // Finishes this screen one second after the splash screen has been started. The
        // subscription is kept so that onDestroy can cancel a finish that is still pending.
        mSplash = Observable.timer(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mActivity.finish();
                    }
                });
    }

    private void goHome() {
        HomeActivity.goActivity(mActivity, 0, productShop, id);

        // Same one-second finish as goSplash, for the home route.
        mHome = Observable.timer(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mActivity.finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes only a timer that was created and is still active.
        if (mSplash != null && !mSplash.isUnsubscribed())
            mSplash.unsubscribe();
        if (mHome != null && !mHome.isUnsubscribed())
            mHome.unsubscribe();
    }

    private void initRegion() {
        // Asks only for regions updated after the newest updateAt already stored locally.
        Call<List<Region>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).region(RegionDaoCustom.getMaxUpdateAt());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Region>>() {
            @Override
            public void onSuccess(List<Region> result) {
                // A null or empty list leaves the database unchanged.
                if (result != null && result.size() > 0) {
                    RegionDaoCustom.insertUpdate(result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
