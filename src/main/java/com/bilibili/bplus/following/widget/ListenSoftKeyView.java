/*
 * Detects the soft keyboard appearing or disappearing by comparing the height offered to this
 * layout on each measure pass with the height from the previous pass, and reports large jumps to a
 * listener.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.player.DensityUtils2;

public class ListenSoftKeyView extends LinearLayout {

    public interface SoftKeyListener {
        void onSoftKeyShown(int height);

        void onSoftKeyHidden(int height);
    }

    /**
     * -1 means no measure pass has run yet, so the first pass only records a height and never
     * notifies the listener.
     */
    private int lastHeight = -1;
    private SoftKeyListener softKeyListener;

    public ListenSoftKeyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListenSoftKeyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a height change larger than the threshold means the soft keyboard was shown or hidden
        if (lastHeight > 0) {
            int diff = MeasureSpec.getSize(heightMeasureSpec) - lastHeight;
            // For example, if the height goes from 2000 to 1200, diff is -800. If that exceeds the
            // threshold, onSoftKeyShown receives -800, so the shown callback gets a negative value
            // and the hidden callback a positive one.
            if (Math.abs(diff) > DensityUtils2.dpToPx(getContext(), 150.0F)) {
                if (diff > 0) {
                    // setSoftKeyListener must be called before any height change above the
                    // threshold, because the listener is invoked here without a null check.
                    softKeyListener.onSoftKeyHidden(diff);
                } else {
                    softKeyListener.onSoftKeyShown(diff);
                }
            }
        }

        // The height is recorded after the comparison, so each pass is measured against the one
        // just before it, not against the first.
        lastHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSoftKeyListener(SoftKeyListener l) {
        softKeyListener = l;
    }
}
