/*
 * Draws a radial burst of 12 wedges around the view's center. Each wedge is a 15-degree slice of
 * the view's bounding oval, filled with a vertical yellow gradient, and the canvas is rotated 30
 * degrees between wedges.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;

public class LightView extends View {

    private Path path;
    private Paint paint;

    public LightView(Context context) {
        this(context, null);
    }

    public LightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The paint and path are built once, from the size at the first draw, and are not rebuilt
        // if the view is later resized.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Alpha rises from 0 at the top to 0.66 at the bottom. Because the canvas is rotated
            // with each wedge, every wedge fades from transparent at the rim to about 0.33 at the
            // center.
            LinearGradient linearGradient = new LinearGradient(
                    0,
                    0,
                    0,
                    height,
                    withAlpha(0xffffff00, 0),
                    withAlpha(0xffffff00, 0.66f),
                    Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }

        if (path == null) {
            path = new Path();
            RectF rect = new RectF(0, 0, width, height);
            final int cicleCount = 24;
            // 360 / 24 = 15 degrees. Starting at 270 - 7.5 = 262.5 centers the wedge on straight
            // up, in Android's clockwise angles measured from 3 o'clock.
            float startAngle = 270 - (360 / cicleCount) / 2f;
            float sweepAngle = 360 / cicleCount;
            path.arcTo(rect, startAngle, sweepAngle);
            path.lineTo(width / 2, height / 2);
            path.close();
        }

        // Twelve rotations of 30 degrees make a full turn, which brings the canvas back to its
        // starting orientation.
        for (int i = 0; i < 12; i++) {
            canvas.drawPath(path, paint);
            canvas.rotate(360 / 12f, width / 2, height / 2);
        }
    }

    /**
     * Replaces the color's alpha byte. For example, 0.66 gives (int) 168.3 = 168.
     */
    private
    @ColorInt
    int withAlpha(@ColorInt int color, @FloatRange(from = 0.0f, to = 1.0f) float alpha) {
        int alphaInt = (int) (255 * alpha);
        return (alphaInt << 24) | (0x00ffffff & color);
    }
}
