// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner): one banner page.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes one page view and fills it with the data at a position.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
