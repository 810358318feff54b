/*
 * Builds an ImageSpan that draws a short video tag: a tinted background drawable sized to the
 * measured tag text, with the spanned characters drawn on top in the theme's secondary color.
 * Pixel dimensions are converted from dp once, in the constructor, and reused by every span the
 * factory creates. getSize reports the tag's height entirely above the baseline, so the line grows
 * to fit the tag.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import app.player.DensityUtils;
import app.player.ThemeUtils;

import com.bilibili.bplus.followingcard.R;

/**
 * span创建Factory。
 */
public class VideoTagSpanFactory {

    /**
     * Pixel sizes converted from dp; verticalOffset is computed but not read by the shown code.
     */
    private int textSize,trailingSpace, baselineOffset,verticalOffset, leftPadding, horizontalPadding, tagHeight;

    private Context context;
    public VideoTagSpanFactory(Context context) {
        this.context = context;
        initDimens();
    }
    private void initDimens() {
        textSize = DensityUtils.dpToPx(getContext(), 12);
        trailingSpace = DensityUtils.dpToPx(getContext(), 3.0f);
        baselineOffset = DensityUtils.dpToPx(getContext(), 1);
        verticalOffset = DensityUtils.dpToPx(getContext(), 0f);
        leftPadding = DensityUtils.dpToPx(getContext(), 3);
        horizontalPadding = DensityUtils.dpToPx(getContext(), 3);
        tagHeight = DensityUtils.dpToPx(getContext(), 17);
    }

    /**
     * Get context.
     *
     * @return context
     */
    private Context getContext() {
        return this.context;
    }
    /**
     * 创建视频标签span
     */
    public ImageSpan createVideoTag(@NonNull final String tagName) {
        // The background's width is the measured width of tagName plus padding on both sides, and
        // its height is fixed: 30px of text with 9px padding gives a width of 48.
        Drawable tagDrawable = getContext().getResources().getDrawable(R.drawable.bg_video_tag);

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(tagName, 0, tagName.length());
        tagDrawable.setBounds(0, 0, Math.round(textWidth + horizontalPadding * 2), tagHeight);

        // draw renders text.subSequence(start, end), not tagName, so the spanned characters must
        // match tagName for the text to fit the measured box.
        return new ImageSpan(tagDrawable){
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                             Paint paint) {
                Drawable b = getDrawable();
                // The drawable is tinted again on every draw.
                b = ThemeUtils.tintDrawable(b, ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));
                canvas.save();
                // The background is drawn 3dp below the line's top.
                canvas.translate(x, top + DensityUtils.dpToPx(context,3));
                b.draw(canvas);
                canvas.restore();

                // The layout's own Paint is recolored and resized here before drawing the text.
                paint.setColor(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));
                paint.setTextSize(textSize);

                // Text starts leftPadding to the right of the span's x and sits baselineOffset
                // above the baseline.
                canvas.drawText(text.subSequence(start,end).toString(), leftPadding + x, y - baselineOffset, paint);
            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                Rect drawableRect = getDrawable().getBounds();
                if (fm != null) {
                    // Setting ascent to minus the tag height and descent to 0 reserves the full
                    // tag height above the baseline.
                    fm.ascent = -drawableRect.bottom;
                    fm.descent = 0;

                    fm.top = fm.ascent;
                    fm.bottom = 0;
                }
                // The advance is the tag width plus a trailing gap, which separates the tag from
                // the text that follows.
                return drawableRect.right + trailingSpace;
            }
        };
    }
}
