// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner): a paging banner over a ViewPager.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from the creator's Holders. With looping on (the default) and more than one page,
 * the pager holds many copies of the list and starts in the middle, so it can be swiped either way.
 * Listeners always get the index in the data list.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign {ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL}

    private static final int LOOP_COPIES = 10000;

    private final ViewPager viewPager;
    private final LinearLayout loPageTurningPoint;
    private final List<ImageView> points = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CBViewHolderCreator creator;
    private List<T> datas = new ArrayList<>();
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;
    private OnItemClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (turning && count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < count ? next : 0);
                handler.postDelayed(this, turningTime);
            }
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return isLooping() ? datas.size() * LOOP_COPIES : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = position % datas.size();
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), real, datas.get(real));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(real);
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The data may have changed in place, so every page is rebuilt on notify.
            return POSITION_NONE;
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        // attrs only reach RelativeLayout here; the library's canLoop layout attribute is not
        // read, so every banner loops until setCanLoop(false) is called.
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loPageTurningPoint = new LinearLayout(context);
        // The host app declares the id loPageTurningPoint, so callers can find the dot row.
        int id = context.getResources().getIdentifier("loPageTurningPoint", "id", context.getPackageName());
        if (id != 0) loPageTurningPoint.setId(id);
        loPageTurningPoint.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(10);
        loPageTurningPoint.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(loPageTurningPoint, lp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (onPageChangeListener != null && !datas.isEmpty())
                    onPageChangeListener.onPageScrolled(position % datas.size(), offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (datas.isEmpty()) return;
                updatePoints(position % datas.size());
                if (onPageChangeListener != null) onPageChangeListener.onPageSelected(position % datas.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * The list is kept, not copied: change it in place and call notifyDataSetChanged.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.creator = holderCreator;
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    /**
     * ids[0] is the dot of an unselected page, ids[1] the dot of the current page.
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        points.clear();
        loPageTurningPoint.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            ImageView point = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(3), 0, dp(3), 0);
            loPageTurningPoint.addView(point, lp);
            points.add(point);
        }
        updatePoints(getCurrentItem());
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) loPageTurningPoint.getLayoutParams();
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        loPageTurningPoint.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        loPageTurningPoint.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /**
     * position arguments are data indexes.
     */
    public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) return;
        this.canLoop = canLoop;
        notifyDataSetChanged();
    }

    /** Index in the data list of the page on screen. */
    private int getCurrentItem() {
        return datas.isEmpty() ? 0 : viewPager.getCurrentItem() % datas.size();
    }

    /**
     * Rebuilds the pages and dots from the data list, keeping the current index when it still exists.
     */
    public void notifyDataSetChanged() {
        if (creator == null) return;
        int current = Math.min(getCurrentItem(), Math.max(datas.size() - 1, 0));
        viewPager.setAdapter(null);
        viewPager.setAdapter(adapter);
        int start = isLooping() ? datas.size() * (LOOP_COPIES / 2) : 0;
        viewPager.setCurrentItem(start + current, false);
        if (indicatorIds != null) setPageIndicator(indicatorIds);
    }

    /**
     * Moves to the next page every time ms, until stopTurning.
     */
    public ConvenientBanner<T> startTurning(long time) {
        turningTime = time;
        turning = true;
        handler.removeCallbacks(turnTask);
        handler.postDelayed(turnTask, time);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner pauses turning; lifting it restarts the wait.
        if (turning) {
            handler.removeCallbacks(turnTask);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                handler.postDelayed(turnTask, turningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) startTurning(turningTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private boolean isLooping() {
        return canLoop && datas.size() > 1;
    }

    private void updatePoints(int selected) {
        if (indicatorIds == null) return;
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setImageResource(indicatorIds[i == selected ? 1 : 0]);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
