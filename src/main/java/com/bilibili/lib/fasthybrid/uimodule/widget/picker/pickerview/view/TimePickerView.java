package com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import common.TimeSelectListener;

/**
 * A date or time picker: one column for each shown field (type: year, month, day, hour, minute,
 * second). The picked date is kept within the range (start, end), either end open.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimeSelectListener listener;
    @Nullable
    private final Calendar start;
    @Nullable
    private final Calendar end;
    private final WheelView[] wheels = new WheelView[FIELDS.length];
    private final int firstYear;

    public TimePickerView(Context context, TimeSelectListener listener, boolean[] type, @Nullable Calendar start,
                          @Nullable Calendar end, @Nullable Calendar date, boolean outSideCancelable,
                          int cancelColor, int submitColor) {
        super(context, outSideCancelable, cancelColor, submitColor);
        this.listener = listener;
        this.start = start;
        this.end = end;
        Calendar selected = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        firstYear = start != null ? start.get(Calendar.YEAR) : selected.get(Calendar.YEAR) - 100;
        int lastYear = end != null ? end.get(Calendar.YEAR) : selected.get(Calendar.YEAR) + 100;
        int[] counts = {Math.max(1, lastYear - firstYear + 1), 12, 31, 24, 60, 60};
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            List<String> items = new ArrayList<>();
            for (int n = 0; n < counts[i]; n++) {
                items.add(String.valueOf(i == 0 ? firstYear + n : i == 1 || i == 2 ? n + 1 : n));
            }
            wheels[i] = addColumn();
            wheels[i].setItems(items);
            int value = selected.get(FIELDS[i]);
            wheels[i].setValue(Math.max(0, Math.min(i == 0 ? value - firstYear : i == 2 ? value - 1 : value, counts[i] - 1)));
        }
    }

    @Override
    protected void onSubmit(View v) {
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.MILLISECOND, 0);
        int day = picked.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                int value = wheels[i].getValue();
                if (i == 2) {
                    day = value + 1;
                } else {
                    picked.set(FIELDS[i], i == 0 ? firstYear + value : value);
                }
            }
        }
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (start != null && picked.before(start)) {
            picked = (Calendar) start.clone();
        }
        if (end != null && picked.after(end)) {
            picked = (Calendar) end.clone();
        }
        if (listener != null) {
            listener.onTimeSelect(picked.getTime(), v);
        }
    }
}
