/*
 * Manages a shop's two-level tag tree. It loads the tags and flattens them into one list, each
 * parent row followed by its children, and lets the user add, rename, delete, promote and
 * drag-reorder entries. Each change is one token-authenticated request keyed by the shop's id.
 * Most successes reload the whole tree through getShopTag, while a rename only patches the row in
 * place. Dragging starts only from the adapter's move callback, which records startPosition; the
 * drop position is sent to the server when the dragged view is cleared.
 */
package com.dranodor.kljiyou.activity.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.ClassifyAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ClassifyManagerActivity extends BaseActivity<ClassifyManagerActivity> {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    /**
     * Read from the launching intent in initLayout, before initView builds the adapter with it;
     * every request below uses its id.
     */
    private Shop mShop;
    private ClassifyAdapter classifyAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Adapter position of the row whose drag handle was pressed. clearView compares the drop
     * position with it, and moveLevel uses it to fetch the dragged tag.
     */
    private int startPosition;

    public static void goActivity(Context context, Shop shop) {
        Intent intent = new Intent(context, ClassifyManagerActivity.class);
        intent.putExtra("shop", shop);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        return R.layout.activity_classify;
    }

    @Override
    protected void initView() {
        initTopBackMessage("分类管理");
        classifyAdapter = new ClassifyAdapter(mActivity, mShop, new ClassifyAdapter.ItemChildClickListener() {
            @Override
            public void oneAdd(int position) {
                // Adds a child under the tapped row: the dialog's text becomes the new tag's name
                // and the row's id becomes parentId. An empty entry adds nothing.
                Classify classify = classifyAdapter.getItem(position);
                ViewUtils.showLevel(mActivity, "", new ViewUtils.LevelListener() {
                    @Override
                    public void level(String level) {
                        if (classify != null && !TextUtils.isEmpty(level)) addLevel(classify.getId(), level);
                    }
                });
            }

            @Override
            public void change(int position) {
                ViewUtils.showDeleteAlert(mActivity, "您确定要将它变成一级分类吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeLevel(position);
                    }
                });
            }

            @Override
            public void edit(int position) {
                // The current name prefills the dialog, and updateLevel ignores an empty result.
                Classify classify = classifyAdapter.getItem(position);
                ViewUtils.showLevel(mActivity, classify.getName(), new ViewUtils.LevelListener() {
                    @Override
                    public void level(String level) {
                        updateLevel(position, level);
                    }
                });
            }

            @Override
            public void delete(int position) {
                ViewUtils.showDeleteAlert(mActivity, "您确定要删除此分类吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLevel(position);
                    }
                });
            }

            @Override
            public void move(RecyclerView.ViewHolder holder) {
                // moveLevel later reads the dragged tag from this position, so it is saved before
                // startDrag begins moving views.
                startPosition = holder.getLayoutPosition();
                itemTouchHelper.startDrag(holder);
            }
        });
        AdapterUtil.initNormal(rvContent, new LinearLayoutManager(mActivity), classifyAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvContent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        // Reloads the tree on every resume; this also covers the first display, since initData
        // does nothing.
        super.onResume();
        getShopTag();
    }

    /**
     * Adds a tag with a null parent, so addLevel sends no parentId key.
     */
    @OnClick(2131230781)
    public void onViewClicked() {
        ViewUtils.showLevel(mActivity, "", new ViewUtils.LevelListener() {
            @Override
            public void level(String level) {
                if (!TextUtils.isEmpty(level)) addLevel(null, level);
            }
        });
    }

    /**
     * 添加分类
     */
    private void addLevel(String parentId, String level) {
        Map<String, Object> map = new HashMap<>();
        // parentId is left out for a null or empty parent, as in the toolbar add.
        if (!TextUtils.isEmpty(parentId)) map.put("parentId", parentId);
        map.put("name", level);

        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).createShopTag(mShop.getId(), map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                getShopTag();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void changeLevel(int position) {
        Classify classify = classifyAdapter.getItem(position);
        // Sends null for both the parent and the index, the form the confirmation prompt pairs
        // with making the tag first-level. The tree is reloaded only when the response body is
        // non-null.
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).moveShopTag(mShop.getId(), classify.getId(), null, null);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                if (result != null) {
                    getShopTag();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void updateLevel(int position, String level) {
        Classify classify = classifyAdapter.getItem(position);
        if (classify != null && !TextUtils.isEmpty(level)) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", level);
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).updateShopTag(mShop.getId(), classify.getId(), map);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    // On success only this row's name and view are updated, with no reload;
                    // position is the one captured when the edit started.
                    classify.setName(level);
                    classifyAdapter.notifyItemChanged(position);
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    private void deleteLevel(int position) {
        Classify classify = classifyAdapter.getItem(position);
        if (classify != null) {
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).deleteShopTag(mShop.getId(), classify.getId());
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    // The row at this position is removed locally, then the list is reloaded.
                    classifyAdapter.remove(position);
                    getShopTag();
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    private void getShopTag() {
        // Every change except a rename ends in this reload, and setData runs only while rvContent
        // is non-null.
        Call<List<Classify>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getShopTag(mShop.getId());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Classify>>() {
            @Override
            public void onSuccess(List<Classify> result) {
                if (rvContent != null) setData(result);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void setData(List<Classify> result) {
        // Flattens the tree in display order. Each top-level tag (type 1, idx = its index among
        // top-level tags) is followed by its sub-tags (type 2, idx = index within the parent,
        // parentId = the parent's id). For A with sub-tags a1 and a2, then B, the list is A(idx
        // 0), a1(idx 0), a2(idx 1), B(idx 1). moveLevel relies on these idx and parentId values.
        List<Classify> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            Classify one = result.get(i);
            one.setIdx(i);
            one.setItemType(1);
            list.add(one);
            List<Classify> twoList = one.getSubTags();
            if (twoList != null) {
                for (int j = 0; j < twoList.size(); j++) {
                    Classify two = twoList.get(j);
                    two.setIdx(j);
                    two.setParentId(one.getId());
                    two.setItemType(2);
                    list.add(two);
                }
            }
        }
        AdapterUtil.dataNew(classifyAdapter, list);
    }

    /**
     * onMove only moves views, not the adapter's data, so getItem(target) still returns the tag
     * that sat at the drop slot before the drag. That tag's parentId and idx become the dragged
     * tag's new place. Example with the list above: dragging a2 from position 2 to 1 sends a2's id
     * with parent A and index 0, both taken from a1.
     */
    private void moveLevel(int target) {
        Classify start = classifyAdapter.getItem(startPosition);
        Classify targetL = classifyAdapter.getItem(target);
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).moveShopTag(mShop.getId(), start.getId(), targetL.getParentId(), targetL.getIdx());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                if (result != null) {
                    getShopTag();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off, so drags begin only through startDrag from the adapter's
            // move callback.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Vertical dragging only; the swipe flags are 0, so no swipe gesture is started.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            // Only notifies the adapter of the move; the data list keeps its order until
            // getShopTag reloads it.
            classifyAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        // Set when a drag gesture is selected, and read in clearView to tell that the gesture that
        // ended was a drag.
        private int mLastActionState;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_DRAG:
                    mLastActionState = actionState;
                    break;
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            switch (mLastActionState) {
                case ItemTouchHelper.ACTION_STATE_DRAG:
                    // Drop position after the drag; dropping back at the start slot sends no
                    // request.
                    final int target = viewHolder.getLayoutPosition();
                    if (startPosition != target) moveLevel(target);
                    break;
            }
        }
    };
}
