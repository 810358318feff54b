/*
 * Draws a blurred, rounded shadow behind its children and fills a rounded content area on top of
 * it. setShadow derives the blur size, shadow alpha and padding from a radius and offsets. The
 * padding then fixes the content rectangle, and updateRects recomputes both rectangles whenever
 * the size or the corner radius changes. dispatchDraw paints both rectangles before the children.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import common.R;

public class ShadowLayout extends FrameLayout {

    /**
     * Used as the fill color of the content rectangle; no shown code changes it from white.
     */
    private int shadowColor = Color.WHITE;
    private RectF shadowRect;
    private RectF contentRect;
    private Paint shadowPaint;
    private Paint contentPaint;
    private int blurRadius;
    private int cornerRadius;

    public ShadowLayout(@NonNull Context context) {
        super(context);
        readAttributes(null);
    }

    public ShadowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ShadowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public ShadowLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * 从XML读取配置。
     */
    private void readAttributes(AttributeSet attrs) {
        shadowRect = new RectF();

        // Shadow color and blur filter are set in setShadow; content paint always fills solid.
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        contentPaint.setStyle(Paint.Style.FILL);

        contentRect = new RectF();
        // Without XML attributes, setShadow is not called: blur stays 0, no padding is set, and no
        // software layer is requested.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
            int color = typedArray.getColor(R.styleable.ShadowLayout_color, 0xFF0000FF);
            int shadowRadius = typedArray.getDimensionPixelOffset(R.styleable.ShadowLayout_radius, 0);
            int offsetX = typedArray.getDimensionPixelOffset(R.styleable.ShadowLayout_offsetX, 0);
            int offsetY = typedArray.getDimensionPixelOffset(R.styleable.ShadowLayout_offsetY, 0);
            cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.ShadowLayout_corners, 0);
            typedArray.recycle();
            setShadow(shadowRadius, offsetX, offsetY, color);
        }
        contentPaint.setColor(shadowColor);
    }

    /**
     * @param radius  阴影大小，0不显示阴影
     * @param offsetX 阴影相对于四周的偏移量
     * @param offsetY 阴影相对于四周的偏移量
     * @param color   ARGB
     */
    public void setShadow(int radius, int offsetX, int offsetY, @ColorInt int color) {
        // The blur must reach past the larger offset. For example, radius 10, offsetX 4 and
        // offsetY -6 give max(14, 16) = 16.
        blurRadius = Math.max(Math.abs(offsetX) + radius, Math.abs(offsetY) + radius);
        shadowPaint.setMaskFilter(blurRadius > 0
                ? new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER) : null);
        // For that example the ratio is 1 - 10/16 = 0.375, so a source alpha of 128 becomes 128 /
        // 0.625 + 0.5, which truncates to 205. With both offsets 0 the ratio is 0, and the shadow
        // color is fully transparent.
        shadowPaint.setColor(withAlpha(color, 1 - radius * 1.0f / blurRadius));

        // The padding moves the children away from the shadow's offset direction; the same example
        // gives left 6, top 16, right 14 and bottom 4.
        setPadding(radius - offsetX, radius - offsetY, radius + offsetX, radius + offsetY);
        // enable software rendering for BlurMaskFilter
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Before the first layout the width is 0 and this does nothing; onSizeChanged fills the
        // rectangles later.
        updateRects(getWidth(), getHeight());
    }

    public void setCorner(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateRects(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects(w, h);
    }

    private void updateRects(int width, int height) {
        if (width > 0 && height > 0) {
            // The outer blur is drawn outside the rectangle, so the rectangle is inset by the full
            // blur so that the halo stays within the view.
            shadowRect.set(0, 0, width, height);
            shadowRect.inset(blurRadius, blurRadius);

            contentRect.set(getPaddingLeft(), getPaddingTop(),
                    width - getPaddingRight(), height - getPaddingBottom());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // This skips drawing before sizing, or when the inset leaves no width.
        if (shadowRect.width() > 0) {
            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, contentPaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * @param color 颜色
     * @param ratio 透明度因子，0 时返回透明色，否则透明度除以 (1 - ratio)，最大 255
     */
    public int withAlpha(int color, @FloatRange(from = 0.0, to = 1.0) float ratio) {
        // Returns 0, which is fully transparent black, rather than dividing by 1.
        if (ratio == 0) {
            return 0;
        }
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        int originAlpha = (int) (a / (1 - ratio) + 0.5);
        // The alpha is capped at 255; a ratio of 1 with any nonzero alpha divides by zero, gives
        // infinity, and is clamped here to 255.
        originAlpha = originAlpha > 255 ? 255 : originAlpha;
        return Color.argb(originAlpha, r, g, b);
    }

}
