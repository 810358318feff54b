package common;

import android.content.Context;
import android.graphics.Color;

import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.OptionsPickerView;

/** Builds a small app's options picker (selector, region). */
public class OptionsPickerBuilder {
    private final Context context;
    private final OptionsSelectListener listener;
    private boolean outSideCancelable = true;
    private boolean linkage = true;
    private int cancelColor = Color.GRAY;
    private int submitColor = Color.BLACK;

    public OptionsPickerBuilder(Context context, OptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public OptionsPickerBuilder setLinkage(boolean linkage) {
        this.linkage = linkage;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public OptionsPickerView build() {
        return new OptionsPickerView<>(context, listener, linkage, outSideCancelable, cancelColor, submitColor);
    }
}
