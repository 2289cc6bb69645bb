// Stand-in for Android-PickerView (com.bigkoo:pickerview): the dialog shared by both pickers.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A dialog of NumberPicker columns with the buttons "取消" and "确定". Only "确定" reports the
 * selection. The columns live as long as the picker, so reopening shows the last choice.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected final LinearLayout columns;
    private final int cancelColor;
    private final int submitColor;
    private AlertDialog dialog;

    BasePickerView(Context context, int cancelColor, int submitColor) {
        this.context = context;
        this.cancelColor = cancelColor;
        this.submitColor = submitColor;
        columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Called when "确定" is tapped. */
    protected abstract void onSubmit();

    protected NumberPicker addColumn(int min, int max, NumberPicker.Formatter formatter) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(formatter);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        columns.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void show() {
        if (dialog == null) {
            // An AlertDialog of plain NumberPickers stands in for the library's own wheel views
            // and bottom dialog, so its look and its gestures differ from the real pickers.
            dialog = new AlertDialog.Builder(context)
                    .setView(columns)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            onSubmit();
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    if (cancelColor != 0) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
                    if (submitColor != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(submitColor);
                }
            });
        }
        dialog.show();
    }
}
