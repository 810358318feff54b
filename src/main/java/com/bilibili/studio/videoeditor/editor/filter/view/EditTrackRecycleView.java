/*
 * Horizontal track list that passes its down and up touch events to an attached mask view before
 * normal RecyclerView handling, so taps on the track can select a filter range while scrolling
 * works unchanged.
 */
package com.bilibili.studio.videoeditor.editor.filter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EditTrackRecycleView extends RecyclerView {
    @Nullable
    private EditFxFilterTrackMaskView maskView;

    public void setMaskView(@Nullable EditFxFilterTrackMaskView view) {
        maskView = view;
    }

    public EditTrackRecycleView(Context context) {
        super(context);
    }

    public EditTrackRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTrackRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up are forwarded; move events go straight to scrolling. The return value
        // is always the base class's.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (maskView != null) {
                    maskView.onPreviewTouchEvent(event);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
