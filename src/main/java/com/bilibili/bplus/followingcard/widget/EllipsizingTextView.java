/*
 * Text view that shows an optional tag image followed by rich content, and can collapse long text
 * to a set number of lines with a tappable expand label. setContent stores the full composed text
 * and sets max lines. Each setMaxLines flags a recalculation, and the next onDraw skips drawing to
 * run updateText. That method picks the truncated form with the expand label, the full form with
 * the collapse label, or the plain text. Taps on those labels switch between the two forms and
 * notify the listeners. A bubble popup copies the text with web-link labels, vote spans and
 * lottery spans removed. While the popup is open the view is highlighted, and any scroll closes
 * it.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.baseplus.widget.span.TouchableSpanMovementMethod;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.EmojiInfo;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.helper.VideoTagSpanFactory;
import com.bilibili.bplus.followingcard.widget.span.LotterySpan;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;
import com.bilibili.bplus.followingcard.widget.span.WebLinkSpan;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 折叠文本
 */
public class EllipsizingTextView extends FollowingImageSpanTextView {
    /**
     * Set by every setMaxLines and cleared only at the end of updateText; while true, onDraw
     * formats instead of drawing.
     */
    protected boolean needsRecalculation;
    /**
     * When false the text is never truncated and no labels are added.
     */
    protected boolean expandable;
    /**
     * True means the collapsed form with the expand label is or should be shown (showCollapsed
     * sets it); false means the full text with the collapse label (showExpanded sets it).
     */
    protected boolean expanded = true;
    private ExpandListener expandListener;
    private ExpandButtonChangeListener expandButtonChangeListener;
    private final String expandString = getContext().getString(FollowingCardR.string.following_text_expand);
    private final String collapseString = getContext().getString(FollowingCardR.string.following_text_collapse);
    /**
     * Full composed text used for every rebuild and for copying; the displayed text may be a
     * truncated copy.
     */
    protected CharSequence text;
    private BubblePopupWindow copyPopup;
    /**
     * Mirrors the last setMaxLines value because getMaxLines is overridden to return it; -1 until
     * the first call.
     */
    private int maxLinesValue = -1;
    /**
     * Line limit for the collapsed form, read from the max_lines attribute with 4 as default.
     */
    protected int collapsedMaxLines = -1;

    private ClipboardManager clipboardManager;

