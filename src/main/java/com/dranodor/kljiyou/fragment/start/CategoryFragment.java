/*
 * Shows the category grid. The view step puts a four-column grid adapter on the list and turns the
 * left header icon into a search button. The data step asks MyUtils to load tags, and when its
 * callback runs it fills the adapter from Tag.getCategoryList(). Tapping the icon opens
 * CollectionListActivity with a null argument.
 */
package com.dranodor.kljiyou.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CollectionListActivity;
import com.dranodor.kljiyou.adapter.tag.CategoryAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;

import java.util.List;

public class CategoryFragment extends BaseFragment<CategoryFragment> {

    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.rvCategory)
    RecyclerView rvCategory;
    Unbinder unbinder;

    private CategoryAdapter adapter;

    public static CategoryFragment newFragment() {
        return newInstance(CategoryFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_category;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        initTopMessage(getString(R.string.category));
        ivLeft.setImageResource(R.mipmap.btn_category_search);
        ivLeft.setVisibility(View.VISIBLE);
        // The adapter is created here, before initData runs, because setData later fills this same
        // instance.
        adapter = new CategoryAdapter(mActivity);
        AdapterUtil.initNormal(rvCategory, new GridLayoutManager(mActivity, 4), adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {
        // The callback carries no data, so setData reads the categories afterwards from Tag's
        // static list. The null check skips the update when the bound list field is null, as it
        // may be if the callback arrives after the view is gone.
        MyUtils.getTagList(mActivity, () -> {
            if (rvCategory != null) {
                setData();
            }
        });
    }

    private void setData() {
        // This check is repeated so that setData does nothing without the list view, whoever calls
        // it.
        if (rvCategory != null) {
            List<Tag> categoryList = Tag.getCategoryList();
            AdapterUtil.dataNew(adapter, categoryList);
        }
    }

    @OnClick(R.id.ivLeft)
    public void onViewClicked() {
        CollectionListActivity.goActivity(mActivity, null);
    }

}
