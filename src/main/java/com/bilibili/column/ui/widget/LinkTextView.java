/*
 * Routes touches on clickable spans. A press on a span selects its range as feedback, and a
 * release on it opens the span. Touches that miss a span clear the selection and fall through to
 * normal text view handling.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import app.player.ColumnRouter;

import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * Text view that handles touches on clickable spans itself, opening URL spans through the router.
 */
public class LinkTextView extends TintTextView {

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // && binds tighter than ||, so a disabled view or a touch off any span goes to the default
        // handling.
        return isEnabled() && handleLinkTouch(event) || super.onTouchEvent(event);
    }

    /**
     * Returns true only for a press or release that lands on a clickable span; moves, cancels and
     * other actions return false.
     */
    private boolean handleLinkTouch(MotionEvent event) {
        CharSequence s = getText();
        if (!(s instanceof Spanned)) return false;

        Spanned buffer = (Spanned) s;
        boolean idTouched = false;

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates. With x = 50, total left padding 16
            // and scrollX 0, the layout x is 34.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();
            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at the touched offset returns the spans covering that character;
            // only the first one is used.
            ClickableSpan[] clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
            idTouched = clickableSpans.length != 0;
            if (idTouched) {
                if (action == MotionEvent.ACTION_UP) {
                    // Any exception from routing or the span's handler is swallowed, so a bad URL
                    // cannot break touch handling.
                    try {
                        if (clickableSpans[0] instanceof URLSpan) {
                            String url = ((URLSpan) clickableSpans[0]).getURL();
                            // URL spans go through the router instead of their own onClick.
                            ColumnRouter.openUriWithMode(getContext(), Uri.parse(url), false);
                        } else {
                            clickableSpans[0].onClick(this);
                        }
                        playSoundEffect(SoundEffectConstants.CLICK);
                    } catch (Exception e) {
                        // ignored
                    }
                } else {
                    if (buffer instanceof Spannable) {
                        Selection.setSelection((Spannable) buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
                    }
                }
            } else {
                if (buffer instanceof Spannable) {
                    Selection.removeSelection((Spannable) buffer);
                }
            }
        }
        return idTouched;
    }
}
