/*
 * Lets a tinted text view run ClickableSpans in its text when tapped. For an enabled view,
 * onTouchEvent first passes ACTION_DOWN and ACTION_UP to handleSpanClick, which maps the touch
 * point to a character offset through the view's Layout. A DOWN on a span selects the span's text,
 * and an UP runs the span's onClick and plays the click sound. A touch that misses every span, and
 * any other action, goes on to TextView's own handling.
 */
package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import com.bilibili.magicasakura.widgets.TintTextView;

public class ClickableSpanTextView extends TintTextView {

    public ClickableSpanTextView(Context context) {
        super(context);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning true on a span DOWN keeps the gesture with this view, so the matching UP comes
        // back here. A disabled view skips span handling and goes straight to super.
        if (isEnabled() && handleSpanClick(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean handleSpanClick(MotionEvent event) {
        CharSequence text = getText();
        if ((text instanceof Spanned)) {
            Spanned spannable = (Spanned) text;
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Moves the touch point into layout coordinates: subtract the total padding
                // (padding plus compound drawables), then add the scroll. For example, a touch at
                // x=50 with 16px of total left padding and scrollX 0 lands at layout x=34.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns the spans that cover that offset. When spans
                // overlap, only the first one returned is used.
                ClickableSpan[] spans = spannable.getSpans(off, off, ClickableSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // An exception thrown by onClick or by the sound is caught and dropped,
                        // and the event still counts as handled.
                        try {
                            spans[0].onClick(this);
                            playSoundEffect(SoundEffectConstants.CLICK);
                        } catch (Exception ignore) {

                        }
                    } else if (spannable instanceof Spannable) {
                        Selection.setSelection((Spannable) spannable,
                                spannable.getSpanStart(spans[0]),
                                spannable.getSpanEnd(spans[0]));
                    }
                    return true;
                }
                // Reached only on a miss: any span selection made earlier is cleared, and
                // returning false lets TextView handle the event.
                if (spannable instanceof Spannable) {
                    Selection.removeSelection((Spannable) spannable);
                }
            }
        }
        return false;
    }
}
