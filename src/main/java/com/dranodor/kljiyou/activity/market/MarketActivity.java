/*
 * Shows market price pages in a ViewPager, one page per top-level tag, with a search box, a filter
 * panel of child tags and arrow buttons between pages. initData takes tags from Tag.getMarketList,
 * or from the server if that list holds no top-level tag, and splits them into leftList and
 * rightList, which share indexes. It then fills the filter widget and pager. tagPosition,
 * selectTag and searchKey are exposed through public getters, and changes to them are announced by
 * posting a marketRefresh event on the RxUtils bus.
 */
package com.dranodor.kljiyou.activity.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.InputUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.market.MarketPagerAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MarketFilterWidget;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MarketActivity extends BaseActivity<MarketActivity> {
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.tvFilter)
    TextView tvFilter;
    @BindView(R.id.llInfo)
    LinearLayout llInfo;
    @BindView(R.id.cFilter)
    MarketFilterWidget cFilter;
    @BindView(R.id.ibLeft)
    ImageButton ibLeft;
    @BindView(R.id.ibRight)
    ImageButton ibRight;
    @BindView(R.id.tvTag)
    TextView tvTag;
    @BindView(R.id.vPager)
    ViewPager vPager;

    /**
     * Null until the first search; set only when the keyboard's search action fires.
     */
    private String searchKey;
    /**
     * Index into leftList of the page shown; onPageSelected keeps it equal to the pager's current
     * item.
     */
    private int tagPosition;
    /**
     * True only between a filter choice that moves the pager and the onPageSelected call it
     * causes; it makes that call keep selectTag and skip its own refresh.
     */
    private boolean select = false;
    /**
     * Child tag picked in the filter panel; while it is null, getTag falls back to the current
     * page's top-level tag.
     */
    private Tag selectTag;
    private List<Tag> leftList = new ArrayList<>();
    /**
     * Entry i holds the children of leftList entry i, and may be an empty list.
     */
    private List<List<Tag>> rightList = new ArrayList<>();

    public static void goActivity(Activity activity) {
        Intent intent = new Intent(activity, MarketActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_market;
    }

    @Override
    protected void initView() {
        initTopBackMessage(getString(R.string.market_quotation));

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputUtils.hideSoftInput(mActivity);
                    // The key is stored before the event is posted, so anything answering the
                    // event through getSearchKey sees the new text.
                    searchKey = etSearch.getText().toString().trim();
                    RxUtils.get().post(new RxEvent(RxEvent.ID.marketRefresh, ""));
                    flag = true;
                }
                return flag;
            }
        });

        cFilter.setListener(new MarketFilterWidget.Listener() {
            @Override
            public void onSelect(Tag parentTag, Tag selectTag) {
                // find the page of the parent tag
                for (int i = 0; i < leftList.size(); i++) {
                    // If no top-level tag has the parent's id, tagPosition keeps its old value and
                    // the current page stays. If ids repeat, the last match wins.
                    Tag tag = leftList.get(i);
                    if (tag.getId().equals(parentTag.getId())) {
                        tagPosition = i;
                    }
                }
                MarketActivity.this.selectTag = selectTag;
                // Must be set before setCurrentItem, because a page change calls onPageSelected,
                // which reads and then resets this flag. On the page already shown there is no
                // page change, so it stays false and the next page change clears the selection.
                select = vPager.getCurrentItem() != tagPosition;
                vPager.setCurrentItem(tagPosition);
                RxUtils.get().post(new RxEvent(RxEvent.ID.marketRefresh, ""));
                setTagView();
            }
        });
    }

    @Override
    protected void initData() {
        getTagList();
    }

    /**
     * The server is asked only when the local list yields no top-level tag; both paths end in the
     * same three setup calls.
     */
    private void getTagList() {
        getLeftRight(Tag.getMarketList());
        if (leftList.size() > 0) {
            cFilter.initRecycler(leftList, rightList);
            setPager();
            setTagView();
        } else {
            Call<List<Tag>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).tag(8);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Tag>>() {
                @Override
                public void onSuccess(List<Tag> result) {
                    if (result != null) {
                        getLeftRight(result);
                        // An answer without a top-level tag leaves the screen unset, because
                        // setTagView and getTag index into leftList.
                        if (leftList.isEmpty()) return;
                        cFilter.initRecycler(leftList, rightList);
                        setPager();
                        setTagView();
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    /**
     * Appends to leftList and rightList without clearing them, so it is called once per load. Only
     * one level of subTags is flattened in. Example: A (no parent) with subTag B (parent A), plus
     * C (no parent), gives leftList [A, C] and rightList [[B], []].
     */
    private void getLeftRight(List<Tag> list) {
        // The server nests the child tags in subTags: they join the list to be found by parent id.
        List<Tag> all = new ArrayList<>(list);
        for (Tag tag : list) {
            if (tag.getSubTags() != null) all.addAll(tag.getSubTags());
        }
        list = all;
        //左侧list
        for (Tag tag : list) {
            if (TextUtils.isEmpty(tag.getParentId())) {
                leftList.add(tag);
            }
        }
        //右侧list
        for (Tag leftTag : leftList) {
            List<Tag> l = new ArrayList<>();
            for (Tag tag : list) {
                // Top-level tags are skipped here, which also keeps equals from being called on a
                // null parent id.
                if (TextUtils.isEmpty(tag.getParentId())) {
                    continue;
                }
                if (tag.getParentId().equals(leftTag.getId())) {
                    l.add(tag);
                }
            }
            rightList.add(l);
        }
    }

    /**
     * A new page-change listener is added on each call, so this runs once after the tag lists are
     * built.
     */
    private void setPager() {
        vPager.setAdapter(new MarketPagerAdapter(mFragmentManager, leftList));
        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe or an arrow press clears selectTag and posts a refresh. A change caused
                // by onSelect only resets the flag, since onSelect posts its own refresh right
                // after.
                tagPosition = position;
                if (!select) {
                    selectTag = null;
                    RxUtils.get().post(new RxEvent(RxEvent.ID.marketRefresh, ""));
                } else {
                    select = false;
                }
                setTagView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first page gets no onPageSelected call, so its initial refresh is posted here,
        // once the pager has laid out its pages (they listen from their initData).
        vPager.post(() -> RxUtils.get().post(new RxEvent(RxEvent.ID.marketRefresh, "")));
    }

    /**
     * Arrow visibility follows the position: with 3 tags, index 0 shows only the right arrow,
     * index 2 only the left one and index 1 both.
     */
    private void setTagView() {
        Tag tag = getTag();
        tvTag.setText(tag.getName());
        if (tagPosition == 0) {
            ibLeft.setVisibility(View.GONE);
            ibRight.setVisibility(View.VISIBLE);
        } else if (tagPosition == leftList.size() - 1) {
            ibLeft.setVisibility(View.VISIBLE);
            ibRight.setVisibility(View.GONE);
        } else {
            ibLeft.setVisibility(View.VISIBLE);
            ibRight.setVisibility(View.VISIBLE);
        }
    }

    public Tag getTag() {
        // Needs a non-empty leftList and a tagPosition within it, which the load path guarantees
        // before the first call.
        return selectTag == null ? leftList.get(tagPosition) : selectTag;
    }

    public int getTagPosition() {
        return tagPosition;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setInfoVisible(boolean isVisible) {
        if (isVisible) {
            llInfo.setVisibility(View.VISIBLE);
        } else {
            llInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the filter panel between shown and hidden, or turns to the neighbouring page.
     */
    @OnClick({R.id.tvFilter, R.id.ibLeft, R.id.ibRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The arrows go to the neighbouring tag's page; onPageSelected does the rest.
            case R.id.ibLeft:
                // No bounds check here, because setTagView hides the arrow that would step past
                // either end of leftList.
                vPager.setCurrentItem(tagPosition - 1);
                break;
            case R.id.ibRight:
                vPager.setCurrentItem(tagPosition + 1);
                break;
            case R.id.tvFilter:
                // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
                if (cFilter.getVisibility() == View.VISIBLE) {
                    cFilter.setVisibility(View.GONE);
                } else {
                    cFilter.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
