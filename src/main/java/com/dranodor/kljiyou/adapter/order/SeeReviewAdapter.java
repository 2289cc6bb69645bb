/*
 * Shows a read-only list of submitted reviews. Each row takes the product image and name from the
 * review's OrderLine, the review text, and the score drawn on a rating bar.
 */
package com.dranodor.kljiyou.adapter.order;

import android.app.Activity;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dranodor.base.domain.OrderLine;
import com.dranodor.base.domain.Review;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 查看评价
 *
 */

public class SeeReviewAdapter extends BaseQuickAdapter<Review, BaseViewHolder> {

    private Activity mActivity;

    public SeeReviewAdapter(Activity activity) {
        super(R.layout.item_see_review, new ArrayList<Review>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Review review) {
        OrderLine orderLine = review.getOrderLine();
        ImageView ivProduct = baseViewHolder.getView(R.id.ivProduct);
        GlideUtils.load(mActivity, "http://cdn.shop.example/", MyUtils.getImgMain(orderLine.getImages()), ivProduct);
        baseViewHolder.setText(R.id.tvName, orderLine.getProductName());
        // An empty or null review text shows a fixed placeholder message instead of a blank line.
        if (TextUtils.isEmpty(review.getContent())) {
            baseViewHolder.setText(R.id.tvReview, "没有填写评价。");
        } else {
            baseViewHolder.setText(R.id.tvReview, review.getContent());
        }
        AppCompatRatingBar rbDescriptionPoint = baseViewHolder.getView(R.id.rbDescriptionPoint);
        // The score is set through setProgress, not setRating, so the number of stars shown
        // depends on the bar's max and step size in the layout.
        rbDescriptionPoint.setProgress(review.getPoint().intValue());
    }
}
