/*
 * Lets callers ask whether the text view's current layout had to truncate its last line with an
 * ellipsis.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * 自动检测显示不全的文本。
 */

public class OverflowedTextView extends AppCompatTextView {

    public OverflowedTextView(Context context) {
        super(context);
    }

    public OverflowedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverflowedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 是否被{@code ...} 截断。
     */
    public boolean isTextEllipsized() {
        // This is null until the view has been laid out, and the method then returns false.
        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked, which is where truncation shows when the line
                // count is limited.
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

}
