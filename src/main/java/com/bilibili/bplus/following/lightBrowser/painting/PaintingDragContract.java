/*
 * Adds a drag variant of the painting contracts, whose view can also switch painting drag on or
 * off.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

public class PaintingDragContract {
    public interface PaintingDragListener extends PaintingContract.PaintingListener {

    }

    public interface PaintingDragView extends PaintingContract.PaintingView2 {
        void setPaintingDragEnabled(boolean enabled);
    }
}
