package com.bilibili.app.comm.comment2.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The input window's emoticon sheet (a bottom sheet of its coordinator layout): the input bar puts
 * the emoticon panel into its bottom_container.
 */
public class EmoticonPanelView extends FrameLayout {

    public EmoticonPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
