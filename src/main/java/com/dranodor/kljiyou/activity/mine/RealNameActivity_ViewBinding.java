/*
 * Binds RealNameActivity's views and click handling. The constructor looks up each required view
 * by id in the source view and assigns it to the activity's fields. For the three image areas and
 * the submit button it also installs a debouncing listener that forwards to the activity's
 * onClick. Those four views are kept here so unbind can detach their listeners; unbind clears the
 * target and every bound field, and it may run only once.
 */
package com.dranodor.kljiyou.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranodor.kljiyou.R;

public class RealNameActivity_ViewBinding implements Unbinder {
  private RealNameActivity target;

  private View rlPositiveView;
  private View rlNegativeView;
  private View rlAllView;
  private View btnCommitView;

  @UiThread
  public RealNameActivity_ViewBinding(RealNameActivity target) {
    // Uses the window's decor view as the root, so views are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RealNameActivity_ViewBinding(final RealNameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has another type; the
    // description string names the field in that error.
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etIdCard = Utils.findRequiredViewAsType(source, R.id.etIdCard, "field 'etIdCard'", EditText.class);
    target.ivPositive = Utils.findRequiredViewAsType(source, R.id.ivPositive, "field 'ivPositive'", ImageView.class);
    target.ivNegative = Utils.findRequiredViewAsType(source, R.id.ivNegative, "field 'ivNegative'", ImageView.class);
    target.ivAll = Utils.findRequiredViewAsType(source, R.id.ivAll, "field 'ivAll'", ImageView.class);
    target.tvFailedReason = Utils.findRequiredViewAsType(source, R.id.tvFailedReason, "field 'tvFailedReason'", TextView.class);
    target.tvFaile = Utils.findRequiredViewAsType(source, R.id.tvFaile, "field 'tvFaile'", TextView.class);
    // Each clickable view is looked up untyped first, then cast for the activity's field, and kept
    // in a field here so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.rlPositive, "field 'rlPositive' and method 'onClick'");
    target.rlPositive = Utils.castView(view, R.id.rlPositive, "field 'rlPositive'", RelativeLayout.class);
    rlPositiveView = view;
    // Butter Knife's debouncing listener ignores a repeat tap that arrives before the previous one
    // has been handled and clicks are enabled again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNegative, "field 'rlNegative' and method 'onClick'");
    target.rlNegative = Utils.castView(view, R.id.rlNegative, "field 'rlNegative'", RelativeLayout.class);
    rlNegativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAll, "field 'rlAll' and method 'onClick'");
    target.rlAll = Utils.castView(view, R.id.rlAll, "field 'rlAll'", RelativeLayout.class);
    rlAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCommit, "field 'btnCommit' and method 'onClick'");
    target.btnCommit = Utils.castView(view, R.id.btnCommit, "field 'btnCommit'", Button.class);
    btnCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Setting target to null before clearing anything makes a second call throw instead of
    // clearing twice.
    RealNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etIdCard = null;
    target.ivPositive = null;
    target.ivNegative = null;
    target.ivAll = null;
    target.tvFailedReason = null;
    target.tvFaile = null;
    target.rlPositive = null;
    target.rlNegative = null;
    target.rlAll = null;
    target.btnCommit = null;

    // Removes the listeners from the kept views so they no longer refer to the activity after
    // unbind.
    rlPositiveView.setOnClickListener(null);
    rlPositiveView = null;
    rlNegativeView.setOnClickListener(null);
    rlNegativeView = null;
    rlAllView.setOnClickListener(null);
    rlAllView = null;
    btnCommitView.setOnClickListener(null);
    btnCommitView = null;
  }
}
