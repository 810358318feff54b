/*
 * Draws the music row of an observer strip and reports taps on it. setEditMusicInfo and
 * setDuration supply the data, and onIntensityRangeChanged stores the visible range and redraws.
 * onDraw draws an icon, then the music boxes. In mode 17 it draws one outlined box per BMusic; in
 * any other mode it draws a single box from time 0 to duration, labelled with the first BMusic.
 * Each edge goes from time to strip position through timeToPx, then to x through
 * parentView.positionToX. handleTouch uses the same x ranges and responds only after a visible
 * draw has set drawn.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.editor.editdata.Size;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;

/**
 * 主要展示：配乐
 */
public class ObMusicView extends BaseObserverView {

    /**
     * White 10 dp label paint, kept apart from the base class's textPaint so this row's label size
     * is fixed here.
     */
    Paint textPaint2;
    Bitmap iconBitmap;
    int iconHeight;
    int iconWidth;
    BitmapDrawable iconDrawable;

    int visibleStart;
    int visibleEnd;
    /**
     * Set by onDraw: true after a visible draw, false when hidden; handleTouch ignores touches
     * while it is false.
     */
    boolean drawn;

    int scrollOffset;
    int iconOffset = 0;

    OnMusicAreaClickListener clickListener;

    private EditorMusicInfo editMusicInfo;

    private long duration;
    /**
     * Only the height of this measured "宽" glyph is used, to center labels vertically in their
     * box.
     */
    private Size labelSize;

    public ObMusicView(@NonNull Context context) {
        this(context, null);
    }

    public ObMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObMusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // These sizes scale with screen density through dpToPx. The icon's right edge sits
        // iconOffset to the left of the strip's center position.
        iconOffset = VideoUtils.dpToPx(6);
        iconHeight = VideoUtils.dpToPx(15);
        iconWidth = VideoUtils.dpToPx(15);


        strokePaint.setColor(blueColor);


        textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint2.setStyle(Paint.Style.STROKE);
        textPaint2.setColor(Color.WHITE);
        textPaint2.setTextSize(VideoUtils.dpToPx(10));

        iconBitmap = loadScaledBitmap(EditorResources.DrawableIds.ic_upper_edit_music, iconWidth, iconHeight);
        iconDrawable = new BitmapDrawable(iconBitmap);

