/*
 * Gives TextViews a drawable bounded to its intrinsic size, and adds underline or strike-through
 * to their paint flags.
 */
package com.dranodor.base.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * TextView 辅助
 */
public class TextViewHelper {

    /**
     * 带边界的 Drawable，可直接用于 setCompoundDrawables
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables draws nothing for a drawable without bounds, hence the intrinsic
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * 下划线
     */
    public static void setLineBottom(TextView textView) {
        // OR-ing keeps the existing flags, so a repeat call changes nothing; ANTI_ALIAS smooths
        // the drawn line.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 删除线
     */
    public static void setLineCenter(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
