/*
 * Lists collections either under one Tag or by free-text search, with paged loading and a toggle
 * for sort order. A null tag in the Intent switches to search mode: the title becomes the search
 * prompt and nothing loads until the keyboard's search action supplies a keyword. getData is the
 * only path to the server. It either restarts from the first page or appends the next page, and
 * its callback updates the total that the load-more listener compares against.
 */
package com.dranodor.kljiyou.activity.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Collection;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.CollectionAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

public class CollectionListActivity extends BaseActivity<CollectionListActivity> {

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.activity_category_list)
    LinearLayout activityCategoryList;
    @BindView(R.id.rvCollection)
    RecyclerView rvCollection;

    private Tag tag;
    private CollectionAdapter collectionAdapter;
    /**
     * Number of items to skip on the next request: 0 for a fresh load, otherwise the count already
     * shown.
     */
    private int offset;
    /**
     * Server-reported total for the current query; the load-more listener stops paging once the
     * adapter holds this many items.
     */
    private int total;
    /**
     * Flips between 1 and 0 and is sent with every request; 1 goes with the sort_des icon and 0
     * with sort_as.
     */
    private int sort = 1;
    @BindView(R.id.ivSort)
    ImageView ivSort;

    public static void goActivity(Context context, Tag tag) {
        Intent intent = new Intent(context, CollectionListActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        tag = (Tag) mIntent.getSerializableExtra("tag");
        return R.layout.activity_category_list;
    }

    @Override
    protected void initView() {
        String title;
        if (tag == null) {
            title = "搜索资料库";
        } else {
            title = tag.getName();
        }
        initTopBackMessage(title);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean isSearch = false;
            // Only the search action is consumed; returning false leaves other editor actions to
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getData(false);
                isSearch = true;
            }
            return isSearch;
        });
        collectionAdapter = new CollectionAdapter(mActivity);
        AdapterUtil.initNormalMore(rvCollection, new LinearLayoutManager(mActivity), collectionAdapter, () -> {
            // With 40 items shown and a total of 40, the list is marked as ended; with 20 of 40,
            // the next page is requested starting at offset 20.
            int current = collectionAdapter.getData().size();
            if (current >= total) {
                collectionAdapter.loadMoreEnd(true);
            } else {
                getData(true);
            }
        });
    }

    @Override
    protected void initData() {
        if (tag != null)
            getData(false);
        else
            tvTotal.setText("输入志号、名称或专题后进行搜索");
    }

    @OnClick(R.id.ivSort)
    public void onViewClicked() {
        sort();
    }

    private void sort() {
        if (sort == 1) {
            sort = 0;
            ivSort.setImageResource(R.mipmap.topbar_btn_sort_as);
        } else {
            sort = 1;
            ivSort.setImageResource(R.mipmap.topbar_btn_sort_des);
        }
        // A new order restarts from the first page instead of appending to the old list.
        getData(false);
    }

    private void getData(boolean more) {
        if (!more) {
            offset = 0;
            // Only fresh loads show the loading dialog.
            loading.show();
        } else {
            offset = collectionAdapter.getData().size();
        }
        String keyword = etSearch.getText().toString().trim();
        // without a tag, searching needs a keyword
        if (tag == null && TextUtils.isEmpty(keyword)) {
            // Matches the show above for a fresh load, so the dialog does not stay up when no
            // request is sent.
            loading.dismiss();
            return;
        }
        Call<TotalList<Collection>> call = HttpUtils
                .call(HttpUtils.Head.common, HttpUtils.Factory.gson)
                .collectionList(keyword, tag == null ? null : tag.getId(), sort, offset, 20);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Collection>>() {
            @Override
            public void onSuccess(TotalList<Collection> result) {
                loading.dismiss();
                // A null rvCollection means the views are no longer bound, so a late result is
                // dropped.
                if (result != null && rvCollection != null) {
                    total = result.getTotalCount();
                    String sTotal = String.format(getString(R.string.search_total), total);
                    tvTotal.setText(sTotal);
                    // The more flag is passed on so that a fresh load and a next page are handled
                    // differently.
                    AdapterUtil.data(collectionAdapter, result.getObjects(), more);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
