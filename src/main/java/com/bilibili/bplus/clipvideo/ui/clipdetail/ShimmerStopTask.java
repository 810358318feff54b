/*
 * Stops the shimmer animation on a given layout when run; the detail screen posts it with a delay
 * through the static create method, the only way to build it.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout;

final class ShimmerStopTask implements Runnable {

    private final ShimmerLayout shimmerLayout;

    private ShimmerStopTask(ShimmerLayout layout) {
        this.shimmerLayout = layout;
    }

    static Runnable create(ShimmerLayout layout) {
        return new ShimmerStopTask(layout);
    }

    @Override
    public void run() {
        shimmerLayout.stopShimmerAnimation();
    }
}
