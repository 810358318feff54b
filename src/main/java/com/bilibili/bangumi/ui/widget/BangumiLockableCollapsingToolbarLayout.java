package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

/**
 * The season page's collapsing bar, which can be locked at a height (the playing video's): while
 * locked it collapses no lower than that; unlocking gives back its own minimum height.
 */
public class BangumiLockableCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private int unlockedMinimumHeight = -1;

    public BangumiLockableCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public BangumiLockableCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lockAt(int height) {
        if (unlockedMinimumHeight < 0) {
            unlockedMinimumHeight = getMinimumHeight();
        }
        setMinimumHeight(height);
    }

    public void unlock() {
        if (unlockedMinimumHeight >= 0) {
            setMinimumHeight(unlockedMinimumHeight);
            unlockedMinimumHeight = -1;
        }
    }
}
