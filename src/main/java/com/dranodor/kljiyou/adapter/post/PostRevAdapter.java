/*
 * Lists the follow-up replies under a collected post. Each row shows the author's avatar and name,
 * the time, the like count, the text and a like checkbox. The checkbox is registered as a child
 * click, and point sends the like request for a given row. The row is updated from the server's
 * reply.
 */
package com.dranodor.kljiyou.adapter.post;

import android.app.Activity;

import com.dranodor.base.domain.Favorite;
import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.User;
import com.dranodor.base.domain.response.FavoriteCount;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * 我收藏的帖子跟帖列表Adapter
 *
 */

public class PostRevAdapter extends BaseQuickAdapter<Post, BaseViewHolder> {

    private Activity mActivity;

    public PostRevAdapter(Activity activity) {
        super(R.layout.item_collection_post_review, new ArrayList<Post>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Post post) {
        String time = TimeUtils.getString(post.getCreatedAt(), "MM-dd HH:mm");
        User creator = post.getCreator();
        String name = creator.getNickName();
        String avatar = creator.getAvatar();
        boolean like = post.isLike();

        CircleImageView civAvatar = baseViewHolder.getView(R.id.civAvatar);
        GlideUtils.load(mActivity, "http://cdn.shop.example/", avatar, civAvatar);
        baseViewHolder.setText(R.id.tvName, name);
        baseViewHolder.setText(R.id.tvTime, time);
        baseViewHolder.setText(R.id.tvPoint, String.valueOf(post.getLikeCount()));
        baseViewHolder.setText(R.id.tvDesc, post.getContent());
        // The checkbox is set from the model on each bind, so a recycled row does not keep another
        // post's like state.
        baseViewHolder.setChecked(R.id.cbPoint, like);
        // This sends the checkbox click to the adapter's child-click listener instead of toggling
        // the model here.
        baseViewHolder.addOnClickListener(R.id.cbPoint);
    }

    /**
     * 点赞帖子跟帖
     */
    public void point(final int position) {
        // The Post object is taken when the request starts. The reply updates that object, and the
        // row refreshed is the index passed in.
        final Post post = getItem(position);
        final Favorite favorite = new Favorite(post.getId(), 1);
        Call<FavoriteCount> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).favorite(0, favorite);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<FavoriteCount>() {
            @Override
            public void onSuccess(FavoriteCount result) {
                // The like state and count come from the server reply, not from toggling the old
                // values locally.
                post.setLike(result.isFavorite());
                post.setLikeCount(result.getCount());
                notifyItemChanged(position);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // On failure the post is left as it was, and only the error handling is run.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
