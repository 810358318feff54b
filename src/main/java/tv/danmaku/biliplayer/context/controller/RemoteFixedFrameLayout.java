/*
 * A FrameLayout that ignores setPadding calls whose left value is positive, so such a call leaves
 * all four paddings unchanged, not just the left one.
 */
package tv.danmaku.biliplayer.context.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only applies padding whose left value is not positive.
 */
public class RemoteFixedFrameLayout extends FrameLayout {
    public RemoteFixedFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RemoteFixedFrameLayout(@NonNull Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteFixedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RemoteFixedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // For example, setPadding(0, 10, 0, 10) is applied, while setPadding(8, 10, 0, 10) is
        // dropped entirely and the previous padding stays.
        if (left <= 0) {
            super.setPadding(left, top, right, bottom);
        }
    }
}
