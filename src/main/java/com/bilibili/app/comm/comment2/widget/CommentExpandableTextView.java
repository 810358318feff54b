/*
 * Shows comment text folded to a set number of lines with an expand label, or unfolded with a
 * collapse label, and swaps between the two forms on tap. setContent stores the source and sets
 * the full text. A one-shot pre-draw listener then checks the laid-out line count and collapses
 * the text if it is over the limit. Both forms are built lazily from the current layout and cached
 * until the next setContent call, and every swap goes through setExpandableText.
 */
package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import app.player.AppResources2;
import app.player.SpannableHelper;

import com.bilibili.app.comm.comment2.comments.viewmodel.message.TagClickableSpan;

/**
 * 长评折叠-展开
 */

public class CommentExpandableTextView extends CommentSpanTextView {
    private final String expandLabel = getContext().getString(AppResources2.StringResources.comment2_expand);
    private final String collapseLabel = getContext().getString(AppResources2.StringResources.comment2_collapse);
    private CharSequence sourceText;
    private CharSequence collapsedText;
    private CharSequence expandedText;
    /**
     * Line limit for folding. The attribute default of -1, or any value not above zero, turns
     * folding off in setContent.
     */
    private int expandLines;
    private boolean ellipsize;

    public CommentExpandableTextView(Context context) {
        this(context, null);
    }

    public CommentExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources2.Styleables.CommentExpandableTextView);
        expandLines = a.getInt(AppResources2.Styleables.CommentExpandableTextView_expand_lines, -1);
        a.recycle();
    }

    public void setExpandLines(int lines) {
        expandLines = lines;
    }

    /**
     * Empty or null content is ignored, and the previous text stays. Without folding, or with no
     * positive limit, the content is shown as is and no label is added.
     */
    public void setContent(CharSequence content, boolean isFolder, boolean ellipsize) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (isFolder && expandLines > 0) {
            sourceText = content;
            collapsedText = null;
            expandedText = null;
            this.ellipsize = ellipsize;
            // The listener runs after the full text is laid out, so getLineCount and getLayout
            // describe the unfolded content when collapse builds from them.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    if (expandLines > 0 && getLineCount() > expandLines) {
                        collapse();
                        // Returning false cancels this frame, so the full text never flashes
                        // before the collapsed form is drawn.
                        return false;
                    }
                    return true;
                }
            });

            setExpandableText(content);
        } else {
            setExpandableText(content);
        }
    }

    /**
     * Builds the folded form: the truncated source, a line break, then the expand label with a
     * span that calls expand. getLayout must hold the layout of the full source.
     */
    private CharSequence buildCollapsedText(CharSequence text) {
        CharSequence ellipsizeText;
        if (ellipsize) {
            ellipsizeText = truncateWithEllipsis(text);
        } else {
            ellipsizeText = truncateToLines(text);
        }

        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(ellipsizeText);
        ssb.append("\n");
        SpannableHelper.appendSpanned(
                expandLabel,
                new TagClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        expand();
                    }
                },
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                ssb
        );
        return ssb;
    }

    /**
     * Keeps expandLines lines and trims characters from the end of the last kept line until the
     * space left in the layout width fits the three dots. For example, with a width of 300, dots
     * measuring 12 and a last line needing 295, characters are dropped until the line needs at
     * most 288.
     */
    @NonNull
    private CharSequence truncateWithEllipsis(@NonNull CharSequence text) {
        CharSequence ellipsizeText = text;
        int maxLine = expandLines;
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

    /**
     * Cuts the source at the end of line number expandLines, with no dots.
     */
    private CharSequence truncateToLines(@NonNull CharSequence text) {
        CharSequence result = text;
        int maxLine = expandLines;
        int end = getLayout().getLineEnd(maxLine - 1);
        if (end >= text.length()) {
            result = "";
        } else {
            result = text.subSequence(0, end);
        }

        return result;
    }

    /**
     * Builds the unfolded form once per setContent call and reuses it on later taps.
     */
    private void expand() {
        if (TextUtils.isEmpty(expandedText)) {
            expandedText = buildExpandedText(sourceText);
        }

        setExpandableText(expandedText);
    }

    /**
     * A line break is added only when the source lacks a trailing one, so the collapse label
     * starts on its own line.
     */
    private CharSequence buildExpandedText(CharSequence text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (!ssb.toString().endsWith("\n")) {
            ssb.append("\n");
        }
        SpannableHelper.appendSpanned(
                collapseLabel,
                new TagClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        collapse();
                    }
                },
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, ssb
        );
        return ssb;
    }

    /**
     * Reuses the cached folded form. It is first built in the pre-draw pass, while the full source
     * is still laid out.
     */
    private void collapse() {
        if (TextUtils.isEmpty(collapsedText)) {
            collapsedText = buildCollapsedText(sourceText);
        }

        setExpandableText(collapsedText);
    }

    /**
     * Every text change goes through here, so attachImages always follows setSpannableText.
     */
    private void setExpandableText(CharSequence text) {
        setSpannableText(text);

        attachImages();
    }
}
