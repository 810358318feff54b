package com.bilibili.bplus.im.conversation.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A card that tells its observer each time it comes into sight (attached and shown). */
public class VisibleObserverLinearLayout extends LinearLayout {
    private OnVisibilityChangedObserver observer;

    public interface OnVisibilityChangedObserver {
        void onVisible();
    }

    public VisibleObserverLinearLayout(Context context) {
        super(context);
    }

    public VisibleObserverLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedObserver(OnVisibilityChangedObserver observer) {
        this.observer = observer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyIfShown();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            notifyIfShown();
        }
    }

    private void notifyIfShown() {
        if (observer != null && isShown()) {
            observer.onVisible();
        }
    }
}
