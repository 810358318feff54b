/*
 * Draws a QR scanning overlay over a camera framing rectangle that it reads on every draw. It dims
 * everything outside the frame, marks the four corners in pink, moves a horizontal scan line down
 * the frame and prints a hint below it. The frame is shifted up by the status bar and action bar
 * heights, and shifted back down by 36 dp when the user is logged in. After startScan, each onDraw
 * posts the next redraw 25 ms later until stopScan is called.
 */
package com.mall.ui.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.player.CameraManager;
import app.player.ResourceIds10;
import app.player.UiUtils;

import app.player.StatusBarUtils;
import com.bilibili.lib.account.BiliAccount;
import com.mall.base.context.MallContext;

public class ScanView extends View {

    private Paint paint;

    /**
     * Black at alpha 140 of 255, painted over every part of the view outside the frame.
     */
    private final int maskColor;
    private float density;
    /**
     * Corner sizes in pixels, scaled from 20 dp and 3 dp; at density 3 a corner bar is 60 px long
     * and 9 px thick.
     */
    private int cornerLength;
    private int cornerThickness;
    /**
     * Y position of the scan line in view coordinates, advanced by each onDraw.
     */
    private int scanLineY;
    private int statusBarHeight;
    private int actionBarHeight;

    /**
     * While true, the next onDraw moves the scan line to the frame top; it is set at construction
     * and again by stopScan.
     */
    private boolean initPending = true;
    /**
     * onDraw schedules the next frame only while this is false; startScan sets it to false and
     * stopScan sets it to true.
     */
    private boolean animating = true;

    public ScanView(Context context, AttributeSet attr) {
        super(context, attr);
        density = context.getResources().getDisplayMetrics().density;
        cornerLength = (int) (20 * density);
        cornerThickness = (int) (3 * density);
        paint = new Paint();
        maskColor = Color.argb(140, 0, 0, 0);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        TypedValue tv = new TypedValue();
        // If the theme does not resolve actionBarSize, actionBarHeight stays 0 and only the status
        // bar height is subtracted.
        if (MallContext.getInstance().getApplication().getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        // With no framing rect nothing is drawn at all, not even the mask.
        if (frame == null) {
            return;
        }

        // Works on a copy so the shifts below leave the returned Rect unchanged.
        Rect newFrame = new Rect(frame);
        int scanHeight = newFrame.height();

        // Example at density 3 with frame top 600, status bar 75 and action bar 168: logged out
        // gives 357, logged in gives 357 + 108 = 465.
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            newFrame.top = (newFrame.top - statusBarHeight - actionBarHeight) + UiUtils.dp2px(getContext(), 36);
        } else {
            newFrame.top -= statusBarHeight + actionBarHeight;
        }

        // The bottom is rebuilt from the saved height, so the frame keeps its size after the
        // shift.
        newFrame.bottom = newFrame.top + scanHeight;

        if (initPending) {
            initPending = false;
            scanLineY = newFrame.top;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        /*
         * draw translucent mask
         */
        paint.setColor(maskColor);
        // Four bands surround the frame: the full width above it, the strips to its left and
        // right, and the full width below it.
        canvas.drawRect(0, 0, width, newFrame.top, paint);
        canvas.drawRect(0, newFrame.top, newFrame.left, newFrame.bottom, paint);
        canvas.drawRect(newFrame.right, newFrame.top, width, newFrame.bottom, paint);
        canvas.drawRect(0, newFrame.bottom, width, height, paint);

        /*
         * draw four corners
         */
        paint.setColor(UiUtils.getColor(ResourceIds10.ColorRes2.pink));

        // Each corner is an L made of two bars, one cornerLength wide and cornerThickness tall and
        // one the other way round, drawn flush with the frame edges.
        canvas.drawRect(newFrame.left,
                newFrame.top,
                newFrame.left + cornerLength,
                newFrame.top + cornerThickness,
                paint);

        canvas.drawRect(newFrame.left,
                newFrame.top,
                newFrame.left + cornerThickness,
                newFrame.top + cornerLength,
                paint);

        canvas.drawRect(newFrame.right - cornerLength,
                newFrame.top,
                newFrame.right,
                newFrame.top + cornerThickness,
                paint);

        canvas.drawRect(newFrame.right - cornerThickness,
                newFrame.top,
                newFrame.right,
                newFrame.top + cornerLength,
                paint);

        canvas.drawRect(newFrame.left,
                newFrame.bottom - cornerThickness,
                newFrame.left + cornerLength,
                newFrame.bottom,
                paint);

        canvas.drawRect(newFrame.left,
                newFrame.bottom - cornerLength,
                newFrame.left + cornerThickness,
                newFrame.bottom,
                paint);

        canvas.drawRect(newFrame.right - cornerLength,
                newFrame.bottom - cornerThickness,
                newFrame.right,
                newFrame.bottom,
                paint);

        canvas.drawRect(newFrame.right - cornerThickness,
                newFrame.bottom - cornerLength,
                newFrame.right,
                newFrame.bottom,
                paint);

        // The line steps 6 px per frame and jumps back to the top once it reaches the bottom; it
        // is drawn 6 px tall and inset 5 px from each side.
        scanLineY += 6;
        if (scanLineY >= newFrame.bottom) {
            scanLineY = newFrame.top;
        }
        canvas.drawRect(newFrame.left + 5, scanLineY - 3, newFrame.right - 5, scanLineY + 3, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(density * 15);
        String textTips = UiUtils.getString(ResourceIds10.StringRes2.mall_qr_code_capture_hint);
        // The hint is centred horizontally on the frame, with its baseline 30 dp below the frame
        // bottom, in 15 dp text.
        canvas.drawText(textTips, newFrame.left + ((newFrame.right - newFrame.left) / 2)
                - paint.measureText(textTips) / 2, newFrame.bottom + (30 * density), paint);

        if (!animating) {
            // Only the frame area is invalidated. The loop keeps running until stopScan sets
            // animating.
            postInvalidateDelayed(25, newFrame.left, newFrame.top, newFrame.right, newFrame.bottom);
        }
    }

    /**
     * Clears the flag and invalidates once, which starts the 25 ms redraw loop in onDraw.
     */
    public void startScan() {
        animating = false;
        invalidate();
    }

    /**
     * The next onDraw does not post another frame, and the line restarts at the frame top when
     * drawing resumes.
     */
    public void stopScan() {
        animating = true;
        initPending = true;
    }
}
