/*
 * Hosts the app's main screen: a five-tab RadioGroup swaps fragments into rlContent, creating each
 * fragment on first use. The Shopping, Deal and Mine tabs need a login; without one they open
 * LoginActivity and switch back to Home. Extras from the goActivity launchers drive navigation:
 * tag and filterStatus are acted on in onNewIntent, and productShop with id opens a product or
 * shop detail both at creation and on each new intent. Login events posted through RxUtils are
 * observed from initData until onDestroy, and the back key needs two presses within two seconds to
 * exit.
 */
package com.dranodor.kljiyou.activity.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.mine.InfoActivity;
import com.dranodor.kljiyou.activity.order.OrderActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.start.CategoryFragment;
import com.dranodor.kljiyou.fragment.start.DealFragment;
import com.dranodor.kljiyou.fragment.start.HomeFragment;
import com.dranodor.kljiyou.fragment.start.MineFragment;
import com.dranodor.kljiyou.fragment.start.ShoppingFragment;
import com.dranodor.kljiyou.func.UpdateApp;
import com.dranodor.kljiyou.service.LocationService;
import com.dranodor.kljiyou.utils.EaseuiUtils;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.Date;

import rx.Observable;
import rx.functions.Action1;

/**
 * 主页面
 */
public class HomeActivity extends BaseActivity<HomeActivity> {
    private HomeFragment     homeFragment;
    private MineFragment     mineFragment;
    private DealFragment     dealFragment;
    private CategoryFragment categoryFragment;
    private ShoppingFragment shoppingFragment;
    @BindView(R.id.rbHome)
    RadioButton rbHome;
    @BindView(R.id.rbCategory)
    RadioButton rbCategory;
    @BindView(R.id.rbShopping)
    RadioButton rbShopping;
    @BindView(R.id.rbDeal)
    RadioButton rbDeal;
    @BindView(R.id.rbMine)
    RadioButton rbMine;
    @BindView(R.id.rgTab)
    RadioGroup  rgTab;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    private Long            lastExitTime = 0L;
    private Observable<User> observable;
    //注销
    public static final int TAG_LOG_OUT = 1;
    //默认
    public static final int TAG_NONE    = 0;
    //登录，进入订单
    public static final int TAG_ORDER   = 2;
    //进入购物车
    public static final int TAG_CART    = 3;
    //进入交易
    public static final int TAG_DEAL    = 4;
    /**
     * Overwritten on every new intent; missing extras reset both to 0, which matches TAG_NONE.
     */
    private int tag;
    //交易状态
    private int filterStatus;

