/*
 * Binds the rows of a post list. Each row shows the title, follow count, time, author and a "top"
 * label, plus one of three layouts chosen by the number of images. No image shows the intro text.
 * One image is either a full-width banner or a thumbnail beside the intro. Two or more images show
 * a grid of at most four, built from a nested PostImgAdapter. A click on the row or on any grid
 * image opens the detail screen for the post at the holder's current position.
 */
package com.dranodor.kljiyou.adapter.post;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.ScreenUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.PostDetailActivity;
import com.dranodor.kljiyou.activity.category.PostListActivity;
import com.dranodor.kljiyou.threelibrary.AdapterUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;
import java.util.Locale;

/**
 * 帖子列表Adapter
 *
 */
public class PostAdapter extends BaseQuickAdapter<Post, BaseViewHolder> {

    private Activity mActivity;
    private int screenWidth;
    /**
     * Set only by the Fragment constructor. When it is set, the top-label rule no longer depends
     * on the host Activity.
     */
    private String collectionId;

    public PostAdapter(Activity activity) {
        super(R.layout.item_post);
        this.mActivity = activity;
        // The screen width is read once here and reused for every row's banner size.
        screenWidth = ScreenUtils.getScreenWidth(mActivity);
    }

    public PostAdapter(Fragment fragment, String collectionId) {
        super(R.layout.item_post);
        this.mActivity = fragment.getActivity();
        this.collectionId = collectionId;
        screenWidth = ScreenUtils.getScreenWidth(mActivity);
    }

    @Override
    protected void convert(final BaseViewHolder holder, Post post) {
        holder.setText(R.id.tvTitle, post.getTitle());
        holder.setText(R.id.tvFollowCount, String.format(Locale.getDefault(), "%d人跟帖", post.getFollowCount()));

        holder.setText(R.id.tvTime, TimeUtils.getString(post.getCreatedAt(), "MM-dd HH:mm"));
        User create = post.getCreator();
        String name;
        // A post with no creator is shown as anonymous rather than read for a nickname.
        if (create == null) {
            name = "匿名";
        } else {
            name = create.getNickName();
        }
        holder.setText(R.id.tvName, name);

        // The label rule has three cases. A PostListActivity on tab 0 always hides it. On other
        // tabs it shows only for posts pinned to the top of all lists. Any other host, or any list
        // built with a collection id, shows it for either kind of pin.
        if (TextUtils.isEmpty(collectionId)) {
            if (mActivity instanceof PostListActivity) {
                if (((PostListActivity) mActivity).getTabPosition() == 0) {
                    holder.setGone(R.id.tvTop, false);
                } else {
                    holder.setGone(R.id.tvTop, post.isPinAllTop());
                }
            } else {
                holder.setGone(R.id.tvTop, post.isPinTop() || post.isPinAllTop());
            }
        } else {
            holder.setGone(R.id.tvTop, post.isPinTop() || post.isPinAllTop());
        }


        TextView tvIntro = holder.getView(R.id.tvIntro);
        ImageView ivRight = holder.getView(R.id.ivRight);
        ImageView ivBottom = holder.getView(R.id.ivBottom);
        RecyclerView rvImages = holder.getView(R.id.rvImages);
        // All four optional views are reset to GONE first, because a recycled holder may still
        // show the layout of an earlier post.
        tvIntro.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        ivBottom.setVisibility(View.GONE);
        rvImages.setVisibility(View.GONE);
        List<String> imageList = post.images2List();
        if (imageList.size() == 1) {
            if (post.isTile()) { //平铺模式
                // The banner keeps a 640:238 ratio across the screen width less 20dp. For example,
                // 1020 px wide gives 1020 / 640 × 238 = 379 px high.
                int width = screenWidth - ConvertUtils.dp2px(20);
                int height = (int) ((width / 640f) * 238);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivBottom.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                ivBottom.setLayoutParams(layoutParams);
                GlideUtils.load(mActivity, "http://cdn.shop.example/", post.images2List().get(0), ivBottom);
                ivBottom.setVisibility(View.VISIBLE);
            } else {
                tvIntro.setText(post.getIntro());
                tvIntro.setVisibility(View.VISIBLE);
                // The thumbnail asks the image server for the 276×276 style, the same style
                // PostImgAdapter uses for four images.
                GlideUtils.load(mActivity, "http://cdn.shop.example/", post.images2List().get(0) + "?x-oss-process=style/276_276", ivRight);
                ivRight.setVisibility(View.VISIBLE);
            }
        } else if (imageList.size() > 1) {
            List<String> list;
            if (imageList.size() > 4) {
                // subList is a view of the first four entries, so at most four images are shown
                // and the grid has at most four columns.
                list = imageList.subList(0, 4);
            } else {
                list = imageList;
            }
            // One grid column per image puts all the images on a single row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, list.size());
            AdapterUtil.initNormalClick(rvImages, gridLayoutManager, new PostImgAdapter(mActivity, list), new OnItemClickListener() {

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // An image click is sent to the post's detail screen, so tapping an image acts
                    // like tapping the row.
                    goDetail(holder.getLayoutPosition());
                }
            });
            rvImages.setVisibility(View.VISIBLE);
        } else {
            tvIntro.setText(post.getIntro());
            tvIntro.setVisibility(View.VISIBLE);
        }

        holder.getView(R.id.llItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDetail(holder.getLayoutPosition());
            }
        });
    }

    /**
     * The position is read from the holder when the click happens, so the post opened is the one
     * the row shows at that moment.
     */
    private void goDetail(int position) {
        Post post = getItem(position);
        PostDetailActivity.goActivity(mActivity, post);
    }
}
