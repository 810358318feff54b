package common;

import android.content.Context;
import android.graphics.Color;

import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.NoLinkOptionsPickerView;

/** Builds a small app's multi-column picker (multiSelector). */
public class NoLinkOptionsPickerBuilder {
    private final Context context;
    private final MultiSelectListener listener;
    private ColumnChangeListener columnListener;
    private boolean outSideCancelable = true;
    private int cancelColor = Color.GRAY;
    private int submitColor = Color.BLACK;

    public NoLinkOptionsPickerBuilder(Context context, MultiSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public NoLinkOptionsPickerBuilder setOnColumnChangeListener(ColumnChangeListener listener) {
        columnListener = listener;
        return this;
    }

    public NoLinkOptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public NoLinkOptionsPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public NoLinkOptionsPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public NoLinkOptionsPickerView build() {
        return new NoLinkOptionsPickerView<>(context, listener, columnListener, outSideCancelable, cancelColor, submitColor);
    }
}
