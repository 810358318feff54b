/*
 * Makes the ClickableSpans in a given Spannable tappable on a TextView: on touch-down it selects
 * the span under the finger, on touch-up it calls that span's onClick, and it reports the event
 * handled only when a span was hit. Spans are looked up in the Spannable given to the constructor,
 * not in the TextView's current text.
 */
package com.bilibili.bplus.clipvideo.ui.widget.card;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkTouchListener implements View.OnTouchListener {
    private Spannable spannable;

    public LinkTouchListener(Spannable spannable) {
        this.spannable = spannable;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        int action = event.getAction();
        if (!(widget instanceof TextView)) return false;
        TextView textView = (TextView) widget;
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch point into layout coordinates by removing padding and adding scroll.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            // A touch past the end of a line maps to that line's last offset.
            int off = layout.getOffsetForHorizontal(line, x);

            // Spans covering the offset; when several match, the first in the array is used.
            ClickableSpan[] link = spannable.getSpans(off, off,
                    ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(textView);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(spannable,
                            spannable.getSpanStart(link[0]), spannable
                                    .getSpanEnd(link[0]));
                }
                // Consuming the down on a span keeps the up coming here; a miss returns false so
                // the view handles the touch itself.
                return true;
            } else {
                Selection.removeSelection(spannable);
            }
        }
        return false;
    }
}