    /**
     * Sends only the tag; filterStatus and the product/shop extras are left unset.
     */
    public static void goActivity(Context activity, int tag) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /**
     * filterStatus is only used when the Deal tab is selected.
     */
    public static void goActivity(Context activity, int tag, int filterStatus) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("filterStatus", filterStatus);
        activity.startActivity(intent);
    }

    /**
     * productShop must be "product" or "shop" and id must be non-empty, or goProductShop ignores
     * them.
     */
    public static void goActivity(Context activity, int tag, String productShop, String id) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("productShop", productShop);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // At first creation only the product/shop extras are handled; tag and filterStatus are
        // read only in onNewIntent.
        goProductShop(mIntent);
        return R.layout.activity_home;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an intent reaches this existing instance instead of creating a new one.
        tag = intent.getIntExtra("tag", 0);
        filterStatus = intent.getIntExtra("filterStatus", 0);
        switch (tag) {
            case TAG_NONE:
                break;
            case TAG_LOG_OUT:
                // Logout order: clear the stored user, log out through EaseuiUtils, open login,
                // then select Home so that no login-only tab stays on screen.
                SPUtils.clearUser();
                //注销环信
                EaseuiUtils.logout();
                LoginActivity.goActivity(mActivity);
                rbHome.setChecked(true);
                break;
            case TAG_ORDER:
                // Also selects Mine; with no login, the tab listener sends the user to login and
                // back to Home.
                OrderActivity.goActivity(mActivity);
                rbMine.setChecked(true);
                break;
            case TAG_CART:
                rbShopping.setChecked(true);
                break;
            case TAG_DEAL:
                // An already checked tab fires no change, so the filter is handed over here too.
                if (dealFragment != null)
                    dealFragment.setFilterStatus(filterStatus);
                rbDeal.setChecked(true);
                break;
        }
        // Handled after the tab change, so a detail screen opens on top of the chosen tab.
        goProductShop(intent);
    }

    //进入商品详情或者店铺详情
    private void goProductShop(Intent intent) {
        String productShop = intent.getStringExtra("productShop");
        String id = intent.getStringExtra("id");
        // Both extras must be non-empty; any other productShop value does nothing.
        if (!TextUtils.isEmpty(productShop) && !TextUtils.isEmpty(id)) {
            if ("product".equals(productShop)) {
                ProductDetailActivity.goActivity(mActivity, id, false);
            }
            if ("shop".equals(productShop)) {
                ShopDetailActivity.goActivity(mActivity, false, id);
            }
        }
    }

    @Override
    protected void initView() {
        //tab设置
        rgTab.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbHome:
                    // Each fragment is created once and reused on later selections.
                    if (homeFragment == null)
                        homeFragment = HomeFragment.newFragment();
                    FragmentUtils.replace(mFragmentManager, homeFragment, R.id.rlContent);
                    break;
                case R.id.rbCategory:
                    if (categoryFragment == null)
                        categoryFragment = CategoryFragment.newFragment();
                    FragmentUtils.replace(mFragmentManager, categoryFragment, R.id.rlContent);
                    break;
                case R.id.rbShopping:
                    // Created even without a login, so it is ready for a later selection.
                    if (shoppingFragment == null)
                        shoppingFragment = ShoppingFragment.newFragment();
                    if (MyUtils.noLogin()) {
                        LoginActivity.goActivity(mActivity);
                        // Checking rbHome from inside the listener calls it again with rbHome's
                        // id, so HomeFragment replaces the content.
                        rbHome.setChecked(true);
                    } else
                        FragmentUtils.replace(mFragmentManager, shoppingFragment, R.id.rlContent);
                    break;
                case R.id.rbDeal:
                    if (dealFragment == null)
                        dealFragment = DealFragment.newFragment();
                    if (MyUtils.noLogin()) {
                        LoginActivity.goActivity(mActivity);
                        rbHome.setChecked(true);
                    } else {
                        // Passed on every selection, so the latest filterStatus from onNewIntent
                        // is applied.
                        dealFragment.setFilterStatus(filterStatus);
                        FragmentUtils.replace(mFragmentManager, dealFragment, R.id.rlContent);
                    }
                    break;
                case R.id.rbMine:
                    if (mineFragment == null)
                        mineFragment = MineFragment.newFragment();
                    if (MyUtils.noLogin()) {
                        LoginActivity.goActivity(mActivity);
                        rbHome.setChecked(true);
                    } else
                        FragmentUtils.replace(mFragmentManager, mineFragment, R.id.rlContent);
                    break;
            }
        });
        rbHome.setChecked(true);
    }

    @Override
    protected void initData() {
        //监听登录状态
        observable = RxUtils.get().register(RxEvent.ID.log, new Action1<User>() {
            @Override
            public void call(User user) {
                //显示首页
                rbHome.setChecked(true);
                //为了设置昵称，进入修改个人信息页面
                if (TextUtils.isEmpty(user.getNickName())) {
                    ToastUtils.toast("为了您的使用，请设置一下昵称");
                    InfoActivity.goActivity(mActivity, user);
                }
            }
        });
        //定位
        LocationService.goService(mActivity);
        //更新
        new UpdateApp(mActivity, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same event id and observable as the registration in initData.
        RxUtils.get().unregister(RxEvent.ID.log, observable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Long nowTime = new Date().getTime();
            // For example, with presses at 10000 ms and 11500 ms the first shows the toast and the
            // second (1500 ms later) finishes; a third press at 14000 ms would toast again.
            if (nowTime - lastExitTime > 2000) {
                ToastUtils.toast(R.string.press_again_exit);
            } else {
                finish();
            }
            lastExitTime = nowTime;
            // Consumes every back press, so the system never handles back here and only the second
            // quick press closes the activity.
            return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
