/*
 * Shows the user's favorites as four tabs, each backed by one list fragment that is swapped into
 * R.id.rlFragment when its tab is selected. All four fragments are built once in initLayout and
 * reused, so switching tabs puts the same instance back each time. The selection listener is
 * attached before the tabs are added. That order lets the automatic selection of the first added
 * tab load the initial fragment.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;

import butterknife.BindView;

import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.favorite.AuctionListFragment;
import com.dranodor.kljiyou.fragment.favorite.LimitListFragment;
import com.dranodor.kljiyou.fragment.favorite.MouthListFragment;
import com.dranodor.kljiyou.fragment.favorite.ShopListFragment;

/**
 * 我的收藏
 * 聚时惠
 * 竞买
 * 一口价
 * 店铺
 */
public class FavoriteActivity extends BaseActivity<FavoriteActivity> {

    /**
     * Tab positions compared in the selection listener. The fourth tab has no constant and falls
     * to the else branch.
     */
    public static final int TYPE_MOUTH = 0;
    public static final int TYPE_COMPETE = 1;
    public static final int TYPE_LIMIT = 2;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    private LimitListFragment limitListFragment;//聚时惠
    private AuctionListFragment auctionListFragment;//竞买
    private MouthListFragment mouthListFragment;//一口价
    private ShopListFragment shopListFragment;//店铺

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, FavoriteActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Each fragment is created once here and held for the life of the activity, so the tab
        // listener swaps between existing instances.
        limitListFragment = LimitListFragment.newFragment();
        auctionListFragment = AuctionListFragment.newFragment();
        mouthListFragment = MouthListFragment.newFragment();
        shopListFragment = ShopListFragment.newFragment();
        return R.layout.activity_favorite;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我的收藏");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order of the addTab calls below: 0 shows the 聚时惠 list, 1
                // the 竞买 list, 2 the 一口价 list, and any other position the shop list.
                if (tab.getPosition() == TYPE_MOUTH) {
                    FragmentUtils.replace(mFragmentManager, limitListFragment, R.id.rlFragment);
                } else if (tab.getPosition() == TYPE_COMPETE) {
                    FragmentUtils.replace(mFragmentManager, auctionListFragment, R.id.rlFragment);
                } else if (tab.getPosition() == TYPE_LIMIT) {
                    FragmentUtils.replace(mFragmentManager, mouthListFragment, R.id.rlFragment);
                } else {
                    FragmentUtils.replace(mFragmentManager, shopListFragment, R.id.rlFragment);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // TabLayout selects the first tab added to an empty layout, so this call already fires
        // onTabSelected and loads the first fragment.
        tabLayout.addTab(tabLayout.newTab().setText("聚时惠"));
        tabLayout.addTab(tabLayout.newTab().setText("竞买"));
        tabLayout.addTab(tabLayout.newTab().setText("一口价"));
        tabLayout.addTab(tabLayout.newTab().setText("店铺"));
    }

    @Override
    protected void initData() {

    }
}
