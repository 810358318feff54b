package com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

import common.OptionsSelectListener;

/**
 * A picker of one to three columns. Linked, the second column lists the items of the first's
 * selection and the third those of the first two's (a province, its cities, their districts).
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OptionsSelectListener listener;
    private final boolean linkage;
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private final WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;
    private int select1;
    private int select2;
    private int select3;

    public OptionsPickerView(Context context, OptionsSelectListener listener, boolean linkage, boolean outSideCancelable,
                             int cancelColor, int submitColor) {
        super(context, outSideCancelable, cancelColor, submitColor);
        this.listener = listener;
        this.linkage = linkage;
        wheel1 = addColumn();
    }

    public void setPicker(List<T> options) {
        setPicker(options, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1 == null ? Collections.<T>emptyList() : options1;
        this.options2 = options2;
        this.options3 = options3;
        if (options2 != null && wheel2 == null) {
            wheel2 = addColumn();
            wheel2.setOnValueChangedListener((picker, oldValue, newValue) -> refreshThird());
        }
        if (options3 != null && wheel3 == null) {
            wheel3 = addColumn();
        }
        wheel1.setOnValueChangedListener((picker, oldValue, newValue) -> refreshSecond());
        wheel1.setItems(this.options1);
        wheel1.setValue(Math.min(select1, wheel1.getMaxValue()));
        refreshSecond();
        if (wheel2 != null) {
            wheel2.setValue(Math.min(select2, wheel2.getMaxValue()));
            refreshThird();
        }
        if (wheel3 != null) {
            wheel3.setValue(Math.min(select3, wheel3.getMaxValue()));
        }
    }

    private void refreshSecond() {
        if (wheel2 != null && options2 != null) {
            int index = linkage ? wheel1.getValue() : 0;
            wheel2.setItems(index < options2.size() ? options2.get(index) : null);
            refreshThird();
        }
    }

    private void refreshThird() {
        if (wheel3 != null && options3 != null && wheel2 != null) {
            int first = linkage ? wheel1.getValue() : 0;
            int second = linkage ? wheel2.getValue() : 0;
            List<List<T>> group = first < options3.size() ? options3.get(first) : null;
            wheel3.setItems(group != null && second < group.size() ? group.get(second) : null);
        }
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        select1 = option1;
        select2 = option2;
        select3 = option3;
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(),
                    wheel3 == null ? 0 : wheel3.getValue(), v);
        }
    }
}
