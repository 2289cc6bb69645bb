/*
 * Lets the user write a review and give a star rating for each order line, and writes each edit
 * straight back into the matching OrderLine held by the adapter. convert fills the row from the
 * item, then attaches listeners that find the current item by layout position when they fire. The
 * caller can then read the typed text and scores from getData().
 */
package com.dranodor.kljiyou.adapter.order;

import android.app.Activity;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dranodor.base.domain.OrderLine;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 评价商品
 *
 */

public class ReviewAdapter extends BaseQuickAdapter<OrderLine, BaseViewHolder> {

    private Activity mActivity;

    public ReviewAdapter(Activity activity) {
        super(R.layout.item_review, new ArrayList<OrderLine>());
        this.mActivity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, OrderLine orderLine) {
        ImageView ivProduct = baseViewHolder.getView(R.id.ivProduct);
        GlideUtils.load(mActivity, "http://cdn.shop.example/", MyUtils.getImgMain(orderLine.getImages()), ivProduct);
        baseViewHolder.setText(R.id.tvName, orderLine.getProductName());
        EditText etReview = baseViewHolder.getView(R.id.etReview);
        // Rows are recycled. The watcher left on this EditText by an earlier bind is kept in its
        // tag, and it is removed first so that the setText below does not write this item's text
        // into another OrderLine.
        if (etReview.getTag() instanceof TextWatcher) {
            etReview.removeTextChangedListener((TextWatcher) etReview.getTag());
        }
        // The watcher is not attached yet, so filling the field here does not change the model.
        etReview.setText(orderLine.getContent());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The item is looked up when the text changes rather than captured at bind time,
                // so the edit reaches whichever OrderLine the recycled row shows now.
                OrderLine ol = getItem(baseViewHolder.getLayoutPosition());
                ol.setContent(s.toString());
            }
        };
        etReview.addTextChangedListener(watcher);
        // Storing the watcher in the tag lets the next bind of this view find it and remove it.
        etReview.setTag(watcher);
        AppCompatRatingBar rbDescriptionPoint = baseViewHolder.getView(R.id.rbDescriptionPoint);
        // The old listener is cleared before setRating so that showing this item's score does not
        // fire a change into the item bound earlier.
        rbDescriptionPoint.setOnRatingBarChangeListener(null);
        rbDescriptionPoint.setRating(orderLine.getPoint());
        rbDescriptionPoint.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                OrderLine ol = getItem(baseViewHolder.getLayoutPosition());
                // The cast truncates the float rating, so 3.5 stars is stored as 3.
                ol.setPoint((int) rating);
            }
        });
    }
}