        Rect textBounds = new Rect();
        textPaint2.getTextBounds("宽", 0, "宽".length(), textBounds);
        labelSize = new Size(textBounds.width(), textBounds.height());
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        if (drawn && editMusicInfo != null) {
            float x = event.getX();
            // Touches are ignored until editMusicInfo is set. There is no break, so
            // a touch inside overlapping segments calls onClick once per segment.
            if (editMusicInfo.currentMode == 17) {
                if (editMusicInfo.bMusicList != null)
                for (BMusic music : editMusicInfo.bMusicList) {
                    if (x >= parentView.positionToX(timeToPx(music.inPoint))
                            && x <= parentView.positionToX(timeToPx(music.outPoint))
                            && clickListener != null) {
                        clickListener.onClick();
                    }
                }
            } else {
                // The +1 matches the left edge onDraw gives this box (left + 1), so the pixel just
                // before the outline does not count as a hit.
                if (x >= parentView.positionToX(timeToPx(0)) + 1
                        && x <= parentView.positionToX(timeToPx(duration))
                        && clickListener != null) {
                    clickListener.onClick();
                }
            }
        }
    }

    public void setEditMusicInfo(EditorMusicInfo editMusicInfo) {
        this.editMusicInfo = editMusicInfo;
    }

    /**
     * Starts false, so nothing is drawn and touches are ignored until setShow(true) is called.
     */
    public boolean visible = false;

    public void setShow(boolean show) {
        visible = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            drawn = false;
            return;
        }
        // Clips drawing at the x of the mapper's end position, so boxes and labels never extend
        // past the end of the timeline.
        canvas.clipRect(0, 0, parentView.positionToX(parentView.getTimePositionMapper().endPosition()), getHeight());
        drawn = true;
        // indicator is the x of the strip's center position shifted left by iconOffset; the icon
        // is drawn ending there.
        int indicator = parentView.positionToX(getWidth() / 2 - iconOffset);
        int left = parentView.positionToX(visibleStart);
        int right = parentView.positionToX(visibleEnd);
        // layoutBounds first spans the visible range, and its height is what centers the icon. The
        // loops below overwrite left and right for each box.
        layoutBounds.left = left + 2;
        layoutBounds.right = right;

        int top;
        top = (int) ((layoutBounds.height() - iconHeight) / 2f);
        left = indicator - iconWidth;
        iconDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
        iconDrawable.draw(canvas);

        if (editMusicInfo != null && editMusicInfo.bMusicList != null && editMusicInfo.bMusicList.size() > 0) {
            int marginTop;
            float baseLine;
            if (editMusicInfo.currentMode == 17) {
                //模式 17：逐个绘制每段配乐
                for (BMusic music : editMusicInfo.bMusicList) {
                    layoutBounds.left = parentView.positionToX(timeToPx(music.inPoint)) + 1;
                    layoutBounds.right = parentView.positionToX(timeToPx(music.outPoint));
                    canvas.drawRect(layoutBounds, strokePaint);

                    String downloadHint = getMusicLabel(music);
                    if (!TextUtils.isEmpty(downloadHint)) {
                        // Centers the label: a box height of 40 and a label height of 10 give
                        // marginTop 15, so the baseline sits 15 px above the bottom, plus
                        // borderWidth.
                        marginTop = (int) ((layoutBounds.height() - labelSize.getHeight()) / 2f);
                        baseLine = layoutBounds.bottom - marginTop + borderWidth;

                        float textLeft = layoutBounds.left + maxItems;
                        // A label narrower than the box width minus 10 is drawn whole; otherwise
                        // ellipsize trims it to fit.
                        if (textPaint2.measureText(downloadHint) < layoutBounds.width() - 10) {
                            canvas.drawText(downloadHint, textLeft, baseLine, textPaint2);
                        } else {
                            String textSplit = ellipsize(layoutBounds.width(), downloadHint, textPaint2);
                            canvas.drawText(textSplit, textLeft, baseLine, textPaint2);
                        }
                    }
                }
            } else {
                //其他模式：只取第一个配乐，覆盖整个时长
                layoutBounds.left = parentView.positionToX(timeToPx(0)) + 1;
                // With duration 0, timeToPx returns 0 for both ends, so this box collapses onto
                // the position of time 0.
                layoutBounds.right = parentView.positionToX(timeToPx(duration));
                canvas.drawRect(layoutBounds, strokePaint);

                // In this mode only the first BMusic supplies the label; the size check above
                // guarantees there is one.
                String downloadHint = getMusicLabel(editMusicInfo.bMusicList.get(0));
                if (!TextUtils.isEmpty(downloadHint)) {
                    marginTop = (int) ((layoutBounds.height() - labelSize.getHeight()) / 2f);
                    baseLine = layoutBounds.bottom - marginTop + borderWidth;

                    float textLeft = layoutBounds.left + maxItems;
                    if (textPaint2.measureText(downloadHint) < layoutBounds.width() - 10) {
                        canvas.drawText(downloadHint, textLeft, baseLine, textPaint2);
                    } else {
                        String textSplit = ellipsize(layoutBounds.width(), downloadHint, textPaint2);
                        canvas.drawText(textSplit, textLeft, baseLine, textPaint2);
                    }
                }
            }
        }
    }

    /**
     * @return 获取配乐区域文字【配乐名】或【配乐下载状态】
     */
    private String getMusicLabel(BMusic music) {
        // Prefers a non-empty downloadHintMsg over musicName, so a status message hides the name
        // while it is set.
        return TextUtils.isEmpty(music.downloadHintMsg) ? music.musicName : music.downloadHintMsg;
    }

    /**
     * Clamps time to [0, duration] before mapping: with duration 10000, a time of -5 maps as 0 and
     * 12000 maps as 10000. Returns 0 when duration is 0 or parentView has no mapper.
     */
    private int timeToPx(long time) {
        if (duration == 0) {
            return 0;
        }
        if (time < 0) {
            time = 0;
        }
        if (time > duration) {
            time = duration;
        }
        if (parentView.getTimePositionMapper() != null)
            return parentView.getTimePositionMapper().positionAtTime(time);
        return 0;
    }

    /**
     * 自动插入尾部的split...
     */
    private String ellipsize(float boundWidth, String text, Paint textPaint) {
        // Drops one trailing character at a time until text plus "..." fits within boundWidth -
        // 10. For example, "abcdef" where only "abc..." fits returns "abc...". If no prefix fits,
        // or the text is empty, only "..." is returned.
        String splitText = "...";
        if (!TextUtils.isEmpty(text)) {
            float textWidth = textPaint.measureText(text + splitText);
            int len = text.length();
            do {
                if (textWidth <= boundWidth - 10) {
                    splitText = text + splitText;
                    break;
                } else {
                    text = text.substring(0, --len);
                }
                textWidth = textPaint.measureText(text + splitText);
            } while (text.length() > 0);
        }
        return splitText;
    }

    @Override
    public void onIntensityChanged(int intensity) {
        super.onIntensityChanged(intensity);
        scrollOffset = intensity;
        invalidate();
    }

    @Override
    public void onIntensityRangeChanged(int left, int right) {
        super.onIntensityRangeChanged(left, right);
        // Only stores the visible positions used for layoutBounds. The box edges are recomputed
        // from times on each draw, so nothing else needs updating here.
        visibleStart = left;
        visibleEnd = right;
        invalidate();
    }

    public void setOnMusicAreaClickListener(OnMusicAreaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does not redraw. The new duration affects clamping, the box used outside mode 17 and touch
     * tests from the next draw or touch on.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public interface OnMusicAreaClickListener {
        void onClick();
    }
}
