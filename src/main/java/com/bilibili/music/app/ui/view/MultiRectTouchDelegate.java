/*
 * Sends touches that land in any of several rectangles of the host view to the view paired with
 * that rectangle. ACTION_DOWN picks the rectangle and records it in touching and touchedIndex.
 * MOVE, UP and CANCEL then go to that same target until the next DOWN, and CANCEL also clears
 * touching. The rectangles use the host's coordinates, while the target gets rewritten coordinates
 * in its own space. Events that start outside every rectangle, and any other action, are not
 * forwarded and return false.
 */
package com.bilibili.music.app.ui.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 多矩形区域(比如多个Button布局在不同位置), 监听事件.
 */
public class MultiRectTouchDelegate extends TouchDelegate {

    private List<Rect> expandedRects = new ArrayList<>();
    private List<Rect> touchRects;
    private int touchSlop;
    private List<? extends View> targetViews;
    private boolean touching;
    private int touchedIndex;

    /**
     * touchRects and targetViews pair up by index, and each list needs at least one element; the
     * first pair goes to the base TouchDelegate. Each expanded rect is a copy grown by the touch
     * slop on every side: with slop 8, (10,10,50,50) becomes (2,2,58,58).
     */
    public MultiRectTouchDelegate(List<Rect> touchRects, List<? extends View> targetViews) {
        super(touchRects.get(0), targetViews.get(0));
        // touchRects is kept by reference and read on every DOWN, while the expanded rects are
        // copies made here. Later changes to the caller's Rects therefore move the DOWN area but
        // not the slop area.
        this.touchRects = touchRects;
        touchSlop = ViewConfiguration.get(targetViews.get(0).getContext()).getScaledTouchSlop();
        this.targetViews = targetViews;
        for (Rect rect : touchRects) {
            Rect newRect = new Rect(rect);
            newRect.inset(-touchSlop, -touchSlop);
            expandedRects.add(newRect);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean sendToTarget = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean hit = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sendToTarget = false;
                touching = false;
                // The loop has no break, so when rectangles overlap the last one containing the
                // point wins.
                for (int i = 0, size = touchRects.size(); i < size; i++) {
                    Rect rect = touchRects.get(i);
                    if (rect.contains(x, y)) {
                        touching = true;
                        touchedIndex = i;
                        sendToTarget = true;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                sendToTarget = touching;
                touching = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToTarget = touching;
                if (sendToTarget) {
                    Rect touchedRect = expandedRects.get(touchedIndex);
                    // After DOWN, the pointer may drift up to one slop outside the original
                    // rectangle and still count as a hit.
                    if (!touchedRect.contains(x, y)) {
                        hit = false;
                    }
                }
                break;
        }
        if (sendToTarget) {
            View originView = targetViews.get(touchedIndex);
            if (hit) {
                // The event is changed in place. A hit is moved to the target's center, so it
                // always counts as inside. A miss is moved to (-2·slop, -2·slop), beyond the slop
                // margin the target allows, so the target sees the pointer leave.
                event.setLocation(originView.getWidth() / 2,
                        originView.getHeight() / 2);
            } else {
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }
        }

        boolean handled = false;
        if (sendToTarget) {
            View view = targetViews.get(touchedIndex);
            handled = view.dispatchTouchEvent(event);
        }

        return handled;
    }

}
