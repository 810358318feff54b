/*
 * Events DraggableLayout fires as a drag starts, progresses, ends or exits.
 */
package com.bilibili.bplus.following.widget.draggableView;

public interface DragListener {
    void onDragStart();
    void onDragProgress(float progress);
    void onExit();
    void onDragEnd();
}
