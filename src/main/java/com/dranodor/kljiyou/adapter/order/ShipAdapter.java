/*
 * Shows the tracking steps of a shipment as a timeline. The row at position 0 is drawn as the
 * current step, and every row below it uses the normal style. If a phone number appears in a
 * step's station text, that number is shown in blue and the whole text becomes clickable. A click
 * opens a confirm dialog, and the dialog can start a call.
 */
package com.dranodor.kljiyou.adapter.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.base.domain.Ship;
import com.dranodor.base.utils.DialogUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * order物流列表Adapter
 *
 */
public class ShipAdapter extends BaseQuickAdapter<Ship.TracesBean, BaseViewHolder> {

    /**
     * This Activity is used for colours, dialogs and starting the call intent.
     */
    public Activity mActivity;

    public ShipAdapter(Activity activity) {
        super(R.layout.item_ship, new ArrayList<Ship.TracesBean>());
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Ship.TracesBean traces) {
        ImageView ivImage = baseViewHolder.getView(R.id.ivImage);
        TextView tvAcceptStation = baseViewHolder.getView(R.id.tvAcceptStation);
        // Only the first row hides its upper connector. INVISIBLE keeps the space so the dot lines
        // up with the other rows. That row also gets the highlighted dot and green text.
        if (baseViewHolder.getLayoutPosition() == 0) {
            baseViewHolder.getView(R.id.vTop).setVisibility(View.INVISIBLE);
            ivImage.setImageResource(R.mipmap.order_ic_tip_express_point_pre);
            tvAcceptStation.setTextColor(ContextCompat.getColor(mActivity, R.color.font_green));
        } else {
            // In this library the boolean passed to setGone is the visible flag, so true shows the
            // connector on every row after the first.
            baseViewHolder.setGone(R.id.vTop, true);
            ivImage.setImageResource(R.mipmap.order_ic_tip_express_point);
            tvAcceptStation.setTextColor(ContextCompat.getColor(mActivity, R.color.font_black));
        }
        baseViewHolder.setText(R.id.tvAcceptTime, traces.getAcceptTime());

        final String all = traces.getAcceptStation();
        final String mobile = StringUtils.getMobile(all);
        if (TextUtils.isEmpty(mobile)) {
            tvAcceptStation.setText(all);
            // The listener is cleared when there is no number, because a recycled row may still
            // carry a dial listener from an earlier item.
            tvAcceptStation.setOnClickListener(null);
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(all);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
            // The span starts at the first place the number occurs and covers exactly 11
            // characters. For example, a number found at index 8 is coloured from 8 to 19.
            int start = all.indexOf(mobile);
            int end = start + 11;

            spannableStringBuilder.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAcceptStation.setText(spannableStringBuilder);
            tvAcceptStation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial(mobile);
                }
            });
        }
    }

    /**
     * Asks the user to confirm first. The call intent for the given number is started only when
     * the positive button is pressed.
     */
    private void dial(final String mobile) {
        DialogUtils.createAlert(mActivity, "提示",
                mobile, "呼叫", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = IntentUtils.getCallIntent(mobile);
                        mActivity.startActivity(intent);
                    }
                }).show();
    }

}
