package com.bilibili.teenagersmode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when its height changes (the keyboard opening or
 * closing): the old height, then the new one.
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged3(int oldHeight, int height);
    }

    private OnSizeChangedListener listener;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh != 0) {
            listener.onSizeChanged3(oldh, h);
        }
    }
}
