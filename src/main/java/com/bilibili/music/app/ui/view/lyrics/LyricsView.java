/*
 * A scrolling lyric view that lays out rows centered, highlights the row for the current playback
 * time and animates that row to the centered position. setLyrics parses text through
 * DefaultLrcBuilder, falling back to plain lines behind three intro rows when the text is not LRC.
 * onMeasure then fills per-row position maps that onDraw, hit testing and updateHighlight all
 * read. Drags and flings move scrollY within 0..contentHeight-viewHeight and pause auto-centering
 * until five seconds after the finger lifts. A long press on a lyric row briefly highlights it and
 * reports its index and a copy of the rows to RowLongPressListener.
 */
package com.bilibili.music.app.ui.view.lyrics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import app.AppResources4;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class LyricsView extends View {
    private Paint.FontMetrics lyricFontMetrics;
    private Paint.FontMetrics highlightFontMetrics;

    public LyricsView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public LyricsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private int lyricTextColor;
    private int highlightTextColor;
    private int lyricTextSize;
    private int highlightTextSize;
    private int longRowLeading;
    private int centerOffset;
    private OverScroller scroller;

    /**
     * The paints are created before the setters run, because each color and size setter writes
     * into a paint. setTextLeading must run before setLongRowLeading, since the long-row default
     * is read from textLeading. The long-click handler is installed through super because this
     * class's own setOnLongClickListener throws.
     */
    private void initView(Context context, AttributeSet attrs) {
        lyricPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        selectPaint.setColor(Color.parseColor("#19f8f8ff"));
        scroller = new OverScroller(context);
        setClickable(true);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // Color stops for the edge masks. Under MULTIPLY, the transparent end removes the drawn
        // rows and the opaque white end leaves them unchanged, so rows fade out toward the top and
        // bottom edges.
        topColors = new int[]{0x00ffffff, 0xffffffff};
        bottomColors = new int[]{0xffffffff, 0x00ffffff};
        gradientPositions = new float[]{0f, 1f};

        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources4.StyleableRes2.LyricsView);

        setLyricTextColor(ta.getColor(AppResources4.StyleableRes2.LyricsView_lrc_color, 0xffffffff));
        setHighlightTextColor(ta.getColor(AppResources4.StyleableRes2.LyricsView_highlight_color, 0xffffff00));
        setLyricTextSize(ta.getDimensionPixelSize(AppResources4.StyleableRes2.LyricsView_lrc_text_size, spToPx(context, 16)));
        setHighlightTextSize(ta.getDimensionPixelSize(AppResources4.StyleableRes2.LyricsView_highlight_text_size, spToPx(context, 16)));
        setTextLeading(ta.getDimensionPixelSize(AppResources4.StyleableRes2.LyricsView_text_leading, spToPx(context, 4)));
        setLongRowLeading(ta.getDimensionPixelSize(AppResources4.StyleableRes2.LyricsView_long_text_leading, (int) textLeading));
        setCenterOffset(ta.getDimensionPixelSize(AppResources4.StyleableRes2.LyricsView_center_offset, 0));
        setVerticalShadowHeight(ta.getDimensionPixelSize(AppResources4.StyleableRes2.LyricsView_vertical_shadow_height, dipToPx(context, 64)));

        ta.recycle();

        super.setOnLongClickListener((v) -> {
            if (rowLongPressListener != null && !rows.isEmpty()) {
                // lastY is the down point, unless a drag has since moved it.
                int delayPosition = findRowAt(lastY);
                // With an intro, the first three rows form the hint block and cannot be pressed;
                // blank rows are ignored as well.
                if (delayPosition >= (hasIntro ? 3 : 0) && delayPosition < rows.size() && !TextUtils.isEmpty(rows.get(delayPosition).content.trim())) {
                    this.pressedRow = delayPosition;

                    // pressedRow is drawn with the highlight paint and a selection band for 500
                    // ms, then cleared.
                    v.postDelayed(() -> {
                        if (getContext() != null) {
                            pressedRow = -1;
                            invalidate();
                        }
                    }, 500);
                    invalidate();

                    // Reported positions index the list that is passed along, so with an intro
                    // both the index and the list drop the three intro rows.
                    if (hasIntro) {
                        rowLongPressListener.onRowLongPress(pressedRow - 3
                                , new ArrayList<>(rows.subList(3, rows.size())));
                    } else {
                        rowLongPressListener.onRowLongPress(pressedRow
                                , new ArrayList<>(rows));
                    }
                }
            }

            // Returning true consumes the long press whether or not a row was hit.
            return true;
        });
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        throw new UnsupportedOperationException("use setRowLongPressListener instead");
    }


    private void setVerticalShadowHeight(int verticalShadowHeight) {
        this.verticalShadowHeight = verticalShadowHeight;
    }

    @Override
    public boolean performClick() {
        // A tap that ends a drag, or that lands during a fling, returns true without dispatching a
        // click, so the click listener only sees taps on a resting view.
        return dragging || !scroller.isFinished() || super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return dragging || super.performLongClick();
    }

    private int activePointerId;
    private int lastY;
    private int lastX;
    private boolean dragging;
    private boolean tapPending;
    /**
     * Filled lazily with the platform touch slop on the first event; -1 means it has not been read
     * yet.
     */
    private int touchSlop = -1;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Touching stops a running fling or highlight scroll, so the finger takes over
                // from the current position.
                scroller.abortAnimation();
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                lastY = y;
                lastX = x;
                tapPending = true;
                dragging = false;
                activePointerId = ev.getPointerId(0);
                ensureVelocityTracker();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return super.onTouchEvent(ev);
                }

                final int y = (int) ev.getY(activePointerIndex);
                // A positive deltaY means the finger moved up, which raises scrollY. Until
                // dragging starts, lastY stays at the down point, so the delta accumulates against
                // it.
                int deltaY = lastY - y;

                if (!dragging && Math.abs(deltaY) > touchSlop) {
                    dragging = true;

                    // Starting a drag pauses auto-centering and cancels any pending resume, so
                    // updateHighlight does not pull the view back mid-gesture.
                    suppressAutoScroll = true;
                    removeCallbacks(resumeAutoScroll);

                    // Scroll to follow the motion event
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }

                    tapPending = false;
                }

                if (dragging) {
                    lastY = y;
                    // The scroll range is 0..contentHeight-viewHeight. contentHeight already
                    // includes the centering space above the first row and below the last.
                    scrollWithinBounds(deltaY, (int) (contentHeight - viewHeight));
                }

                break;
            }

            case MotionEvent.ACTION_UP:
                if (tapPending && lastY == (int) ev.getY() && lastX == (int) ev.getX()) {
                    tapPending = false;
                }

                // fling with the release velocity
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float initialVelocity = velocityTracker.getYVelocity(activePointerId);
                    // Velocity is negated because an upward finger motion, which has negative
                    // velocity, must increase scrollY.
                    fling((int) (contentHeight - viewHeight), (int) (-initialVelocity));
                }

                // fall through
            case MotionEvent.ACTION_CANCEL:
                tapPending = false;
                postDelayed(resumeAutoScroll, 5000);
                activePointerId = MotionEvent.INVALID_POINTER_ID;

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // After UP or CANCEL the tracker is already null, so only DOWN and MOVE events are
        // recorded here.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        // The base class still performs click and long-click detection, which feeds performClick
        // and the long-press handler.
        return super.onTouchEvent(ev);
    }

    private int topColors[];
    private int bottomColors[];
    private float gradientPositions[];
    /**
     * Re-runs updateHighlight with the stored time, which brings the current row back to the
     * center.
     */
    private void scrollToHighlight() {
        updateHighlight(highlightTime);
    }

    private VelocityTracker velocityTracker;
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Clamps the step so the new scrollY stays within 0..height. Example: with scrollY 10 and
     * deltaY -30 the target would be -20, so -10 is applied and scrollY becomes 0.
     */
    final void scrollWithinBounds(int deltaY, int height) {
        int newScrollY = getScrollY() + deltaY;
        int fixedDeltaY = deltaY;
        if (newScrollY < 0) {
            fixedDeltaY = -getScrollY();
        } else if (newScrollY > height) {
            fixedDeltaY = height - getScrollY();
        }
        scrollBy(0, fixedDeltaY);
    }

    /**
     * Starts a fling from the current scrollY. The upper limit handed to OverScroller is four
     * times maxOffset, and computeScroll clamps each applied position to the real range.
     */
    public void fling(int maxOffset, int velocityY) {
        if (velocityY != 0) {
            int scrollDur = maxOffset * 4;
            scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, scrollDur);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    void onScrollFinished() {

    }

    @Override
    public void computeScroll() {
        // Applies the scroller position each frame, clamped to 0..contentHeight-viewHeight, and
        // requests another frame until the fling or highlight scroll ends.
        if (scroller.computeScrollOffset()) {
            int worldY = scroller.getCurrY();
            if (worldY < 0)
                worldY = 0;
            scrollTo(0, worldY > contentHeight - viewHeight ? (int) (contentHeight - viewHeight) : worldY);
            postInvalidate();
        } else {
            onScrollFinished();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending resume so it cannot run on a detached view.
        removeCallbacks(resumeAutoScroll);
        super.onDetachedFromWindow();
    }

    private boolean suppressAutoScroll = false;
    /**
     * Posted after each gesture ends; it clears the pause and scrolls back to the highlighted row.
     */
    private Runnable resumeAutoScroll = new Runnable() {
        @Override
        public void run() {
            suppressAutoScroll = false;
            scrollToHighlight();
        }
    };

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }

    private String lyricsText = "";

    /**
     * Identical text is ignored, so sending the same lyrics again keeps the highlight and scroll.
     * New or cleared text resets the scroll to the top and requests layout, because the measured
     * height follows the rows. Empty input only acts when text was shown before.
     */
    @MainThread
    public void setLyrics(String rawLyrics) {
        if (TextUtils.isEmpty(rawLyrics)) {
            if (!TextUtils.isEmpty(lyricsText)) {
                lyricsText = "";
                setLyricInner(lyricsText);
                scrollTo(0, 0);
                requestLayout();
            }
        } else if (!rawLyrics.equals(lyricsText)) {
            lyricsText = rawLyrics;
            setLyricInner(lyricsText);
            scrollTo(0, 0);
            requestLayout();
        }
    }

    /**
     * Returns a copy without the three intro rows in plain-text mode, matching the indices given
     * to RowLongPressListener.
     */
    public ArrayList<LrcRow> getLyrics() {
        return hasIntro && rows.size() > 3
                ? new ArrayList<>(rows.subList(3, rows.size()))
                : new ArrayList<>(rows);
    }

    private ArrayList<LrcRow> rows = new ArrayList<>();
    private DefaultLrcBuilder lrcBuilder;

    /**
     * True when the text failed LRC parsing and rows hold plain lines behind three intro rows;
     * highlighting is off in that mode.
     */
    private boolean hasIntro = false;
    /**
     * All three maps are keyed by row index. rowLeft is the x that centers the text and rowTop is
     * the baseline y in content coordinates. rowLineCount holds the wrapped line count, stored
     * only when above 1, so a missing entry reads 0.
     */
    private SparseIntArray rowLeft = new SparseIntArray();
    private SparseIntArray rowTop = new SparseIntArray();
    private SparseIntArray rowLineCount = new SparseIntArray();

    /**
     * On NotLrcException the text is split into rows as-is, preceded by an empty line, a hint line
     * and another empty line, which make up the three intro rows. Highlight state is reset, and
     * the layout maps are rebuilt in onMeasure.
     */
    private synchronized void setLyricInner(String lyricText) {
        if (!clearIfEmpty(lyricText)) {
            if (lrcBuilder == null) {
                lrcBuilder = new DefaultLrcBuilder();
            }

            try {
                rows = new ArrayList<>(lrcBuilder.parseLrc(lyricText));
                hasIntro = false;
            } catch (NotLrcException e) {
                hasIntro = true;
                rows.clear();
                BufferedReader br =
                        new BufferedReader(new StringReader("\n动动手滚动歌词吧~\n\n" + lyricText));
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        rows.add(new LrcRow(line.trim()));
                    }
                } catch (IOException e2) {
                }
                try {
                    br.close();
                } catch (IOException e2) {
                }
            }

            highlightRow = 0;
            highlightTime = 0;
            rowLineCount.clear();
        }
    }

    /**
     * 歌词为空时清理数据
     *
     * @return 是否为空
     */
    private boolean clearIfEmpty(String lrc) {
        if (TextUtils.isEmpty(lrc)) {
            rows.clear();

            highlightRow = 0;
            highlightTime = 0;
            rowLineCount.clear();

            return true;
        }
        return false;
    }

    private RowLongPressListener rowLongPressListener;
    public void setRowLongPressListener(RowLongPressListener rowLongPressListener) {
        this.rowLongPressListener = rowLongPressListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are read as plain sizes. The measured height is the full content height plus
        // padding, while viewHeight keeps the given height for the scroll range and centering.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        viewHeight = h;
        viewWidth = w;

        layoutRows();
        setMeasuredDimension(w, (int) (contentHeight + getPaddingTop() + getPaddingBottom()));
    }

    private void layoutRows() {
        float top = 0;
        contentHeight = 0;

        if (viewHeight != 0) {
            int count = rows.size();
            rowLeft.clear();
            rowTop.clear();
            rowLineCount.clear();

            // free space above the first row and below the last row, so both can reach the center
            topOffset = (viewHeight - getPaddingTop() - getPaddingBottom() - lyricLineHeight) / 2;
            // Example: a viewHeight of 400 with no padding and a line height of 20 gives topOffset
            // 190. The first baseline sits below that by the size of the font's negative top
            // metric.
            top = topOffset - lyricFontMetrics.top;
            // Adding topOffset a second time reserves the same space below the last row.
            contentHeight += topOffset;
            contentHeight += topOffset;

            for (int i = 0; i < count; i++) {
                LrcRow row = rows.get(i);

                float width = lyricPaint.measureText(row.content);
                // The text width divided by the available width, rounded up. Empty content
                // measures 0 and is forced to one line.
                int lineCount = (int) Math.ceil(width / (viewWidth - getPaddingLeft() - getPaddingRight()));
                if (lineCount == 0) {
                    lineCount = 1;
                }

                if (lineCount > 1) {
                    rowLineCount.put(i, lineCount);
                    // A wrapped row takes lineCount lines separated by longRowLeading. Example:
                    // line height 20, long leading 4, text leading 4 and 2 lines add 2*24-4+4 =
                    // 48.
                    contentHeight += lineCount * (lyricLineHeight + longRowLeading) - longRowLeading;
                    contentHeight += textLeading;
                } else {
                    contentHeight += lyricLineHeight;
                    contentHeight += textLeading;
                }
                // No leading is counted above the first row, though top below still advances by
                // the leading after every row.
                if (i == 0) {
                    contentHeight -= textLeading;
                }

                // For wrapped rows this value is negative; drawWrappedRow centers each line itself
                // and uses this only to recover the text width.
                rowLeft.put(i, (int) ((viewWidth - width) / 2));
                rowTop.put(i, (int) top);

                if (lineCount > 1) {
                    top += lineCount * (lyricLineHeight + longRowLeading) - longRowLeading + textLeading;
                } else {
                    top += lyricLineHeight + textLeading;
                }
            }
        }
    }

    private LinearGradient topGradient;
    private LinearGradient bottomGradient;
    private int verticalShadowHeight;
    private Paint maskPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rows.isEmpty()) {
            return;
        }

        int visibleRowIndex[] = getVisibleRowsIndex();
        // Rows and edge masks are drawn into an offscreen layer covering the visible window, so
        // the MULTIPLY masks blend only with the rows drawn in that layer.
        int layerID = canvas.saveLayer(0, getScrollY(), viewWidth, getScrollY() + viewHeight, null, Canvas.ALL_SAVE_FLAG);

        canvas.clipRect(0, getScrollY(), viewWidth, getScrollY() + viewHeight);
        // centerOffset shifts every row down without changing the scroll math or hit testing.
        canvas.translate(0, centerOffset);

        for (int i = visibleRowIndex[0]; i <= visibleRowIndex[1]; i++) {
            LrcRow row = rows.get(i);
            int lineCount = rowLineCount.get(i);
            if (lineCount > 1) {
                drawWrappedRow(canvas, row, i, lineCount, highlightRow, pressedRow);
            } else {
                // A single-line row uses highlightPaint when it is the playing row or the pressed
                // row.
                canvas.drawText(row.content, rowLeft.get(i), rowTop.get(i), i != highlightRow && i != pressedRow ? lyricPaint : highlightPaint);
                drawSelection(canvas, i, rowTop.get(i), rowTop.get(i));
            }
        }

        // Cancels centerOffset and moves the origin to the top of the visible window, so the masks
        // are drawn in view coordinates.
        canvas.translate(0, getScrollY() - centerOffset);

        // The gradients are built once, on the first draw, from the sizes at that moment.
        if (topGradient == null) {
            topGradient = new LinearGradient(0, 0, 0, verticalShadowHeight,
                    topColors, gradientPositions, Shader.TileMode.CLAMP);
            bottomGradient = new LinearGradient(0, viewHeight - getPaddingBottom() - verticalShadowHeight, 0, viewHeight - getPaddingBottom(),
                    bottomColors, gradientPositions, Shader.TileMode.CLAMP);
        }
        maskPaint.setShader(topGradient);
        canvas.drawRect(0, 0, viewWidth, verticalShadowHeight, maskPaint);
        maskPaint.setShader(bottomGradient);
        canvas.drawRect(0, viewHeight - getPaddingBottom() - verticalShadowHeight, viewWidth, viewHeight - getPaddingBottom(), maskPaint);


        canvas.restoreToCount(layerID);
    }

    /**
     * Maps a y in view coordinates to a row: the row before the first one whose top edge lies
     * below the point. A row's top edge is its baseline plus ascent minus textLeading. A point
     * below the last baseline maps to the last non-empty row, and with no rows the result is -1.
     */
    private int findRowAt(int y) {
        int offset = getScrollY() + y;
        int candidateRow = rowTop.size() - 1;
        float searchOffset = lyricFontMetrics.ascent - textLeading;
        for (int i = 0; i < rowTop.size(); i++) {
            if (rowTop.get(i) + searchOffset > offset) {
                candidateRow = Math.max(i - 1, 0);
                break;
            }
        }

        if (rowTop.size() > 0 && offset > rowTop.get(rowTop.size() - 1)) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i).content.length() > 0) {
                    return i;
                }
            }
        }

        return candidateRow;
    }

    /**
     * Returns the first and last row indices to draw. The range starts one row before the first
     * baseline inside the window and ends at the first baseline below it, so partly visible rows
     * at both edges are included.
     */
    private int[] getVisibleRowsIndex() {
        float top = getScrollY();
        float bottom = top + viewHeight;
        int first = 0, last = rows.size() - 1;

        boolean foundTop = false;
        for (int i = 0; i < rows.size(); i++) {
            if (rowTop.get(i) > top && !foundTop) {
                first = Math.max(i - 1, 0);
                foundTop = true;
            }
            if (rowTop.get(i) > bottom) {
                last = Math.min(i, rows.size() - 1);
                break;
            }
        }

        return new int[]{first, last};
    }

    /**
     * Splits the row into lines of roughly equal character count and centers each one. Example: 30
     * characters measuring 450 px in 300 px of space give a ratio of 1.5, so 20 characters per
     * line.
     */
    private void drawWrappedRow(Canvas canvas, LrcRow row, final int rowIndex, int lineCount, int highlightRow, int pressedIndex) {
        String content = row.content;
        float totalPixels = (viewWidth - rowLeft.get(rowIndex) * 2) /
                (viewWidth - getPaddingRight() - getPaddingLeft());
        int perLine = (int) (content.length() / totalPixels);
        float top = rowTop.get(rowIndex);

        // chars moved to following lines by word breaks
        int offset = 0;
        for (int line = 1; line <= lineCount; line++) {
            // end is where this line would stop without word breaks, moved back by the characters
            // that earlier breaks pushed forward.
            final int end = line * perLine - offset;
            int newEnd = end > content.length() ? content.length() : end;
            int newOffset = offset;

            if (end < content.length()) {
                char nextChar = content.charAt(end);
                // If the split falls inside a word, the line is cut at the nearest earlier break
                // within 15 characters, and the moved characters start the next line.
                if (Character.isUpperCase(nextChar) || Character.isLowerCase(nextChar)) {
                    int wordBreakIndex = findWordBreak(end, content);
                    if (wordBreakIndex != -1) {
                        newEnd = wordBreakIndex;
                        newOffset += end - newEnd;
                    }
                }
            }

            try {
                // The start always equals the previous line's end, because that end was
                // line*perLine minus the updated offset.
                String str = content.substring((line - 1) * perLine - offset, newEnd);

                float width = lyricPaint.measureText(str);
                canvas.drawText(str, (viewWidth - width) / 2, top, rowIndex != highlightRow && rowIndex != pressedIndex ? lyricPaint : highlightPaint);
                top += lyricLineHeight;
                top += longRowLeading;
            }
            catch (Exception e2) {
                CrashReport.postCatchedException(new RuntimeException("LyricsView " + content, e2));
                break;
            }

            // When word breaks leave text over after the last planned line, one more line is drawn
            // below.
            if (line == lineCount && newEnd < content.length()) {
                lineCount += 1;
            }
            offset = newOffset;
        }

        // The band spans from the first line's baseline to the baseline of the last line drawn.
        drawSelection(canvas, rowIndex, rowTop.get(rowIndex), top - lyricLineHeight - longRowLeading);
    }

    private int pressedRow = -1;
    /**
     * Draws a full-width band only for the pressed row, extended by the font ascent and descent
     * plus textLeading.
     */
    private void drawSelection(Canvas canvas, int rowIndex, float top, float bottom) {
        if (rowIndex == pressedRow) {
            top = top + lyricFontMetrics.ascent - textLeading;
            bottom = bottom + lyricFontMetrics.descent + textLeading;

            canvas.drawRect(0, top, viewWidth, bottom, selectPaint);
        }
    }

    /**
     * Searches back from end-1, up to 15 positions, for whitespace or any character that is
     * neither a cased letter nor a hyphen. It returns that index, or -1 if none is found, so
     * hyphenated words stay together.
     */
    private int findWordBreak(int end, String content) {
        char c;
        int range = 15; // look back at most this many chars for a non-letter break position
        for (int i = 1; i <= range; i++) {
            int pos = end - i;
            if (pos < 0) {
                break;
            }

            c = content.charAt(pos);
            if (!Character.isUpperCase(c) && !Character.isLowerCase(c) && c != '-' || Character.isWhitespace(c)) {
                return pos;
            }
        }

        return -1;
    }

    private TextPaint lyricPaint;
    private TextPaint highlightPaint;
    private TextPaint selectPaint;
    /**
     * Lyric font bottom minus top, the height of one text line.
     */
    private float lyricLineHeight;

    /**
     * contentHeight is the total scrollable height including the centering space; topOffset is the
     * space reserved above the first row and below the last.
     */
    private float contentHeight, viewHeight, viewWidth, topOffset;
    private int highlightRow;
    private long highlightTime;

    /**
     * Returns the last row whose timeMs is at or before highlightTime. Example: with times 0, 3000
     * and 6000, a time of 4000 gives row 1. A time before the first row gives 0, a time after the
     * last gives the last row, and plain-text mode returns -1.
     */
    private int getHighlightRow() {
        int row = -1;
        if (!hasIntro) {
            for (int i = 0; i < rows.size(); i++) {
                if ((rows.get(i)).timeMs > highlightTime) {
                    row = Math.max(i - 1, 0);
                    return row;
                }
            }
            row = Math.max(rows.size() - 1, 0);
        }

        return row;
    }

    public void updateHighlight(long time) {
        if (!hasIntro) {
            this.highlightTime = time;
            this.highlightRow = getHighlightRow();

            // During a drag the time and row still update, so the colors change; only the scroll
            // waits.
            if (!suppressAutoScroll) {
                int startY, dy;

                // An unfinished scroll is jumped to its end, so dy is measured from where the view
                // would come to rest.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scrollTo(0, scroller.getFinalY());
                }

                startY = getScrollY();

                int lines = rowLineCount.get(highlightRow);
                if (lines != 0) {
                    // The target scrollY puts this row's baseline where the first baseline sits at
                    // scroll 0, the centered position. A wrapped row moves further, by half its
                    // block height minus half a line, so the whole block is centered.
                    dy = (int) ((lines * (lyricLineHeight + longRowLeading) - longRowLeading) / 2
                            - lyricLineHeight / 2 + rowTop.get(highlightRow) - (topOffset - lyricFontMetrics.top) - startY);
                } else {
                    dy = (int) (rowTop.get(highlightRow) - (topOffset - lyricFontMetrics.top) - startY);
                }

                // dy is not clamped here; computeScroll keeps the applied position in range.
                scroller.startScroll(0, startY, 0, dy, 400);
                postInvalidate();
            }
        }
    }

    public void setCenterOffset(@Px int centerOffset) {
        this.centerOffset = centerOffset;
    }

    public void setLongRowLeading(@Px int leading) {
        longRowLeading = leading;
    }

    /**
     * The gap added after every row, also used to pad the selection band and the hit-test edge.
     */
    private float textLeading;
    public void setTextLeading(@Px int leading) {
        textLeading = leading;
    }

    public void setLyricTextColor(@ColorInt int lyricTextColor) {
        this.lyricTextColor = lyricTextColor;
        lyricPaint.setColor(this.lyricTextColor);
    }

    public void setHighlightTextColor(@ColorInt int highlightTextColor) {
        this.highlightTextColor = highlightTextColor;
        this.highlightPaint.setColor(this.highlightTextColor);
    }

    /**
     * Recomputes the font metrics and line height that layout, hit testing and centering read;
     * nothing is laid out again here.
     */
    public void setLyricTextSize(int lyricTextSize) {
        this.lyricTextSize = lyricTextSize;
        lyricPaint.setTextSize(this.lyricTextSize);
        lyricFontMetrics = lyricPaint.getFontMetrics();
        lyricLineHeight = lyricFontMetrics.bottom - lyricFontMetrics.top;
    }

    /**
     * Only the highlight paint changes; row positions come from the lyric paint's metrics.
     */
    public void setHighlightTextSize(int highlightTextSize) {
        this.highlightTextSize = highlightTextSize;
        highlightPaint.setTextSize(this.highlightTextSize);
        highlightFontMetrics = highlightPaint.getFontMetrics();
    }

    private static int dipToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    private static int spToPx(Context context, float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    /**
     * position indexes into rows, a list that never contains the intro rows.
     */
    public interface RowLongPressListener {
        void onRowLongPress(int position, ArrayList<LrcRow> rows);
    }
}
