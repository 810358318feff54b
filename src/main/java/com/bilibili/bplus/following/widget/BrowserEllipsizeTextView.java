/*
 * Shows span-rich text and switches it between a short form and a longer form, each cut to fit a
 * line limit with a label appended. bindContent stores the full text in fullText and calls
 * setMaxLines, which raises needsRefresh. On the next onDraw, refreshText uses the measured layout
 * to swap in a truncated copy. The copy is cut to defaultMaxLines while expanded is true, or to
 * expandMaxLines while it is false. A click restores fullText with the other line limit, flips
 * expanded and notifies the ExpandClickListener, and the following draw truncates again.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import app.player.AppResources8;
import app.player.DensityUtils3;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.baseplus.widget.span.TouchableSpanMovementMethod;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.EmojiInfo;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.widget.FollowingImageSpanTextView;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class BrowserEllipsizeTextView extends FollowingImageSpanTextView {

    private final String expandText;
    private final String ellipsizeText;

    /**
     * Selects which line limit refreshText truncates to; every call of setCollapsedText or
     * setExpandedText, and every click, sets it.
     */
    protected boolean expanded = true;
    protected CharSequence fullText;

    private ExpandClickListener expandListener;
    /**
     * Caches the last value passed to setMaxLines so getMaxLines can return it; it stays -1 until
     * the first call.
     */
    private int maxLines = -1;

    protected int defaultMaxLines = -1;
    protected int expandMaxLines = -1;

    protected boolean ellipsizeEnabled;
    /**
     * Set by every setMaxLines call and cleared at the end of refreshText; onDraw checks it to
     * decide whether to re-truncate.
     */
    protected boolean needsRefresh;

    public BrowserEllipsizeTextView(Context context) {
        this(context, null);
    }

    public BrowserEllipsizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowserEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        expandText = getContext().getString(AppResources8.StringRes2.browser_text_expand);
        ellipsizeText = getContext().getString(AppResources8.StringRes2.browser_text_ellipsize);
        // A transparent highlight keeps tapped spans from being tinted.
        setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        setMovementMethod(new TouchableSpanMovementMethod());

        // The view starts non-clickable; the setOnClickListener calls in the text setters make it
        // clickable again, as Android does for any click listener.
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources8.Styleable.BrowserEllipsizeTextView);
        // The short form defaults to 2 lines and the long form to Integer.MAX_VALUE. With that
        // maximum, truncateForEllipsize never cuts, because no layout has more lines.
        defaultMaxLines = typedArray.getInt(AppResources8.Styleable.BrowserEllipsizeTextView_default_max_lines, 2);
        expandMaxLines = typedArray.getInt(AppResources8.Styleable.BrowserEllipsizeTextView_expand_max_lines, Integer.MAX_VALUE);
        typedArray.recycle();
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        needsRefresh = true;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needsRefresh) {
            // The platform ellipsize is cleared before measuring, so getLineCount and getLayout
            // reflect the untruncated line breaks.
            super.setEllipsize(null);
            refreshText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected void refreshText() {
        // Text is cut only once bindContent has enabled ellipsizing and the layout has more lines
        // than the short limit; otherwise the full text is shown unchanged.
        if (ellipsizeEnabled && getLineCount() > defaultMaxLines) {
            if (expanded) {
                setCollapsedText(truncateForExpand(fullText));
            } else {
                setExpandedText(truncateForEllipsize(fullText));
            }
        } else {
            setText(fullText);
        }
        // This must run last, because the setters above call setMaxLines, which sets the flag
        // again; leaving it set would re-truncate on every draw.
        needsRefresh = false;
    }

    public String getExpandString() {
        return expandText;
    }

    public String getEllipsizeString() {
        return ellipsizeText;
    }

    protected void setExpandedText(CharSequence newText) {
        expanded = false;
        // setMaxLines also raises needsRefresh, but refreshText clears it right after this
        // returns.
        setMaxLines(expandMaxLines);
        SpannableString ss = new SpannableString(newText);

        // The click shows the whole text under the short limit; the raised needsRefresh makes the
        // next draw cut it back to the short form.
        setOnClickListener(view -> {
            expanded = true;
            setMaxLines(defaultMaxLines);
            setText(fullText);
            if (expandListener != null) {
                expandListener.onExpandClick();
            }
        });
        setText(ss);
    }

    private void setCollapsedText(CharSequence newText) {
        expanded = true;
        setMaxLines(defaultMaxLines);
        SpannableString ss = new SpannableString(newText);
        ForegroundColorSpan binding = new ForegroundColorSpan(DensityUtils3.getColor(getContext(), AppResources8.ColorRes.white_alpha60));
        // Tints the last two characters of the truncated text, which come from the appended label.
        ss.setSpan(binding, newText.length() - 2, newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The click restores fullText under expandMaxLines; the next draw then applies
        // truncateForEllipsize.
        setOnClickListener(view -> {
            expanded = false;
            setMaxLines(expandMaxLines);
            setText(fullText);

            if (expandListener != null) {
                expandListener.onExpandClick();
            }
        });
        setText(ss);
    }

    private CharSequence truncateForExpand(@NonNull CharSequence originTextSpanned) {
        int targetLine = defaultMaxLines;
        CharSequence truncatedTextSpanned = originTextSpanned;
        Layout layout = getLayout();
        // Example: defaultMaxLines 2, layout width 300px, suffix width 60px, second line spanning
        // characters 40 to 80 at 8px each. Width up to index is (index-40)*8, so the loop starts
        // at 79 and stops at 70, the first index leaving 60px free. The result is characters 0 to
        // 70 plus the label. If no index fits, the loop ends one character before the line start.
        if (targetLine != -1 && layout.getLineCount() > targetLine) {
            int indexOfLastVisibleCharacter = layout.getLineStart(targetLine - 1);
            int indexOfEndOfMetaLine = layout.getLineEnd(targetLine - 1);

            TextPaint textPaint = getPaint();
            String extraText = getExpandString() + "  ";
            float testWidth = textPaint.measureText(extraText);
            float layoutWidth = layout.getWidth();
            int index;
            // Shorten the last visible line until the suffix fits behind it
            for (index = indexOfEndOfMetaLine - 1; index >= indexOfLastVisibleCharacter; --index) {
                float remainingWidth = layoutWidth - Layout.getDesiredWidth(originTextSpanned, indexOfLastVisibleCharacter, index, textPaint);
                if (remainingWidth >= testWidth) {
                    break;
                }
            }
            // Because fullText is a SpannableStringBuilder, subSequence keeps the spans that fall
            // inside the kept range.
            CharSequence truncatedText = originTextSpanned.subSequence(0, index);
            truncatedTextSpanned = new SpannableStringBuilder(truncatedText);
            truncatedTextSpanned = ((SpannableStringBuilder) truncatedTextSpanned).append(getExpandString());
        }
        return truncatedTextSpanned;
    }

    private CharSequence truncateForEllipsize(@NonNull CharSequence originTextSpanned) {
        int targetLine = expandMaxLines;
        CharSequence truncatedTextSpanned = originTextSpanned;
        Layout layout = getLayout();
        // The same width search as truncateForExpand, applied to the last line allowed by
        // expandMaxLines.
        if (targetLine != -1 && layout.getLineCount() > targetLine) {
            int indexOfLastVisibleCharacter = layout.getLineStart(targetLine - 1);
            int indexOfEndOfMetaLine = layout.getLineEnd(targetLine - 1);

            TextPaint textPaint = getPaint();
            String extraText = getExpandString() + "  ";
            float testWidth = textPaint.measureText(extraText);
            float layoutWidth = layout.getWidth();
            int index;
            // Shorten the last visible line until the suffix fits behind it
            for (index = indexOfEndOfMetaLine - 1; index >= indexOfLastVisibleCharacter; --index) {
                float remainingWidth = layoutWidth - Layout.getDesiredWidth(originTextSpanned, indexOfLastVisibleCharacter, index, textPaint);
                if (remainingWidth >= testWidth) {
                    break;
                }
            }
            CharSequence truncatedText = originTextSpanned.subSequence(0, index);

            truncatedTextSpanned = new SpannableStringBuilder(truncatedText);
            truncatedTextSpanned = ((SpannableStringBuilder) truncatedTextSpanned).append(getEllipsizeString());
        }
        return truncatedTextSpanned;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Any exception from the platform setText is logged by message and not rethrown, so the
        // truncation setters and click handlers never throw from here.
        try {
            super.setText(text, type);
        } catch (Exception ex) {
            BLog.e(ex.getMessage());
        }
    }

    public void bindContent(String text,
                            List<ControlIndex> indexes,
                            TouchableSpan.SpanClickListener listener,
                            ExpandClickListener l, EmojiInfo emojiInfo) {
        // The flags and listener are set before setMaxLines so that the refresh on the next draw
        // starts from the short form.
        ellipsizeEnabled = true;
        expanded = true;
        expandListener = l;
        setMaxLines(defaultMaxLines);
        CharSequence charSequence = FollowingSpanHelper.buildTextWithExtension(getContext(), this, text, indexes,
                null, emojiInfo == null ? null : emojiInfo.emojiDetails, listener, AppResources8.ColorRes.white_alpha60);
        // fullText keeps an untruncated copy that every later truncation and click restores from.
        fullText = new SpannableStringBuilder(charSequence);
        setSpannableText(fullText);
    }

    public interface ExpandClickListener {
        void onExpandClick();
    }
}
