/*
 * Tinted edit text that passes each selection change to one optional listener, after the parent
 * has handled it. The listener is set through setEditTextSelectChange; setting a new one replaces
 * the old one, and null removes it.
 */
package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintEditText;

/**
 * 具有监听{@link #onSelectionChanged(int, int)}回调的输入框
 *
 *
 */

public class SelectIndexEditText extends TintEditText {
    private SelectionListener selectionListener;

    public SelectIndexEditText(Context context) {
        super(context);
    }

    public SelectIndexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectIndexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditTextSelectChange(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The check also covers calls made while the parent constructor runs, before any listener
        // can be set.
        if (null != selectionListener) {
            selectionListener.onSelectionChanged2(selStart, selEnd);
        }
    }

    public interface SelectionListener {
        /**
         * @param selStart The new selection start location.
         * @param selEnd The new selection end location.
         */
        void onSelectionChanged2(int selStart, int selEnd);
    }
}
