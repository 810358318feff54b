package com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.ColumnChangeListener;
import common.MultiSelectListener;

/** A picker of independent columns (a small app's multiSelector): each column turns on its own. */
public class NoLinkOptionsPickerView<T> extends BasePickerView {
    private final MultiSelectListener listener;
    private final ColumnChangeListener columnListener;
    private final List<WheelView> wheels = new ArrayList<>();
    private List<Integer> selected = Collections.emptyList();

    public NoLinkOptionsPickerView(Context context, MultiSelectListener listener, ColumnChangeListener columnListener,
                                   boolean outSideCancelable, int cancelColor, int submitColor) {
        super(context, outSideCancelable, cancelColor, submitColor);
        this.listener = listener;
        this.columnListener = columnListener;
    }

    public void setSelectedOptions(List<Integer> selected) {
        this.selected = selected == null ? Collections.<Integer>emptyList() : selected;
    }

    public void setPicker(List<? extends List<?>> columnsItems) {
        for (int i = 0; i < columnsItems.size(); i++) {
            final int column = i;
            WheelView wheel;
            if (i < wheels.size()) {
                wheel = wheels.get(i);
            } else {
                wheel = addColumn();
                wheels.add(wheel);
                wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                    if (columnListener != null) {
                        columnListener.onColumnChange(column, newValue);
                    }
                });
            }
            wheel.setItems(columnsItems.get(i));
            Integer position = i < selected.size() ? selected.get(i) : null;
            wheel.setValue(position == null ? 0 : Math.max(0, Math.min(position, wheel.getMaxValue())));
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            int[] values = new int[wheels.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = wheels.get(i).getValue();
            }
            listener.onSelect(v, values);
        }
    }
}
