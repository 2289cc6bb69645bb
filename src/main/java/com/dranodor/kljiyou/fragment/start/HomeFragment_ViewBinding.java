/*
 * Binds a HomeFragment's views from an inflated layout root and sends clicks on six of them to the
 * fragment's single onClick, then undoes both in unbind. The constructor looks up each required
 * view by id, casts it to the field's type and assigns it straight into the fragment's fields. For
 * each clickable view it also keeps the View in a field of its own, so unbind can detach the
 * listener later. unbind may run only once, because a second call finds target already null and
 * throws.
 */
package com.dranodor.kljiyou.fragment.start;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.widget.BannerWidget;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the binding as cleared.
   */
  private HomeFragment target;

  /**
   * Clickable views are kept here, apart from the fragment's fields, because unbind nulls those
   * fields before it detaches listeners and because tvSearch has no fragment field at all.
   */
  private View llBulletView;

  private View rlRecommendView;

  private View rlNewView;

  private View rlAuctionCompeteView;

  private View rlAuctionPreviewView;

  private View tvSearchView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if source has no view with this id or the view is not of the
    // given class; the quoted text names the field in that error.
    target.nsvMain = Utils.findRequiredViewAsType(source, R.id.nsvMain, "field 'nsvMain'", NestedScrollView.class);
    target.bannerWidget = Utils.findRequiredViewAsType(source, R.id.bannerWidget, "field 'bannerWidget'", BannerWidget.class);
    target.rvChannel = Utils.findRequiredViewAsType(source, R.id.rvChannel, "field 'rvChannel'", RecyclerView.class);
    // Looked up once as a plain View so the same instance can be cast into the field and also get
    // a listener; the description names the method too because the click binding needs the view.
    view = Utils.findRequiredView(source, R.id.llBullet, "field 'llBullet' and method 'onClick'");
    target.llBullet = Utils.castView(view, R.id.llBullet, "field 'llBullet'", LinearLayout.class);
    llBulletView = view;
    // The debouncing listener ignores a second click that arrives before its pending reset runs on
    // the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six listeners forward to the same onClick, so the fragment must branch on the
        // clicked view's id.
        target.onClick(p0);
      }
    });
    target.tvBullet = Utils.findRequiredViewAsType(source, R.id.tvBullet, "field 'tvBullet'", TextView.class);
    target.rvRecommend = Utils.findRequiredViewAsType(source, R.id.rvRecommend, "field 'rvRecommend'", RecyclerView.class);
    target.rvNew = Utils.findRequiredViewAsType(source, R.id.rvNew, "field 'rvNew'", RecyclerView.class);
    target.rvFavorite = Utils.findRequiredViewAsType(source, R.id.rvFavorite, "field 'rvFavorite'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rlRecommend, "field 'rlRecommend' and method 'onClick'");
    target.rlRecommend = Utils.castView(view, R.id.rlRecommend, "field 'rlRecommend'", RelativeLayout.class);
    rlRecommendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNew, "field 'rlNew' and method 'onClick'");
    target.rlNew = Utils.castView(view, R.id.rlNew, "field 'rlNew'", RelativeLayout.class);
    rlNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlFavorite = Utils.findRequiredViewAsType(source, R.id.rlFavorite, "field 'rlFavorite'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlAuctionCompete, "field 'rlAuctionCompete' and method 'onClick'");
    target.rlAuctionCompete = Utils.castView(view, R.id.rlAuctionCompete, "field 'rlAuctionCompete'", RelativeLayout.class);
    rlAuctionCompeteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvAuctionCompete = Utils.findRequiredViewAsType(source, R.id.rvAuctionCompete, "field 'rvAuctionCompete'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rlAuctionPreview, "field 'rlAuctionPreview' and method 'onClick'");
    target.rlAuctionPreview = Utils.castView(view, R.id.rlAuctionPreview, "field 'rlAuctionPreview'", RelativeLayout.class);
    rlAuctionPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvAuctionPreview = Utils.findRequiredViewAsType(source, R.id.rvAuctionPreview, "field 'rvAuctionPreview'", RecyclerView.class);
    // tvSearch is bound for its click only, so unbind clears its listener but has no fragment
    // field to null.
    view = Utils.findRequiredView(source, R.id.tvSearch, "method 'onClick'");
    tvSearchView = view;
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
    // Copied to a local before the field is cleared so the nulling below still reaches the
    // fragment.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nsvMain = null;
    target.bannerWidget = null;
    target.rvChannel = null;
    target.llBullet = null;
    target.tvBullet = null;
    target.rvRecommend = null;
    target.rvNew = null;
    target.rvFavorite = null;
    target.rlRecommend = null;
    target.rlNew = null;
    target.rlFavorite = null;
    target.rlAuctionCompete = null;
    target.rvAuctionCompete = null;
    target.rlAuctionPreview = null;
    target.rvAuctionPreview = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // keep the fragment reachable.
    llBulletView.setOnClickListener(null);
    llBulletView = null;
    rlRecommendView.setOnClickListener(null);
    rlRecommendView = null;
    rlNewView.setOnClickListener(null);
    rlNewView = null;
    rlAuctionCompeteView.setOnClickListener(null);
    rlAuctionCompeteView = null;
    rlAuctionPreviewView.setOnClickListener(null);
    rlAuctionPreviewView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
