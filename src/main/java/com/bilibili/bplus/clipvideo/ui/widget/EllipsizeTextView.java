/*
 * Trims this tinted text view's text to a line limit after the text has been laid out and drawn,
 * ending the last kept line with "...". Callers pass text and a line count to setEllipsizedText,
 * which stores the limit, sets the text and marks a trim as pending. The next onDraw turns off the
 * built-in ellipsize mode and, when the layout has more lines than the limit, swaps in a shortened
 * copy measured against the real layout width. The limit can also come from the max_lines styled
 * attribute read at construction, and defaults to 2.
 */
package com.bilibili.bplus.clipvideo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.player.AppResources7;

import com.bilibili.magicasakura.widgets.TintTextView;

/**
 *   在draw后，应用 ellipsize
 * */
public class EllipsizeTextView extends TintTextView {


    /**
     * Set by setEllipsizedText and cleared by applyEllipsize, so the trim runs once per new text,
     * on the first draw after that text is set.
     */
    protected boolean pendingEllipsize;

    /**
     * Line limit used both for setMaxLines and for the trim; a value of -1 makes
     * buildEllipsizedText return the text unchanged.
     */
    protected int maxLines = 2;

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EllipsizeTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // When the attribute is absent the limit stays 2, and setMaxLines below caps the view's
        // height to the same count.
        TypedArray a = context.obtainStyledAttributes(attributeSet, AppResources7.StyleableIds.EllipsizeTextView);
        maxLines = a.getInt(AppResources7.StyleableIds.EllipsizeTextView_max_lines, 2);
        a.recycle();
        setMaxLines(maxLines);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The trim waits for a draw because getLayout and getLineCount only describe the new text
        // once layout has run.
        if (pendingEllipsize) {
            // Clearing the built-in ellipsize keeps the full text in the layout, so lines past the
            // limit are still counted.
            super.setEllipsize(null);
            applyEllipsize();
        }
    }

    protected void applyEllipsize() {
        if (getLineCount() > maxLines) {
            CharSequence str = buildEllipsizedText(getText());
            // setText starts a new layout and draw; pendingEllipsize is false by then, so that
            // draw does not trim again.
            setText(new SpannableString(str));
        }
        pendingEllipsize = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Example with the limit 2: toLine is 1, start and end bound the second visual line, and end
     * steps back one character at a time until the text from start to end leaves at least the
     * width of "...  " free; the two spaces add slack. The loop also stops once end drops below
     * start.
     */
    private CharSequence buildEllipsizedText(@NonNull CharSequence text) {
        int maxLines = this.maxLines;
        Layout layout = getLayout();
        if (maxLines != -1) {
            if (layout.getLineCount() <= maxLines)
                return text;
            int toLine = maxLines - 1;
            int start = layout.getLineStart(toLine);
            int end = layout.getLineEnd(toLine);
            CharSequence ellipse = "...  ";
            TextPaint p = getPaint();
            float avail = p.measureText(ellipse.toString());
            // shorten the last line until the ellipsis fits
            do {
                --end;
                if (end < start) break;

                // Space left on the last kept line after the text from start to end.
                float w = layout.getWidth() - Layout.getDesiredWidth(text, start, end, p);
                if (w >= avail) {
                    break;
                }
            } while (true);
            // Keeps every earlier line plus the shortened last line, and appends only the three
            // dots, not the spaces used for measuring.
            text = new SpannableStringBuilder(text.subSequence(0, end)).append("...");

        }
        return text;
    }

    /**
     * The limit is set before setText so the new layout already uses it; the flag makes the next
     * draw run the trim.
     */
    public void setEllipsizedText(CharSequence content, int lines) {
        maxLines = lines;
        setMaxLines(lines);
        setText(new SpannableStringBuilder(content));
        pendingEllipsize = true;
    }
}
