package common;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;

import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.TimePickerView;
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.WheelView;

import java.util.Calendar;

/** Builds a small app's date or time picker: its shown fields, range and first date. */
public class TimePickerBuilder {
    private final Context context;
    private final TimeSelectListener listener;
    private boolean[] type = {true, true, true, false, false, false};
    private Calendar start;
    private Calendar end;
    private Calendar date;
    private boolean outSideCancelable = true;
    private int cancelColor = Color.GRAY;
    private int submitColor = Color.BLACK;

    public TimePickerBuilder(Context context, TimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which of year, month, day, hour, minute and second are shown. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setRangDate(@Nullable Calendar start, @Nullable Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public TimePickerBuilder setDate(@Nullable Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setDividerType(WheelView.DividerType dividerType) {
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, start, end, date, outSideCancelable, cancelColor, submitColor);
    }
}
