/*
 * Pauses the shared image loader while a RecyclerView is dragged or settling, and resumes it once
 * scrolling is idle.
 */
package com.bilibili.lib.image;

import android.support.v7.widget.RecyclerView;

public class ImageScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            ImageLoader.getInstance().resume();
        } else {
            ImageLoader.getInstance().pause();
        }
    }
}
