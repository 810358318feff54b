/*
 * Shows span text cut to a maximum line count with trailing dots. The cut is made by hand after
 * the first draw, not through TextView's ellipsize. setEllipsisText stores the source, marks
 * truncation as pending and sets the full text. The next onDraw reads the layout and, if there are
 * more lines than the limit, replaces the text with a trimmed copy.
 */
package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.player.AppResources2;

import tv.danmaku.android.log.BLog;

public class CommentSpanEllipsisTextView extends CommentSpanTextView {
    protected CharSequence sourceText;
    /**
     * The attribute default is 2. A value of -1 makes truncateToLines return the source unchanged.
     */
    private int maxLines = -1;
    /**
     * Set by setEllipsisText and cleared after one truncation pass, so the setText in
     * applyEllipsis does not start another pass on the redraw it causes.
     */
    private boolean ellipsizePending;

    public CommentSpanEllipsisTextView(Context context) {
        this(context, null);
    }

    public CommentSpanEllipsisTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentSpanEllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources2.Styleables.CommentSpanEllipsisTextView);
        maxLines = a.getInt(AppResources2.Styleables.CommentSpanEllipsisTextView_max_lines, 2);
        a.recycle();
    }

    public static void setEllipsisText(CommentSpanEllipsisTextView ellipsisTextView, CharSequence charSequence) {
        ellipsisTextView.sourceText = charSequence;
        ellipsisTextView.ellipsizePending = true;
        ellipsisTextView.setSpannableText(charSequence);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ellipsizePending) {
            // Calls the parent directly because this class's setEllipsize ignores every call. This
            // clears the built-in ellipsizing before the layout is read.
            super.setEllipsize(null);
            applyEllipsis();
        }
    }

    // Ellipsis is applied manually in onDraw.
    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {

    }

    protected void applyEllipsis() {
        if (getLineCount() > maxLines) {
            CharSequence ellipsizeText = truncateToLines(sourceText);
            setText(ellipsizeText);
        }
        ellipsizePending = false;
    }

    /**
     * Keeps maxLines lines and drops characters from the last one until the three dots fit in the
     * remaining width. The pre-decrement means the first width checked already leaves out that
     * line's final character.
     */
    @NonNull
    private CharSequence truncateToLines(@NonNull CharSequence text) {
        CharSequence ellipsizeText = text;
        int maxLine = maxLines;
        Layout layout = getLayout();
        if (maxLine != -1 && layout.getLineCount() > maxLine) {
            final int lineStart = layout.getLineStart(maxLine - 1);
            int lineEnd = layout.getLineEnd(maxLine - 1);
            float ellipsisWidth;
            final TextPaint paint = getPaint();
            ellipsisWidth = paint.measureText("...");

            int truncateEnd = lineEnd;
            while (--truncateEnd >= lineStart
                    && layout.getWidth() - Layout.getDesiredWidth(ellipsizeText, lineStart, truncateEnd, paint) < ellipsisWidth) {
            }
            SpannableStringBuilder s = new SpannableStringBuilder(ellipsizeText.subSequence(0, truncateEnd));
            s.append("...");
            ellipsizeText = s;
        }

        return ellipsizeText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }
}
