/*
 * Handles taps on ClickableSpan ranges inside this tinted text view. For an enabled view,
 * onTouchEvent asks handleSpanClick first. Only ACTION_DOWN and ACTION_UP are checked, and the
 * touch is turned into a text offset through the Layout. A DOWN on a span marks it as a selection,
 * an UP fires its onClick with a click sound, and both consume the event. Everything else goes to
 * the inherited TextView handling.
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

public class MusicSpanTextView extends TintTextView {
    public MusicSpanTextView(Context context) {
        super(context);
    }

    public MusicSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && handleSpanClick(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns true only when the event lands inside a ClickableSpan. Text that is not Spanned
     * always gives false.
     */
    private boolean handleSpanClick(MotionEvent event) {
        CharSequence text = getText();
        if ((text instanceof Spanned)) {
            Spanned spannable = (Spanned) text;
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Padding and scroll are taken out so x and y are in the Layout's own space. For
                // example, y=120 with 20px of top padding and scrollY 40 becomes 140.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                // getOffsetForHorizontal picks the nearest character on that line, so a touch past
                // the end of a short line maps to that line's end offset.
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] spans = spannable.getSpans(off, off, ClickableSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        try {
                            spans[0].onClick(this);
                            playSoundEffect(SoundEffectConstants.CLICK);
                        } catch (Exception ignore) {

                        }
                    } else if (spannable instanceof Spannable) {
                        // The selection covers exactly the span's start to end. It is set only
                        // when the text is a Spannable.
                        Selection.setSelection((Spannable) spannable,
                                spannable.getSpanStart(spans[0]),
                                spannable.getSpanEnd(spans[0]));
                    }
                    return true;
                }
                // On a miss, any highlight left from an earlier DOWN is removed before TextView
                // takes the event.
                if (spannable instanceof Spannable) {
                    Selection.removeSelection((Spannable) spannable);
                }
            }
        }
        return false;
    }

}
