/*
 * Binds the mwv web view of a CompeteDescFragment from its root view when constructed, and unbind
 * clears that field and the stored target.
 */
package com.dranodor.kljiyou.fragment.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;

public class CompeteDescFragment_ViewBinding implements Unbinder {
  private CompeteDescFragment target;

  @UiThread
  public CompeteDescFragment_ViewBinding(CompeteDescFragment target, View source) {
    this.target = target;

    target.mwv = Utils.findRequiredViewAsType(source, R.id.mwv, "field 'mwv'", MyWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompeteDescFragment target = this.target;
    // A second unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mwv = null;
  }
}
