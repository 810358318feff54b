/*
 * A GridLayoutManager that turns off predictive item animations, so RecyclerView does not run them
 * for its items, and otherwise keeps the superclass behavior through two of its constructors.
 */
package com.bilibili.upper.contribute.picker.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class NpaGridLayoutManager extends GridLayoutManager {
    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    // No predictive item animations: always reports false
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
