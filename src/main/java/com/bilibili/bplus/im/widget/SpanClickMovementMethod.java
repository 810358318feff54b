/*
 * Handles touches on a TextView so that only LinkSpan ranges react. A down press on a span marks
 * it pressed and selects its text. Moving onto another span or off the span cancels, and lifting
 * inside the widget runs its click. Any other action cancels. activeSpan carries the span from one
 * event to the next within a single gesture.
 */
package com.bilibili.bplus.im.widget;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpanClickMovementMethod extends LinkMovementMethod {
    /**
     * Span under the current gesture, or null when the gesture started elsewhere or was cancelled.
     */
    private LinkSpan activeSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activeSpan = findSpanAt(widget, buffer, motionEvent);
            if (activeSpan != null) {
                activeSpan.setPressed(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(activeSpan),
                        buffer.getSpanEnd(activeSpan));
                // Returning true on down keeps the following move and up events coming to this
                // method.
                return true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            LinkSpan moveSpan = findSpanAt(widget, buffer, motionEvent);
            // Moving onto a different span, or onto plain text where findSpanAt returns null,
            // cancels the press.
            if (activeSpan != null && moveSpan != activeSpan) {
                activeSpan.setPressed(false);
                activeSpan = null;
                Selection.removeSelection(buffer);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (activeSpan != null) {
                activeSpan.setPressed(false);
                // The up position is checked against the whole widget's bounds on screen, not the
                // span's, so a lift elsewhere inside the TextView still clicks.
                if (!isTouchInside(widget, motionEvent)) {
                    // drag out from span bound, cancel onClick
                    activeSpan = null;
                    Selection.removeSelection(buffer);
                    return false;
                }
                activeSpan.setPressed(false);
                activeSpan.onClick(widget);
                activeSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Any other action, such as a cancel, drops the press without a click.
            if (activeSpan != null) {
                activeSpan.setPressed(false);
                activeSpan = null;
                Selection.removeSelection(buffer);
            }
        }
        // The superclass handler is never called, so other clickable spans get no touch handling
        // from this method.
        return false;
    }

    private LinkSpan findSpanAt(TextView textView, Spannable buffer, MotionEvent motionEvent) {
        LinkSpan touchedSpan = null;
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        // Converts view coordinates into layout coordinates: padding is removed and scroll added,
        // so x=50 with padding 10 and no scroll becomes 40.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // getOffsetForHorizontal clamps to the line's end, so touches in empty space past the text
        // are rejected here rather than matched to a span at the line end.
        if (layout.getLineRight(line) > x) {
            LinkSpan[] links = buffer.getSpans(off, off, LinkSpan.class);
            if (links.length > 0) {
                touchedSpan = links[0];
            }
        }
        return touchedSpan;
    }

    private boolean isTouchInside(View view, MotionEvent event) {
        boolean inside = false;
        // Raw screen coordinates are compared with the view's screen location plus its measured
        // size, edges inclusive.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if ((y >= top && y <= bottom && x >= left && x <= right)) {
                inside = true;
            }
        }
        return inside;
    }

    public static class LinkSpan extends ClickableSpan {

        protected SpanClickListener listener;
        private boolean pressed;

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void onClick(View widget) {
            // The listener receives the widget, not the span, and is skipped when either is null.
            if (listener != null && widget != null) {
                listener.onSpanClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5090cc"));
            // The pressed flag only picks the background; 0 leaves it transparent.
            ds.bgColor = pressed ? Color.parseColor("#B6C5D5") : 0; //点击效果
            ds.setUnderlineText(false);
        }

        public interface SpanClickListener<E> {
            void onSpanClick(E span);
        }
    }
}
