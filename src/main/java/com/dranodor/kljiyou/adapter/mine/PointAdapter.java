/*
 * Shows the points history, one row per entry, with the title, the creation time as yyyy-MM-dd
 * HH:mm and a signed change in points.
 */
package com.dranodor.kljiyou.adapter.mine;

import android.app.Activity;
import android.widget.TextView;

import com.dranodor.base.domain.Point;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @Description: 积分
 */
public class PointAdapter extends BaseQuickAdapter<Point, BaseViewHolder> {
    private Activity mActivity;

    public PointAdapter(Activity activity) {
        super(R.layout.item_point, new ArrayList<Point>());
        mActivity=activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Point point) {
        baseViewHolder.setText(R.id.tvTitle,point.getTitle());
        baseViewHolder.setText(R.id.tvCreate, TimeUtils.getString(point.getCreatedAt(),"yyyy-MM-dd HH:mm"));
        TextView tvPoint = (TextView) baseViewHolder.getView(R.id.tvPoint);
        // The sign is written explicitly from p: -30 shows "-30" and 30 shows "+30". Zero counts
        // as non-negative and shows "+0".
        int p=point.getPoint();
        if(p<0){
            tvPoint.setText(String.format(Locale.getDefault(),"-%d", Math.abs(p)));
        }else {
            tvPoint.setText(String.format(Locale.getDefault(),"+%d",Math.abs(p)));
        }
    }
}
