/*
 * Draws a center dot bitmap with rings that grow outward and fade, redrawing itself every 60 ms
 * while auto-running is on. Styled attributes set the ring color, count, spacing and auto-run flag
 * at construction. Measuring derives the view size, the ring travel range and each ring's starting
 * offset, so drawing depends on onMeasure having run first.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import res.R;

import android.support.v4.content.ContextCompat;

public class WaterRippleView extends View {

    private int rippleCount;
    private int rippleSpacing;
    /**
     * Pixels a ring travels from the icon edge to the view edge before wrapping; set in onMeasure.
     */
    private int rippleRange;
    private Bitmap centerIcon;

    /**
     * Per-ring progress in pixels; a negative value means that ring has not appeared yet.
     */
    private int[] rippleOffsets;

    private Paint ripplePaint;

    private int viewWidth;
    private int viewHeight;

    private boolean autoRunning = false;

    public WaterRippleView(Context context) {
        this(context, null);
    }

    public WaterRippleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterRippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }


    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaterRippleView);
        int rippleColor = typedArray.getColor(R.styleable.WaterRippleView_ad_color,
                ContextCompat.getColor(context, R.color.white_alpha70));
        // the center icon attribute is read, but the default dot drawable is always used
        typedArray.getDrawable(R.styleable.WaterRippleView_ad_centerIcon);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.shape_imax_dot);

        // Defaults are two rings, 16 pixels apart (the fallback of getDimensionPixelSize is
        // already in pixels), and animation on.
        rippleCount = typedArray.getInt(R.styleable.WaterRippleView_ad_count, 2);
        rippleSpacing = typedArray.getDimensionPixelSize(R.styleable.WaterRippleView_ad_spacing, 16);
        autoRunning = typedArray.getBoolean(R.styleable.WaterRippleView_ad_autoRunning, true);

        typedArray.recycle();

        if (drawable instanceof BitmapDrawable) {
            centerIcon = ((BitmapDrawable)drawable).getBitmap();
        } else {
            centerIcon = drawableToBitmap(drawable);
        }


        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setColor(rippleColor);
    }


    /**
     * Changes take effect only when the next onMeasure rebuilds the offsets; neither setter
     * requests a layout.
     */
    public void setmRippleCount(int count) {
        rippleCount = count;
    }

    public void setmRippleSpacing(int spacing) {
        rippleSpacing = spacing;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // 单个像素
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With two rings, 16 px spacing and a 20 px icon, the preferred size is (32 + 10) * 2 =
        // 84. Height also uses the icon width, so the default is square.
        int defaultWidth = (rippleCount * rippleSpacing + centerIcon.getWidth() / 2) * 2;
        int defaultHeight = (rippleCount * rippleSpacing + centerIcon.getWidth() / 2) * 2;

        viewWidth = resolveSize(defaultWidth, widthMeasureSpec);
        viewHeight = resolveSize(defaultHeight, heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
        // With an 84 px width and a 20 px icon, the range is 32.
        rippleRange =  (viewWidth - centerIcon.getWidth()) / 2;
        initRipples();
    }


    private void initRipples() {
        rippleOffsets = new int[rippleCount];

        for (int i = 0; i < rippleOffsets.length; i++) {
            // This parses as ((-range) / count) * i, so range 32 with two rings gives offsets 0
            // and -16, starting the second ring half a cycle later.
            rippleOffsets[i] = -rippleRange / rippleCount  * i;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCenterIcon(canvas);

        if (autoRunning) {
            drawRipples(canvas);
            // Offsets move 1 px per frame, so a 32 px range cycles in 33 frames, roughly two
            // seconds.
            postInvalidateDelayed(60);
        }
    }


    private void drawCenterIcon(Canvas canvas) {
        int left = (viewWidth - centerIcon.getWidth()) / 2;
        int top = (viewHeight - centerIcon.getHeight()) / 2;
        canvas.drawBitmap(centerIcon, left, top, null);
    }

    private void drawRipples(Canvas canvas) {
        for (int offset : rippleOffsets) {
            if (offset < 0) {
                continue;
            }

            // A ring thickens and fades as it travels: at offset 16 of range 32, the stroke is 16
            // px and alpha is 255 - 127 = 128, reaching 0 at the range.
            ripplePaint.setStrokeWidth(offset);
            ripplePaint.setAlpha(255 - offset * 255 / rippleRange);
            // The radius grows by half the offset, so the inner edge of the centered stroke stays
            // on the icon edge.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, centerIcon.getWidth() / 2 + offset / 2, ripplePaint);
        }



        // Waiting rings count up toward zero here; a ring that passes the range restarts at zero,
        // so 33 becomes 0.
        for (int i = 0; i < rippleOffsets.length; i++) {
            rippleOffsets[i] += 1;
            if (rippleOffsets[i] > rippleRange) {
                rippleOffsets[i] = 0;
            }
        }
    }
}
