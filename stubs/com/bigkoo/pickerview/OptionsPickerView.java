// Stand-in for Android-PickerView (com.bigkoo:pickerview): a one-column list picker dialog.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each item's getPickerViewText(), or its toString() when it is not an IPickerViewData.
 * Confirming reports the index of the chosen item as options1; options2 and options3 are 0.
 */
public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        /** v is always null: show() is not tied to a clicked view. */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker picker;
    private List<T> items = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        super(builder.context, builder.cancelColor, builder.submitColor);
        listener = builder.listener;
        picker = addColumn(0, 0, null);
        picker.setWrapSelectorWheel(false);
    }

    /** The list is read now; the first item is selected. */
    public void setPicker(List<T> options) {
        items = options;
        String[] texts = new String[Math.max(options.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < options.size(); i++) {
            T item = options.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
    }

    @Override
    protected void onSubmit() {
        // With an empty list there is nothing to choose.
        if (listener != null && !items.isEmpty()) listener.onOptionsSelect(picker.getValue(), 0, 0, null);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int cancelColor;
        private int submitColor;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Text color (a color value, not a resource id) of "取消". */
        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /** Text color of "确定". */
        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
