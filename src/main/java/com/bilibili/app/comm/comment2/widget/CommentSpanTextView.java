/*
 * Adds tap handling for clickable spans to an image-span text view without a movement method.
 * onTouchEvent asks handleSpanClick first. A press over a span selects its range, and a release
 * over it runs the span's onClick with a click sound. Other touches fall through to normal
 * TextView handling.
 */
package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import com.bilibili.upper.widget.text.UpperImageSpannableTextView;

/**
 * @see UpperImageSpannableTextView
 */
public class CommentSpanTextView extends UpperImageSpannableTextView {

    public CommentSpanTextView(Context context) {
        super(context);
    }

    public CommentSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views skip span handling and get the default touch behaviour.
        if (isEnabled() && handleSpanClick(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    private boolean handleSpanClick(MotionEvent event) {
        CharSequence text = getText();
        if (!(text instanceof Spanned)) {
            return false;
        }
        Spanned spanned = (Spanned) text;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            float left = layout.getPrimaryHorizontal(start);
            // The line's left and right text edges bound where a tap counts, so a tap in the empty
            // space past a short line misses a span that ends there.
            float right = layout.getSecondaryHorizontal(end);

            // When the end offset gives no positive right edge, offsets are stepped back until one
            // does or the line start is reached.
            end--;
            while (right <= 0 && end > start) {
                right = layout.getSecondaryHorizontal(end);
                end--;
            }

            boolean widthCond = left <= x && x <= right;

            // A tap outside the text clears any span highlight and is not consumed.
            if (!widthCond) {
                if (spanned instanceof Spannable) {
                    Selection.removeSelection((Spannable) spanned);
                }
                return false;
            }

            int off;
            try {
                // If this lookup throws IndexOutOfBoundsException, the touch is not consumed.
                off = layout.getOffsetForHorizontal(line, x);
            } catch (IndexOutOfBoundsException ignored) {
                return false;
            }

            // An empty-range lookup returns the spans covering the offset. Only the first one is
            // used.
            ClickableSpan[] links = spanned.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Exceptions from a span's click handler are swallowed, and the touch is still
                    // consumed.
                    try {
                        links[0].onClick(this);
                        playSoundEffect(SoundEffectConstants.CLICK);
                    } catch (Exception ignored) {
                    }
                } else if (spanned instanceof Spannable) {
                    // On press, selecting the span's range highlights the pressed span.
                    Selection.setSelection((Spannable) spanned, spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0]));
                }

                return true;
            }

            if (spanned instanceof Spannable) {
                Selection.removeSelection((Spannable) spanned);
            }
        }
        return false;
    }

    /**
     * This is a static form that always pairs setSpannableText with attachImages.
     */
    public static void updateSpannableText(UpperImageSpannableTextView textView, CharSequence charSequence) {
        textView.setSpannableText(charSequence);
        textView.attachImages();
    }
}
