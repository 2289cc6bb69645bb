// Stand-in for Android-PickerView (com.bigkoo:pickerview): an item that names itself in a picker.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    /** The text the options picker shows for this item. */
    String getPickerViewText();
}
