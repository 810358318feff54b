/*
 * Draws a translucent dark overlay with a rounded hole over a target rectangle, plus a guide image
 * centred horizontally just above the hole. The constructor allocates one display-sized offscreen
 * bitmap. Each onDraw erases that bitmap, fills it with the mask colour, clears the hole with a
 * CLEAR-mode paint, draws the guide, then copies the result onto the view canvas at 0,0. The
 * setters change the geometry and invalidate.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.BangumiHelper;
import app.player.ErrorReporter2;
import app.player.ResourceIds2;

public class GuideMaskLayout extends FrameLayout {
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint maskPaint;
    /**
     * Black with alpha 0x88, which is 136 of 255.
     */
    private int maskColor = Color.parseColor("#88000000");

    private final RectF targetRect = new RectF();
    private int bottomOffset = 0;
    /**
     * The offsets are stored only; targetRect is shifted once, at the moment setTargetInset runs.
     */
    private int rightOffset;
    private int topOffset;
    private int leftOffset;
    private int corner = 0;
    private final Rect guideBounds = new Rect();
    private Drawable guideDrawable;

    public GuideMaskLayout(Context context) {
        this(context, null, 0);
    }

    public GuideMaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; this turns it back on.
        setWillNotDraw(false);

        Point displaySize = new Point();
        displaySize.x = getResources().getDisplayMetrics().widthPixels;
        displaySize.y = getResources().getDisplayMetrics().heightPixels;
        // Sized to the display in pixels rather than to the view. ARGB_8888 uses 4 bytes per
        // pixel, so a 1080x1920 display takes about 8 MB.
        maskBitmap = Bitmap.createBitmap(displaySize.x, displaySize.y, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        // CLEAR zeroes colour and alpha wherever the round rect is drawn, cutting a see-through
        // hole in the mask. The white colour has no effect in this mode.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        guideDrawable = getResources().getDrawable(ResourceIds2.DrawableIds.bangumi_detail_ic_guide);
        int intrinsicWidth = guideDrawable.getIntrinsicWidth();
        // The horizontal position is fixed here from the display width: a 1080 px display and a
        // 300 px image give left 390 and right 690. The vertical bounds are set in onDraw.
        guideBounds.left = (displaySize.x - intrinsicWidth) / 2;
        guideBounds.right = guideBounds.left + intrinsicWidth;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the offscreen bitmap when the view leaves the window; any exception is reported
        // instead of thrown.
        try {
            clearFocus();
            maskCanvas.setBitmap(null);
            maskBitmap = null;
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // clear mask
        maskBitmap.eraseColor(Color.TRANSPARENT);

        // draw color mask
        maskCanvas.drawColor(maskColor);

        // draw target rect
        maskCanvas.drawRoundRect(targetRect, corner, corner, maskPaint);

        // draw guide image
        guideBounds.bottom = (int) targetRect.top - BangumiHelper.dpToPx(getContext(), 10.0F);
        // The image bottom sits 10 dp above the hole. For example, target top 500 px, 10 dp = 30
        // px at 3x density and an image 120 px tall give bottom 470 and top 350.
        guideBounds.top = guideBounds.bottom - guideDrawable.getIntrinsicHeight();
        guideDrawable.setBounds(guideBounds);
        guideDrawable.draw(maskCanvas);

        // draw mask to screen
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    public void setTargetRect(Rect targetRect) {
        // Copies the rect and replaces any inset applied earlier, so setTargetInset has to come
        // after this call.
        this.targetRect.set(targetRect);
        invalidate();
    }

    public void setCorner(int corner) {
        this.corner = corner;
        invalidate();
    }

    public void setTargetInset(int left, int top, int right, int bottom) {
        this.leftOffset = left;
        this.topOffset = top;
        this.rightOffset = right;
        this.bottomOffset = bottom;
        // Insets shrink the current targetRect in place, so each call adds to the last. A left
        // inset of 10 on a rect starting at 100 gives 110, and a second call gives 120.
        targetRect.left += leftOffset;
        targetRect.top += topOffset;
        targetRect.right -= rightOffset;
        targetRect.bottom -= bottomOffset;
        invalidate();
    }
}