    /**
     * Registered only while the popup is open, so scrolling the page closes a popup that would
     * otherwise float in place.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = () -> {
        if (copyPopup != null && copyPopup.isShowing()) {
            copyPopup.dismiss();
        }
    };

    public EllipsizingTextView(Context context) {
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A transparent highlight hides the selection colour when a span is tapped; the movement
        // method delivers taps to touchable spans while the view itself stays unclickable.
        setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        setMovementMethod(new TouchableSpanMovementMethod());
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);

        copyPopup = new BubblePopupWindow(context);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        View copyView = LayoutInflater.from(context).inflate(FollowingCardR.FollowingLayout.bubble_following_card_copy, null);
        copyView.setOnClickListener(v -> {
            // Copies the full stored text, not the truncated display, after stripSpans removes
            // link labels, vote spans and lottery spans.
            SpannableStringBuilder stripText = stripSpans(text);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text/plain", stripText));
            copyPopup.dismiss();
        });
        copyPopup.setBubbleContent(copyView);
        // Every dismissal path, whether copy, scroll or detach, runs this, so the listener is
        // removed and the highlight cleared in one place.
        copyPopup.setOnDismissListener(() -> {
            unregisterScrollListener();
            setHighlightState(context, 0);
        });

        TypedArray ta = context.obtainStyledAttributes(attrs, FollowingCardR.styleable.EllipsizingTextView);
        collapsedMaxLines = ta.getInt(FollowingCardR.styleable.EllipsizingTextView_max_lines, 4);
        ta.recycle();
    }

    private void registerScrollListener() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnScrollChangedListener(scrollListener);
    }

    private void unregisterScrollListener() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // A dead observer is skipped, since Android throws when removing listeners from one that
        // is no longer alive.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
        }
    }

    public void showCopyPopup() {
        int offset = getOffset();
        // The offset centres the bubble and must be positive, so the popup shows only when its
        // content is narrower than the view; for example, width 1000 and content 300 give offset
        // 350.
        if (offset > 0 && getVisibility() != View.GONE && getVisibility() != View.INVISIBLE) {
            copyPopup.setupBubbleColors();
            copyPopup.setOffset(offset, 0);
            copyPopup.showAtAnchor(this, 0);
            setHighlightState(getContext(), 1);
            registerScrollListener();
        }
    }

    private int getOffset() {
        return (getWidth() - copyPopup.getContentWidth()) / 2;
    }

    public void setHighlightState(Context context, int state) {
        // 0 clears the background; any other value applies the selection colour.
        if (state == 0) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(context.getResources().getColor(FollowingCardR.FollowingColor.following_popup_select_color));
        }
    }

    @Override
    public int getMaxLines() {
        return this.maxLinesValue;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLinesValue = maxlines;
        this.needsRecalculation = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When recalculation is pending this pass draws nothing; updateText sets new text, which
        // leads to a later draw with the flag cleared.
        if (this.needsRecalculation) {
            // Calls the superclass directly because this class's own setEllipsize ignores every
            // call.
            super.setEllipsize(null);
            updateText();
        } else {
            super.onDraw(canvas);
        }
    }

    protected void updateText() {
        // Labels are needed only when expandable and the current layout has more lines than
        // collapsedMaxLines; for example, limit 4 with 6 laid-out lines and expanded true gives
        // the truncated form.
        boolean bNeedSuffix = (this.expandable && this.getLineCount() > this.collapsedMaxLines);
        if (bNeedSuffix) {
            if (this.expanded) {
                CharSequence contracted = truncate(text);
                showCollapsed(contracted);
            } else {
                showExpanded(new SpannableStringBuilder(text).append(getCollapseString()));
            }
        } else {
            setText(text);
        }
        // Cleared last, because showExpanded and showCollapsed call setMaxLines, which sets the
        // flag again.
        needsRecalculation = false;
    }

    public String getExpandString() {
        return expandString;
    }

    public String getCollapseString() {
        return collapseString;
    }

    /**
     * Shows the full text plus the collapse label with no line limit; the argument is kept only so
     * a tap on the label can return to it.
     */
    protected void showExpanded(final CharSequence contracted) {
        this.expanded = false;
        this.setMaxLines(Integer.MAX_VALUE);

        SpannableString result = new SpannableString(new SpannableStringBuilder(text).append(getCollapseString()));

        String source = result.toString();
        TouchableSpan touchableSpan = new TouchableSpan(getContext(), (view) -> {
            showCollapsed(contracted);
            if (this.expandListener != null) {
                this.expandListener.onCollapse();
            }
        });
        // The touch span covers just the last two characters, the end of the collapse label.
        result.setSpan(touchableSpan, source.length() - 2, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(result);

        if (this.expandButtonChangeListener != null) {
            this.expandButtonChangeListener.onCollapse();
        }
    }

    /**
     * The parameter is the truncated text ending in the expand label; a tap on its last two
     * characters switches to the full form.
     */
    private void showCollapsed(final CharSequence expanded) {
        this.expanded = true;
        this.setMaxLines(this.collapsedMaxLines);

        SpannableString result = new SpannableString(expanded);
        TouchableSpan touchableSpan = new TouchableSpan(getContext(), (view1) -> {
            showExpanded(expanded);
            if (this.expandListener != null) {
                this.expandListener.onExpand();
            }
        });
        result.setSpan(touchableSpan, expanded.length() - 2, expanded.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(result);

        if (this.expandButtonChangeListener != null) {
            this.expandButtonChangeListener.onExpand();
        }
    }

    /**
     * Cuts the text within the last allowed line so the expand label fits after it, then appends
     * the label; text within the limit comes back unchanged.
     */
    private CharSequence truncate(@NonNull CharSequence source) {
        int maxLines = this.collapsedMaxLines;
        Layout layout = getLayout();
        if (maxLines != -1 && layout.getLineCount() > maxLines) {
            int lineIndex = maxLines - 1;
            int lineStart = layout.getLineStart(lineIndex);
            int lineEnd = layout.getLineEnd(lineIndex);
            TextPaint paint = getPaint();

            // The three extra characters add spare width so the label does not sit flush against
            // the line end.
            final String targetString = getExpandString() + "ttt";

            float targetWidth = Layout.getDesiredWidth(targetString, 0, targetString.length(), paint);

            float layoutWidth = layout.getWidth();

            // 从最后一行末尾向前回退，直到剩余宽度能放下展开文字
            int ellipseStart = lineEnd;
            // Steps back from the end of the last allowed line until the text before the cut
            // leaves room for the label; for example, layout width 600 and label width 80 stop at
            // the first cut whose line part measures at most 520.
            while (--ellipseStart >= lineStart
                    && layoutWidth - Layout.getDesiredWidth(source, lineStart, ellipseStart, paint) < targetWidth) {
            }
            int index = ellipseStart;
            // If no cut fits, the loop ends one before lineStart; a negative result is clamped to
            // 0.
            if (ellipseStart < 0) {
                index = 0;
            }
            source = new SpannableStringBuilder(source.subSequence(0, index)).append(getExpandString());
        }
        return source;
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public void setExpandButtonChangeListener(ExpandButtonChangeListener listener) {
        this.expandButtonChangeListener = listener;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        //do not allow ellipsize
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener and closing the popup before super keeps neither alive after the
        // view leaves its window.
        unregisterScrollListener();
        if (copyPopup != null && copyPopup.isShowing()) {
            copyPopup.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Exceptions from setting text are logged and dropped, leaving the previous text on
        // screen.
        try {
            super.setText(text, type);
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }

    public void setContent(@Nullable final String videoTag,
                           final String content,
                           final boolean ellipsizable,
                           boolean shouldExpand,
                           final List<ControlIndex> mItemControl,
                           final EmojiInfo emojiInfo,
                           TouchableSpan.SpanClickListener listener) {
        expandable = ellipsizable;
        expanded = shouldExpand;
        // Only an ellipsizable view that should start collapsed gets the collapsed limit;
        // otherwise lines are unlimited, and either way the next draw formats the text.
        setMaxLines((ellipsizable && shouldExpand) ? collapsedMaxLines : Integer.MAX_VALUE);

        CharSequence videoTagSpan = buildTagText(videoTag);
        CharSequence contentSpan = FollowingSpanHelper.buildText(getContext(), this, content, mItemControl, emojiInfo != null ? emojiInfo.emojiDetails : null, listener);

        // The tag comes first, so it leads the content in every form, truncated or not.
        this.text = new SpannableStringBuilder(videoTagSpan).append(contentSpan);
        setSpannableText(this.text);
    }

    protected CharSequence buildTagText(String videoTag) {
        CharSequence videoTagSpan;
        // An empty or null tag becomes an empty string, so the content stands alone.
        if (!TextUtils.isEmpty(videoTag)) {
            videoTagSpan = new SpannableString(videoTag);
            VideoTagSpanFactory videoTagSpanFactory = new VideoTagSpanFactory(getContext());
            // The image span covers the whole tag text, so the tag is drawn as an image instead of
            // letters.
            ImageSpan tagSpan = videoTagSpanFactory.createVideoTag(videoTag);
            ((SpannableString) videoTagSpan).setSpan(tagSpan, 0, videoTag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            videoTagSpan = "";
        }
        return videoTagSpan;
    }

    public SpannableStringBuilder stripSpans(CharSequence text) {
        SpannableStringBuilder stripText = new SpannableStringBuilder(text);
        WebLinkSpan[] webLinkSpans = stripText.getSpans(0, stripText.length(), WebLinkSpan.class);
        // Each web-link span is cut back by the length of this label from its end; for example, a
        // span 10..30 with a label of length 4 keeps 10..26.
        int webLinkLength = getResources().getString(FollowingCardR.string.following_web_link).length();
        for (WebLinkSpan span : webLinkSpans) {
            if (!TextUtils.isEmpty(span.getTag())) {
                if (stripText.toString().contains(span.getTag())) {
                    int start = stripText.getSpanStart(span);
                    int end = stripText.getSpanEnd(span);
                    // The bounds checks skip spans no longer attached or out of range after
                    // earlier replacements changed the text length.
                    if (start >= 0 && end > start && end <= stripText.length()) {
                        CharSequence subText = stripText.subSequence(start, end - webLinkLength);
                        stripText.replace(start, end, subText.toString());
                    }
                }
            }
        }
        VoteSpan[] voteSpans = stripText.getSpans(0, stripText.length(), VoteSpan.class);

        for (VoteSpan span : voteSpans) {
            int start = stripText.getSpanStart(span);
            int end = stripText.getSpanEnd(span);
            if (start >= 0 && end > start && end <= stripText.length()) {
                // Vote spans are removed along with the text they cover.
                stripText.replace(start, end, "");
            }
        }

        LotterySpan[] lotterySpans = stripText.getSpans(0, stripText.length(), LotterySpan.class);

        for (LotterySpan span : lotterySpans) {
            int start = stripText.getSpanStart(span);
            int end = stripText.getSpanEnd(span);
            if (start >= 0 && end > start && end <= stripText.length()) {
                // Lottery spans are removed the same way as vote spans.
                stripText.replace(start, end, "");
            }
        }
        return stripText;
    }

    /**
     * onExpand fires after a tap on the expand label and onCollapse after a tap on the collapse
     * label; code-driven switches do not call them.
     */
    public interface ExpandListener {
        void onExpand();

        void onCollapse();
    }

    /**
     * Fired on every switch, including those from updateText: onCollapse when the full form with
     * the collapse label appears, onExpand when the collapsed form with the expand label appears.
     */
    public interface ExpandButtonChangeListener {
        void onExpand();

        void onCollapse();
    }
}
