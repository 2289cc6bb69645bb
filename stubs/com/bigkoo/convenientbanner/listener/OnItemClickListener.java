// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner): page click listener.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    /** position is the index in the data list, not the pager item. */
    void onItemClick(int position);
}
