/*
 * Hosts three sections (intro, goods, forum) that swap fragments into one container, with the
 * label and underline of the chosen section highlighted. initLayout reads a list of strings and a
 * starting index from the Intent and creates all three fragments once, so switching sections
 * reuses the same instances. initData selects the intro section by calling the same click handler
 * a tap would. The list and index are exposed through public accessors.
 */
package com.dranodor.kljiyou.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.collection.FilterFragment;
import com.dranodor.kljiyou.fragment.collection.IntroFragment;
import com.dranodor.kljiyou.fragment.collection.PostFragment;

import java.util.ArrayList;
import java.util.List;

public class CollectionDetailActivity extends BaseActivity<CollectionDetailActivity> {

    @BindView(R.id.llIntro)
    LinearLayout llIntro;
    @BindView(R.id.lineIntro)
    View lineIntro;
    @BindView(R.id.tvIntro)
    TextView tvIntro;
    @BindView(R.id.lineGoods)
    View lineGoods;
    @BindView(R.id.tvGoods)
    TextView tvGoods;
    @BindView(R.id.lineForum)
    View lineForum;
    @BindView(R.id.tvForum)
    TextView tvForum;

    /**
     * Filled by an unchecked cast of the serialized extra; goActivity always passes an ArrayList,
     * which is Serializable.
     */
    private List<String> collectionList;
    /**
     * Falls back to 0 when the extra is missing.
     */
    private int index;

    private IntroFragment introFragment;
    private FilterFragment filterFragment;
    private PostFragment postFragment;

    /**
     * Takes an ArrayList rather than a List because putExtra needs a Serializable type.
     */
    public static void goActivity(Activity from, ArrayList<String> collectionList, int index) {
        Intent intent = new Intent(from, CollectionDetailActivity.class);
        intent.putExtra("collectionList", collectionList);
        intent.putExtra("index", index);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        collectionList = (List<String>) mIntent.getSerializableExtra("collectionList");
        index = mIntent.getIntExtra("index", 0);
        introFragment = IntroFragment.newFragment();
        filterFragment = FilterFragment.newFragment();
        postFragment = PostFragment.newFragment();
        return R.layout.activity_collection;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Reusing the click handler means the first section gets exactly the same highlight and
        // fragment swap as a real tap.
        onClick(llIntro);
    }

    @OnClick({R.id.llIntro, R.id.llGoods, R.id.llForum})
    public void onClick(View view) {
        // Every call first resets all three labels and underlines to the unselected colours, and
        // then the switch highlights only the tapped one; without the reset, earlier choices would
        // stay highlighted.
        int normalColor = ContextCompat.getColor(mActivity, R.color.font_gray);
        int lightColor = ContextCompat.getColor(mActivity, R.color.line_gray);
        int primaryColor = ContextCompat.getColor(mActivity, R.color.font_primary);
        tvIntro.setTextColor(normalColor);
        tvGoods.setTextColor(normalColor);
        tvForum.setTextColor(normalColor);
        lineIntro.setBackgroundColor(lightColor);
        lineGoods.setBackgroundColor(lightColor);
        lineForum.setBackgroundColor(lightColor);
        // A view id outside the three cases leaves every section unselected and keeps whatever
        // fragment is showing.
        switch (view.getId()) {
            case R.id.llIntro:
                tvIntro.setTextColor(primaryColor);
                lineIntro.setBackgroundColor(primaryColor);
                // Each case puts its matching fragment, created once in initLayout, into the
                // rlFragment container.
                FragmentUtils.replace(mFragmentManager, introFragment, R.id.rlFragment);
                break;
            case R.id.llGoods:
                tvGoods.setTextColor(primaryColor);
                lineGoods.setBackgroundColor(primaryColor);
                FragmentUtils.replace(mFragmentManager, filterFragment, R.id.rlFragment);
                break;
            case R.id.llForum:
                tvForum.setTextColor(primaryColor);
                lineForum.setBackgroundColor(primaryColor);
                FragmentUtils.replace(mFragmentManager, postFragment, R.id.rlFragment);
                break;
        }
    }

    public List<String> getCollectionList() {
        return collectionList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
