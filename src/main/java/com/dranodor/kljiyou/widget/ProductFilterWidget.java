/*
 * Provides a filter panel with up to three single-choice tag grids and two buttons that report the
 * chosen tag ids to a caller. After inflation, the caller runs init(boolean, boolean, boolean) to
 * show or hide each section. The grids themselves are built only when MyUtils.getTagList reports
 * success, and one QuickManager is stored per section. initListener then wires the reset and
 * filter buttons, which read or reset each grid's FilterAdapter through those managers. Each grid
 * starts with a tag whose id is null, so picking it, or never building that grid, reports null for
 * that section.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterWidget extends LinearLayout {

    private Context mContext;
    /**
     * There is one manager per section. Each stays null until its grid is built in the success
     * callback, and every reader checks for null first.
     */
    private QuickManager quickShop;
    private QuickManager quickCategory;
    private QuickManager quickTopic;

    public ProductFilterWidget(Context context) {
        super(context);
        init(context);
    }

    public ProductFilterWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductFilterWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProductFilterWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates the layout into this view so that the findViewById calls in the other methods
     * resolve against it. Every constructor runs this first.
     */
    private void init(Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_product_filter, this);
    }

    /**
     * Call this after construction. The visibility flags apply at once, but the grids are built
     * only inside the success callback. Until it fires, the tag getters return null and reset
     * leaves the grids alone.
     */
    public void init(final boolean shop, final boolean category, final boolean topic) {
        LinearLayout llShop = (LinearLayout) findViewById(R.id.llShop);
        LinearLayout llCategory = (LinearLayout) findViewById(R.id.llCategory);
        LinearLayout llTopic = (LinearLayout) findViewById(R.id.llTopic);

        if (shop) {
            llShop.setVisibility(VISIBLE);
        } else {
            llShop.setVisibility(GONE);
        }

        if (category) {
            llCategory.setVisibility(VISIBLE);
        } else {
            llCategory.setVisibility(GONE);
        }

        if (topic) {
            llTopic.setVisibility(VISIBLE);
        } else {
            llTopic.setVisibility(GONE);
        }

        // The flags are captured as final so that the callback builds only the sections that were
        // made visible.
        MyUtils.getTagList(mContext, new MyUtils.TagBack() {
            @Override
            public void onSuccess() {
                if (shop) {
                    initShop();
                }
                if (category) {
                    initCategory();
                }
                if (topic) {
                    initTopic();
                }
            }
        });
    }

    /**
     * A null listener leaves both buttons without click handlers. Both handlers read the managers
     * when clicked, not when wired, so grids built after this call are still seen.
     */
    public void initListener(final Listener listener) {
        if (listener != null) {
            // Reset moves each built grid back to position 0, the null-id tag, and then reports
            // false with all three ids null.
            Button btnReset = (Button) findViewById(R.id.btnRelease);
            btnReset.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quickShop != null) {
                        FilterAdapter adapter = (FilterAdapter) quickShop.getAdapter();
                        if (adapter != null) {
                            adapter.onSelect(0);
                        }
                    }

                    if (quickCategory != null) {
                        FilterAdapter adapter = (FilterAdapter) quickCategory.getAdapter();
                        if (adapter != null) {
                            adapter.onSelect(0);
                        }
                    }

                    if (quickTopic != null) {
                        FilterAdapter adapter = (FilterAdapter) quickTopic.getAdapter();
                        if (adapter != null) {
                            adapter.onSelect(0);
                        }
                    }

                    listener.callBack(false, null, null, null);
                }
            });

            Button btnFilter = (Button) findViewById(R.id.btnFilter);
            btnFilter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The widget hides itself before reporting true with the selected ids. For
                    // example, with the shop grid on its first cell and the category grid on its
                    // third, tagShop is null and tagCategory is the id of the second entry of
                    // Tag.getCategoryList().
                    setVisibility(GONE);
                    listener.callBack(true, getTagShop(), getTagCategory(), getTagTopic());
                }
            });
        }
    }

    public interface Listener {
        void callBack(boolean visibility, String tagShop, String tagCategory, String tagTopic);
    }

    /**
     * Returns null when the manager is unset, its adapter is null, or getSelect gives null.
     * Otherwise it returns the selected tag's id, which is itself null for the first tag. The cast
     * relies on the manager holding the FilterAdapter set in initShop.
     */
    private String getTagShop() {
        String id = null;
        if (quickShop != null) {
            FilterAdapter adapter = (FilterAdapter) quickShop.getAdapter();
            if (adapter != null) {
                Tag tag = adapter.getSelect();
                if (tag != null) {
                    id = tag.getId();
                }
            }
        }
        return id;
    }

    /**
     * Same null rules as getTagShop, applied to the category grid.
     */
    private String getTagCategory() {
        String id = null;
        if (quickCategory != null) {
            FilterAdapter adapter = (FilterAdapter) quickCategory.getAdapter();
            if (adapter != null) {
                Tag tag = adapter.getSelect();
                if (tag != null) {
                    id = tag.getId();
                }
            }
        }
        return id;
    }

    /**
     * Same null rules as getTagShop, applied to the topic grid.
     */
    private String getTagTopic() {
        String id = null;
        if (quickTopic != null) {
            FilterAdapter adapter = (FilterAdapter) quickTopic.getAdapter();
            if (adapter != null) {
                Tag tag = adapter.getSelect();
                if (tag != null) {
                    id = tag.getId();
                }
            }
        }
        return id;
    }

    /**
     * Builds the shop grid from the null-id tag followed by Tag.getGenderList(), three cells to a
     * row.
     */
    private void initShop() {
        List<Tag> shopList = new ArrayList<>();
        shopList.add(getFirstTag());
        shopList.addAll(Tag.getGenderList());
        final FilterAdapter adapter = new FilterAdapter(shopList);
        RecyclerView rvShop = (RecyclerView) findViewById(R.id.rvShop);
        quickShop = new QuickManager(mContext).initRecycler(rvShop)
                .initLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                })
                .setAdapter(adapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // A tap selects only that cell; the previously checked cell is unchecked
                        // when the adapter rebinds.
                        adapter.onSelect(position);
                    }
                });
    }

    /**
     * Mirrors initShop, using Tag.getCategoryList() and the category views.
     */
    private void initCategory() {
        List<Tag> categoryList = new ArrayList<>();
        categoryList.add(getFirstTag());
        categoryList.addAll(Tag.getCategoryList());
        final FilterAdapter adapter = new FilterAdapter(categoryList);
        RecyclerView rvCategory = (RecyclerView) findViewById(R.id.rvCategory);
        quickCategory = new QuickManager(mContext).initRecycler(rvCategory)
                .initLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                })
                .setAdapter(adapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        adapter.onSelect(position);
                    }
                });
    }

    /**
     * Mirrors initShop, using Tag.getTopicList() and the topic views.
     */
    private void initTopic() {
        List<Tag> topicList = new ArrayList<>();
        topicList.add(getFirstTag());
        topicList.addAll(Tag.getTopicList());
        final FilterAdapter adapter = new FilterAdapter(topicList);
        RecyclerView rvTopic = (RecyclerView) findViewById(R.id.rvTopic);
        quickTopic = new QuickManager(mContext).initRecycler(rvTopic)
                .initLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                })
                .setAdapter(adapter)
                .viewEmpty(R.layout.view_adapter_empty)
                .listenerClick(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        adapter.onSelect(position);
                    }
                });
    }

    /**
     * Single-choice adapter: position holds the index of the checked row. It starts at 0, so the
     * first tag is checked before any tap.
     */
    private class FilterAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {

        private int position = 0;

        public FilterAdapter(List<Tag> data) {
            super(R.layout.item_product_filter, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Tag item) {
            String itemString = item.getName();

            helper.setText(R.id.cbItem, itemString);
            // Checks the box only on the row whose layout position equals the stored index.
            helper.setChecked(R.id.cbItem, helper.getLayoutPosition() == position);
        }

        public void onSelect(int position) {
            this.position = position;
            // Rebinds every row because the previously checked row must be unchecked as well as
            // the new one checked.
            notifyDataSetChanged();
        }

        private Tag getSelect() {
            // Looks up the tag at the stored index in the adapter's data.
            return getItem(position);
        }
    }

    /**
     * Creates a fresh leading tag on each call. Its null id is what makes choosing it report null
     * for that section.
     */
    private Tag getFirstTag() {
        Tag tag = new Tag();
        tag.setId(null);
        tag.setName("全部");
        return tag;
    }
}
