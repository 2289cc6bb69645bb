/*
 * Binds product review rows, joining each review with author details looked up in a user list
 * supplied separately through users(). Names and avatars appear only for authors already present
 * in that list; a review whose author is missing is bound with a blank User. Anonymous reviews
 * skip the lookup and show a fixed name with the placeholder avatar.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;

import com.dranodor.base.domain.Review;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品评论的列表适配器
 */
public class ProductReviewAdapter extends BaseQuickAdapter<Review, BaseViewHolder> {

    private Activity mActivity;
    /**
     * Created by users() on its first non-null list and null until then, so getUser returns a
     * blank User for every review until then.
     */
    private List<User> userList;

    public ProductReviewAdapter(Activity activity) {
        super(R.layout.item_product_review, new ArrayList<Review>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder h, Review item) {
        //判断是否匿名
        String nickName = "匿名用户";
        String avatar = "";
        // Only an anonymous value of 1 hides the author; any other value looks the user up.
        if (item.getAnonymous() != 1) {
            User user = getUser(item.getUserId());
            nickName = user.getNickName();
            avatar = user.getAvatar();
        }
        //评论时间
        String time = TimeUtils.getString(item.getCreatedAt(), "yyyy-MM-dd HH:mm");
        //评论内容
        String content = item.getContent();
        //评分
        BigDecimal point = item.getPoint();

        //绑定数据
        CircleImageView civAvatar = (CircleImageView) h.getView(R.id.civAvatar);
        // A null or empty avatar, as in the anonymous case, shows the bundled placeholder image
        // instead of loading from the network.
        if (TextUtils.isEmpty(avatar)) {
            civAvatar.setImageResource(R.mipmap.ic_user_photo);
        } else {
            GlideUtils.load(mActivity, "http://cdn.shop.example/", avatar, civAvatar);
        }
        h.setText(R.id.tvName, nickName);
        h.setText(R.id.tvTime, time);
        h.setText(R.id.tvContent, content);
        AppCompatRatingBar rbStar = (AppCompatRatingBar) h.getView(R.id.rbStar);
        // intValue drops the fraction, so a score of 4.5 sets progress 4.
        rbStar.setProgress(point.intValue());
    }

    /**
     * 添加用户数据
     */
    public void users(List<User> list, boolean addFlag) {
        // A null list is ignored. When addFlag is true the users are appended to the current ones;
        // when it is false they replace them.
        if (list != null) {
            if (userList == null)
                userList = new ArrayList<>();
            if (!addFlag)
                userList.clear();
            userList.addAll(list);
        }
    }

    /**
     * 通过用户ID获取用户信息
     */
    private User getUser(String id) {
        User user = new User();
        if (userList != null) {
            // The scan does not stop at the first match, so with duplicate ids the last matching
            // user wins; users with a null id never match.
            for (User item : userList) {
                String itemId = item.getId();
                if (itemId != null && itemId.equals(id)) {
                    user = item;
                }
            }
        }
        return user;
    }
}
