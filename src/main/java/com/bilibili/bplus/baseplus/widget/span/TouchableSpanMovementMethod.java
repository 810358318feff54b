/*
 * Tracks one pressed TouchableSpan through a touch gesture. A down picks the span under the
 * finger, marks it pressed and selects its range. A move onto other text cancels. An up inside the
 * view's bounds clicks it, and any other action clears it. The pressed span lives in a field, so
 * the instance keeps state between the calls of one gesture.
 */
package com.bilibili.bplus.baseplus.widget.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.player.ErrorLogger2;

/**
 * 配合可点击的span使用
 */
public class TouchableSpanMovementMethod extends LinkMovementMethod {

    private TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down on plain text leaves pressedSpan null, so the following move and up events do
            // nothing.
            pressedSpan = findSpanAt(widget, spannable, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan),
                        spannable.getSpanEnd(pressedSpan));
                // Reports the down as handled only when a span was hit; otherwise it falls through
                // to false.
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan span = findSpanAt(widget, spannable, event);
            // A move onto another span or empty space cancels the press for good; moving back does
            // not press it again.
            if (pressedSpan != null && span != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                // Compares screen coordinates, so a finger released outside the view cancels
                // without a click.
                if (!isTouchInside(widget, event)) {
                    pressedSpan = null;
                    Selection.removeSelection(spannable);
                    return false;
                }
                pressedSpan.setPressed(false);
                pressedSpan.onClick(widget);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        }
        // Moves, ups, and cancels or other actions all return false here, even after a click.
        return false;
    }

    private TouchableSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
        /*
        * 事件坐标 event.getX()和 event.getY()是相对于 widget 的坐标
        * 需要转为相对于 layout 的坐标
        */
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Turns view coordinates into layout coordinates. Example: x 50, total left padding 10 and
        // scrollX 0 give 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        try {
            int off = layout.getOffsetForHorizontal(line, x);
            // 点击时，光标定位到文字的左右两边
            // 过滤掉右边部分
            if (layout.getLineRight(line) > x) {
                // A zero-length range returns spans that cover that offset; if several overlap,
                // the first one returned is used.
                TouchableSpan[] spans = buffer.getSpans(off, off, TouchableSpan.class);
                if (spans.length >0 ) {
                    return spans[0];
                }
            }
        } catch (Exception e) {
            // Layout errors are logged and treated as no span hit.
            ErrorLogger2.report(e);
        }
        return null;
    }

    /**
     * Edges count as inside. A null view gives false.
     */
    private boolean isTouchInside(View v, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        boolean isInside = false;
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            // get view's bound
            int left = location[0];
            int top = location[1];
            int right = left + v.getMeasuredWidth();
            int bottom = top + v.getMeasuredHeight();

            // The bounds are the view's screen position plus its measured size, matching the raw
            // event coordinates.
            if (rawY >= top && rawY <= bottom && rawX >= left && rawX <= right) {
                isInside = true;
            }
        }
        return isInside;
    }
}
