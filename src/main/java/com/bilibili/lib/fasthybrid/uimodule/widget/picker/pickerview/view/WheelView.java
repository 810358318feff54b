package com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

/** One turning column of a small app's picker: the texts of its items and the selected one. */
public class WheelView extends NumberPicker {

    /** How the lines around the selected item are drawn. */
    public enum DividerType {
        FILL, WRAP
    }

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** The column's items; an empty column shows one blank item. The selection stays in range. */
    public void setItems(List<?> items) {
        int selected = getValue();
        String[] texts = new String[Math.max(1, items == null ? 0 : items.size())];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items == null || i >= items.size() ? "" : String.valueOf(items.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setValue(Math.min(selected, texts.length - 1));
    }
}
