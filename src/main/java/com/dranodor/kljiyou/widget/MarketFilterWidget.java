/*
 * A two-column category picker: the left list holds parent tags and the right list shows the
 * children of the tapped parent. initRecycler stores two index-aligned lists, where
 * rightList.get(i) holds the children of leftList.get(i). Tapping left row i highlights it, puts
 * an "全部" tag with id "-1" at the front of its children, and rebuilds the right list with a fresh
 * adapter. Picking a right row reports (parent, child) to the Listener, or (parent, parent) for
 * the "-1" entry, and hides the widget. A parent with no children reports (parent, parent) at
 * once. mListener is used without a null check, so setListener must come before any tap.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

public class MarketFilterWidget extends LinearLayout {
    /**
     * Holds this widget so the click handlers can hide it with setVisibility(GONE).
     */
    private MarketFilterWidget instance;

    private Context mContext;

    private RecyclerView rvLeft, rvRight;
    private List<Tag> leftList;
    /**
     * Must have one child list per entry of leftList, in the same order, since a left tap at
     * position i reads rightList.get(i).
     */
    private List<List<Tag>> rightList;

    private Listener mListener;

    public interface Listener{
        void onSelect(Tag parent, Tag child);
    }

    public MarketFilterWidget(Context context) {
        super(context);
        init(context);
    }

    public MarketFilterWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarketFilterWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MarketFilterWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        instance = this;
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_market_filter, this);

        rvLeft = (RecyclerView)findViewById(R.id.rvLeft);
        rvRight = (RecyclerView)findViewById(R.id.rvRight);
    }

    /**
     * Both lists are kept by reference, so the "全部" entry added on tap changes the caller's inner
     * lists too.
     */
    public void initRecycler(List<Tag> left, List<List<Tag>> right){
        leftList = left;
        rightList = right;

        final LeftAdapter adapter = new LeftAdapter(mContext, leftList);

        QuickManager manager = new QuickManager(mContext);
        manager.initRecycler(rvLeft)
                .initLayoutManager(new LinearLayoutManager(mContext))
                .setAdapter(adapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                        final Tag parentTag = leftList.get(i);
                        List<Tag> subTags = rightList.get(i);
                        // Example: children [A, B] become [全部(-1), A, B] on the first tap. A later
                        // tap sees id "-1" at index 0 and skips, so the entry is added once. An
                        // empty child list gets no entry and is handled further down.
                        if(subTags.size() > 0 && !subTags.get(0).getId().equals("-1")){
                            subTags.add(0, new Tag("-1", "全部"));
                        }
                        // Moves the left highlight to the tapped row before the right side is
                        // rebuilt.
                        adapter.onSelect(i);

                        // The parent is carried inside the adapter so the right-click handler
                        // reads it from the adapter it receives, rather than from this tap's local
                        // variables.
                        final RightAdapter rightAdapter = new RightAdapter(parentTag, subTags);
                        QuickManager subManager = new QuickManager(mContext);
                        subManager.initRecycler(rvRight)
                                .initLayoutManager(new LinearLayoutManager(mContext))
                                .setAdapter(rightAdapter)
                                .listenerClick(new OnItemClickListener() {
                                    @Override
                                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                                        Tag child = (Tag)baseQuickAdapter.getItem(i);
                                        Tag parent = ((RightAdapter)baseQuickAdapter).getParentTag();
                                        // The "-1" entry stands for the whole parent, so the
                                        // parent is reported in both places.
                                        if(child.getId().equals("-1")){
                                            mListener.onSelect(parent, parent);
                                        }else {
                                            mListener.onSelect(parent, child);
                                        }

                                        instance.setVisibility(GONE);
                                    }
                                });

                        // With no children, the right list has already been rebuilt empty. The
                        // parent itself is reported as the choice, and the picker closes without a
                        // second tap.
                        if(subTags.size() == 0){
                            mListener.onSelect(parentTag, parentTag);
                            instance.setVisibility(GONE);
                        }
                    }
                });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * select starts at 0, so the first row is highlighted before any tap. convert compares each
     * row's layout position with select: the selected row gets the primary color, and the three
     * divider lines are flipped relative to other rows.
     */
    private class LeftAdapter extends BaseQuickAdapter<Tag, BaseViewHolder>{
        private int select;
        private int primary;
        private int gray;

        public LeftAdapter(Context context, List<Tag> data) {
            super(R.layout.item_market_filter, data);
            select = 0;
            primary = ContextCompat.getColor(context, R.color.color_primary);
            gray = ContextCompat.getColor(context, R.color.font_gray);
        }

        @Override
        protected void convert(BaseViewHolder helper, Tag item) {
            helper.setText(R.id.tvCategory, item.getName());
            if(select == helper.getLayoutPosition()){
                helper.setTextColor(R.id.tvCategory, primary);
                helper.setGone(R.id.lineRight, false);
                helper.setGone(R.id.lineTop, true);
                helper.setGone(R.id.lineBottom, true);
            }else {
                helper.setTextColor(R.id.tvCategory, gray);
                helper.setGone(R.id.lineRight, true);
                helper.setGone(R.id.lineTop, false);
                helper.setGone(R.id.lineBottom, false);
            }
        }

        /**
         * notifyDataSetChanged rebinds every row, which clears the old highlight as well as
         * drawing the new one.
         */
        private void onSelect(int pos){
            select = pos;
            notifyDataSetChanged();
        }

        private Tag getSelect(){
            return getItem(select);
        }
    }

    /**
     * Binds only the name of each child. The parent is stored alongside so a click can be paired
     * with it.
     */
    private class RightAdapter extends BaseQuickAdapter<Tag, BaseViewHolder>{
        private Tag parentTag;

        public RightAdapter(Tag parent, List<Tag> data) {
            super(R.layout.item_market_filter_right, data);
            parentTag = parent;
        }

        @Override
        protected void convert(BaseViewHolder helper, Tag item) {
            helper.setText(R.id.tvCategory, item.getName());
        }

        public Tag getParentTag() {
            return parentTag;
        }
    }
}
