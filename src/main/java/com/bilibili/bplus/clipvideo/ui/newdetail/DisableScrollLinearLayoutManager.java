package com.bilibili.bplus.clipvideo.ui.newdetail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list whose scrolling the page can switch off (while a clip loads or a panel is open).
 */
public class DisableScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public DisableScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
