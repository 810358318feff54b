/*
 * Draws the QR scanning overlay: it dims everything outside the camera framing rectangle, marks
 * its four corners in the theme's primary color, sweeps a horizontal scan line down it, and
 * centers a white prompt below. onDraw reads the framing rect from the CameraManager singleton on
 * every draw and shifts it up by offsetY. startScanning clears stopped and requests a draw; from
 * then on each onDraw schedules the next one 25 ms later, until resetScanning sets stopped.
 * resetScanning also sets firstFrame, so the next draw restarts the line at the top.
 */
package com.bilibili.app.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.player.CameraManager;
import app.player.ThemeUtils;

import com.bilibili.app.qrcode.QrcodeResources;

import app.player.StatusBarHelper;

public final class ViewfinderView extends View {
    /**
     * Static, so each new instance overwrites it with its own context's density, and all instances
     * share the last value.
     */
    private static float density;
    private final int maskColor;
    /**
     * Status bar height on versions before KitKat, otherwise 0; onDraw subtracts it from the
     * camera rect's top.
     */
    private int offsetY;
    private Paint paint;
    private int cornerLength;
    private int cornerThickness;
    /**
     * Top edge of the scan line, in the same shifted coordinates as the framing rect.
     */
    private int scanLineTop;
    private boolean firstFrame = true;
    private boolean stopped = true;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        // Casting truncates; at density 2.0 the corners are 40 px long and 6 px thick.
        cornerLength = (int) (20.0F * density);
        cornerThickness = (int) (3.0F * density);

        paint = new Paint();
        maskColor = Color.argb(0x3C, 0, 0, 0);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            offsetY = StatusBarHelper.getStatusBarHeight(context);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.getInstance();
        Rect frame = manager.getFramingRect();

        if (frame == null) {
            return;
        }
        // Works on a copy so the shift below never alters the camera manager's own Rect.
        Rect framingRect = new Rect(frame);
        int h = framingRect.height();
        // Moving top and then rebuilding bottom from the saved height keeps the size: top 300,
        // bottom 700, offset 50 gives 250 and 650.
        framingRect.top -= offsetY;
        framingRect.bottom = h + framingRect.top;
        // True after construction or resetScanning, so the line starts at the top of the frame.
        if (firstFrame) {
            firstFrame = false;
            scanLineTop = framingRect.top;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(maskColor);
        // Four mask bands, above, left, right and below, cover everything except the frame itself.
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, paint);
        canvas.drawRect(0, framingRect.bottom, width, height, paint);
        paint.setColor(ThemeUtils.getAttrColor(getContext(), QrcodeResources.Attr.colorPrimary));
        // Each corner is two bars of the same color, one horizontal and one vertical, meeting at
        // the frame corner.
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + cornerLength, framingRect.top + cornerThickness, paint);
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + cornerThickness, framingRect.top + cornerLength, paint);
        canvas.drawRect(framingRect.right - cornerLength, framingRect.top, framingRect.right,
                framingRect.top + cornerThickness, paint);
        canvas.drawRect(framingRect.right - cornerThickness, framingRect.top, framingRect.right,
                framingRect.top + cornerLength, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - cornerThickness,
                framingRect.left + cornerLength, framingRect.bottom, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - cornerLength,
                framingRect.left + cornerThickness, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - cornerLength, framingRect.bottom - cornerThickness,
                framingRect.right, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - cornerThickness, framingRect.bottom - cornerLength,
                framingRect.right, framingRect.bottom, paint);
        // The line moves 6 px per draw and wraps to the top once it reaches the bottom; a 400 px
        // frame takes about 67 draws per sweep.
        scanLineTop += 6;
        if (scanLineTop >= framingRect.bottom) {
            scanLineTop = framingRect.top;
        }
        // The bar is 6 px tall, centered on scanLineTop, and inset 5 px from each side.
        canvas.drawRect(framingRect.left + 5, scanLineTop - 3, framingRect.right - 5,
                scanLineTop + 3, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(15 * density);
        String text = getResources().getString(QrcodeResources.StringRes.qrcode_scanin_prompt);
        // x is the frame's center minus half the measured text width; the baseline sits 25 dp
        // below the frame.
        canvas.drawText(text, framingRect.left +
                (framingRect.right - framingRect.left) / 2 - paint.measureText(text) / 2,
                framingRect.bottom + 25 * density, paint);

        if (!stopped) {
            // Only the framing region is invalidated, so the mask and text outside it are not
            // redrawn by this loop.
            postInvalidateDelayed(25, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
        }

    }

    public void startScanning() {
        stopped = false;
        invalidate();
    }

    public void resetScanning() {
        stopped = true;
        firstFrame = true;
    }
}
