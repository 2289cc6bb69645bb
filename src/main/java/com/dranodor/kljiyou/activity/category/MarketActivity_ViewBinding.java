/*
 * Binds the market screen's view fields to views found under the given root view, and sends clicks
 * on the filter text to the target's onViewClicked. The constructor must finish before the target
 * reads any bound field. unbind nulls every field the constructor set, detaches the click listener
 * and can be called only once.
 */
package com.dranodor.kljiyou.activity.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.widget.MarketFilterWidget;

/**
 * Created by Butterknife
 */
public class MarketActivity_ViewBinding<T extends MarketActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.tvFilter so that unbind can still remove the click listener after that
   * field has been nulled.
   */
  private View tvFilterView;

  @UiThread
  public MarketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
    // Butterknife's findRequiredView throws when the id is not in the layout; the message names
    // both the field and the method that need this view.
    View view = Utils.findRequiredView(source, R.id.tvFilter, "field 'tvFilter' and method 'onViewClicked'");
    target.tvFilter = Utils.castView(view, R.id.tvFilter, "field 'tvFilter'", TextView.class);
    tvFilterView = view;
    // Butterknife's debouncing listener ignores a second tap that arrives before the first has
    // been handled, so onViewClicked runs once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.cFilter = Utils.findRequiredViewAsType(source, R.id.cFilter, "field 'cFilter'", MarketFilterWidget.class);
    target.ibLeft = Utils.findRequiredViewAsType(source, R.id.ibLeft, "field 'ibLeft'", ImageButton.class);
    target.ibRight = Utils.findRequiredViewAsType(source, R.id.ibRight, "field 'ibRight'", ImageButton.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.vPager = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'vPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call fails at once instead of
    // touching cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etSearch = null;
    target.tvFilter = null;
    target.llInfo = null;
    target.cFilter = null;
    target.ibLeft = null;
    target.ibRight = null;
    target.tvTag = null;
    target.vPager = null;

    tvFilterView.setOnClickListener(null);
    tvFilterView = null;

    this.target = null;
  }
}
