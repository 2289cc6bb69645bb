/*
 * Binds the views of CollectionDetailActivity's layout to its fields and routes clicks on the
 * three section rows to its onClick. The constructor looks up each required view by id under the
 * source view, which defaults to the window's decor view, and keeps the three clickable views so
 * that unbind can later detach their listeners. unbind nulls every bound field and listener and
 * may run only once.
 */
package com.dranodor.kljiyou.activity.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranodor.kljiyou.R;

public class CollectionDetailActivity_ViewBinding implements Unbinder {
	private CollectionDetailActivity target;

	private View view2131231076;
	private View view2131231074;
	private View view2131231072;

	@UiThread
	public CollectionDetailActivity_ViewBinding(CollectionDetailActivity target) {
		// Using the decor view lets the lookups search the whole window content.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public CollectionDetailActivity_ViewBinding(final CollectionDetailActivity target, View source) {
		this.target = target;

		View view;
		// The description string goes into the error that is thrown if the view is missing or has
		// the wrong type.
		view = Utils.findRequiredView(source, R.id.llIntro, "field 'llIntro' and method 'onClick'");
		target.llIntro = Utils.castView(view, R.id.llIntro, "field 'llIntro'", LinearLayout.class);
		view2131231076 = view;
		// The debouncing listener ignores a click that arrives while another debounced click is
		// still pending, so a quick double tap reaches onClick only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.lineIntro = Utils.findRequiredView(source, R.id.lineIntro, "field 'lineIntro'");
		target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tvIntro, "field 'tvIntro'", TextView.class);
		target.lineGoods = Utils.findRequiredView(source, R.id.lineGoods, "field 'lineGoods'");
		target.tvGoods = Utils.findRequiredViewAsType(source, R.id.tvGoods, "field 'tvGoods'", TextView.class);
		target.lineForum = Utils.findRequiredView(source, R.id.lineForum, "field 'lineForum'");
		target.tvForum = Utils.findRequiredViewAsType(source, R.id.tvForum, "field 'tvForum'", TextView.class);
		// llGoods and llForum only carry listeners and are not stored on the activity, so these
		// fields are the only references that unbind can use.
		view = Utils.findRequiredView(source, R.id.llGoods, "method 'onClick'");
		view2131231074 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.llForum, "method 'onClick'");
		view2131231072 = view;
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
		CollectionDetailActivity target = this.target;
		// A second call throws because the first call already set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.llIntro = null;
		target.lineIntro = null;
		target.tvIntro = null;
		target.lineGoods = null;
		target.tvGoods = null;
		target.lineForum = null;
		target.tvForum = null;

		// Removing the listeners drops the anonymous listeners' references to the activity.
		view2131231076.setOnClickListener(null);
		view2131231076 = null;
		view2131231074.setOnClickListener(null);
		view2131231074 = null;
		view2131231072.setOnClickListener(null);
		view2131231072 = null;
	}
}
