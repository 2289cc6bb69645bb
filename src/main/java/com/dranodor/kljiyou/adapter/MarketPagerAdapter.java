/*
 * Supplies one MarketFragment page per tag and gives each page only its index. The count is read
 * from the stored list on each call, so it follows that list's current size.
 * FragmentStatePagerAdapter may destroy pages that are off screen and recreate them later through
 * getItem with the same index.
 */
package com.dranodor.kljiyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.fragment.market.MarketFragment;

import java.util.List;

public class MarketPagerAdapter extends FragmentStatePagerAdapter {
    private List<Tag> tagList;

    public MarketPagerAdapter(FragmentManager fm, List<Tag> tagList) {
        super(fm);
        this.tagList = tagList;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the index is passed; it matches the tag's index in the list given to the
        // constructor.
        return MarketFragment.newFragment(position);
    }

    @Override
    public int getCount() {
        return tagList.size();
    }
}
