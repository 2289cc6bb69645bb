/*
 * Shows the sub-tags of one Tag, passed in through the launching Intent, as a vertical list.
 * goActivity stores the tag under the "tag" extra and initLayout reads it back. initView then uses
 * it for the title and initData uses it for the list contents, so both depend on initLayout having
 * stored it first. The selected tag is kept only in a field that other code reads and writes
 * through the getter and setter.
 */
package com.dranodor.kljiyou.activity.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dranodor.base.domain.Tag;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.tag.CategorySubTagAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;

public class CategorySubTagActivity extends BaseActivity<CategorySubTagActivity> {

    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    /**
     * Read from the "tag" extra; if it is null, initView throws when it reads the name.
     */
    private Tag mTag;
    private Tag selectTag;
    private CategorySubTagAdapter categorySubTagAdapter;

    /**
     * The "tag" key must match the key initLayout reads.
     */
    public static void goActivity(Context context, Tag tag) {
        Intent intent = new Intent(context, CategorySubTagActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mTag = (Tag) mIntent.getSerializableExtra("tag");
        return R.layout.activity_category_sub_tag;
    }

    @Override
    protected void initView() {
        initTopBackMessage(mTag.getName());
        categorySubTagAdapter = new CategorySubTagAdapter(mActivity);
        AdapterUtil.initNormal(rvContent, new LinearLayoutManager(mActivity), categorySubTagAdapter);
    }

    @Override
    protected void initData() {
        // The list is filled from the sub-tags of the tag received at launch, so no server request
        // is made here.
        AdapterUtil.dataNew(categorySubTagAdapter, mTag.getSubTags());
    }

    public Tag getSelectTag() {
        return selectTag;
    }

    public void setSelectTag(Tag selectTag) {
        this.selectTag = selectTag;
    }

}
