/*
 * Pager adapter with one MarketFragment page per tag; the page count follows tagList's size. Each
 * page is created from its position alone, so the tag objects are not passed to the fragments.
 */
package com.dranodor.kljiyou.adapter.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.fragment.market.MarketFragment;

import java.util.List;

/**
 * 大盘分类Pager适配器
 */
public class MarketPagerAdapter extends FragmentStatePagerAdapter {

  private List<Tag> tagList;

  public MarketPagerAdapter(FragmentManager fm, List<Tag> tagList) {
    super(fm);
    this.tagList = tagList;
  }

  @Override
  public Fragment getItem(int position) {
    return MarketFragment.newFragment(position);
  }

  @Override
  public int getCount() {
    return tagList.size();
  }

}
