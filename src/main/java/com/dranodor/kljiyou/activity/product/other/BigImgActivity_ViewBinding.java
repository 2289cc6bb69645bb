/*
 * Binds `BigImgActivity`'s banner field to the view with id `cbProduct`, found under the given
 * root or, by default, under the activity's decor view, and throws if it is absent or of the wrong
 * type. `unbind` clears the field and drops the activity reference; calling it a second time
 * throws.
 */
package com.dranodor.kljiyou.activity.product.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dranodor.kljiyou.R;

public class BigImgActivity_ViewBinding implements Unbinder {
  private BigImgActivity target;

  @UiThread
  public BigImgActivity_ViewBinding(BigImgActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BigImgActivity_ViewBinding(BigImgActivity target, View source) {
    this.target = target;

    target.cbProduct = Utils.findRequiredViewAsType(source, R.id.cbProduct, "field 'cbProduct'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BigImgActivity target = this.target;
    // The target is set to null after the first `unbind`, so a second call fails fast instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbProduct = null;
  }
}
