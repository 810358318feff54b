/*
 * Draws a segmented bar across the level boundaries in values, where segment j spans values[j-1]
 * to values[j] and segments are separated by barSpacing. Widths follow the tiered scale from
 * computeCost, not the raw values. The layers are a grey full track, a light highlight up to
 * currentValue + pendingValue, and then a colored fill up to currentValue.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.player.DensityUtils2;

public class LiveTitleLevelView extends View {

    private Paint paint;
    /**
     * A level pays rates[i] per unit for the next thresholds[i] units; anything past the
     * 35,000,000 covered by the tiers pays 2.25e-8.
     */
    private static final double[] rates = {4.4e-8, 3.3e-8, 2.25e-8};
    private static final int[] thresholds = {5000000, 10000000, 20000000};
    private int[] colors;
    private long currentValue;
    private long[] values;
    private long pendingValue;
    private int barSpacing;

    public LiveTitleLevelView(Context context) {
        this(context, null);
    }

    public LiveTitleLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveTitleLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barSpacing = DensityUtils2.dpToPx(context, 2.0f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        // With fewer than two boundaries there are no segments, so only a plain grey track is
        // drawn.
        if (values == null || values.length == 0 || values.length == 1) {
            paint.setColor(0xffd3d6df);
            canvas.drawRoundRect(rect, 3, 3, paint);
            return;
        }

        //draw background
        drawLevel(canvas, values[values.length - 1], 0xffd3d6df);
        drawLevel(canvas, currentValue + pendingValue, 0xffffe9c1);

        // Drawing goes from the highest segment down. Each pass repaints all lower segments, so
        // every segment keeps its own color: segment 1 uses colors[0], segment 2 uses colors[1],
        // and segment 3 and above use colors[2].
        for (int i = values.length - 1; i > 0; i--) {
            long endValue = Math.min(currentValue, values[i]);
            drawLevel(canvas, endValue, colors[i > 2 ? 2 : i - 1]);
        }
    }

    /**
     * totalWidth leaves room for values.length - 2 gaps. With values {0, 100, 200}, width 102 and
     * spacing 2, totalWidth is 100, so segment 1 spans 0..50 and segment 2 spans 52..102. An
     * endValue of 150 fills 0..50 and 52..77, then stops.
     */
    private void drawLevel(Canvas canvas, long endValue, int color) {
        paint.setColor(color);
        int totalWidth = canvas.getWidth() - barSpacing * (values.length - 2);
        double costValue = computeCost(values[values.length - 1]);
        for (int j = 1; j < values.length; j++) {
            double startCost = computeCost(values[j - 1]);
            int barOffset = barSpacing * (j - 1);
            int left = (int) (startCost / costValue * totalWidth + barOffset);
            int right = endValue > values[j] ? (int) (computeCost(values[j]) / costValue * totalWidth + barOffset)
                    : (int) (computeCost(endValue) / costValue * totalWidth + barOffset);
            canvas.drawRoundRect(new RectF(left, 0, right, canvas.getHeight()), 3, 3, paint);
            if (endValue <= values[j]) {
                break;
            }
        }
    }

    /**
     * A non-positive level costs 0. For 6,000,000: the first tier adds 5,000,000 × 4.4e-8 = 0.22,
     * the remaining 1,000,000 adds 0.033, and the level then drops below zero, giving 0.253.
     */
    private double computeCost(long level) {
        double value = 0;
        for (int i = 0; i < thresholds.length; i++) {
            if (level <= 0) {
                break;
            }
            if (level > thresholds[i]) {
                value += rates[i] * thresholds[i];
            } else {
                value += rates[i] * level;
            }
            level -= thresholds[i];
        }
        if (level > 0) {
            value += 2.25e-8 * level;
        }
        return value;
    }
}
