package com.bilibili.bplus.following.publish.camera.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bilibili.bplus.following.publish.camera.RecordModels;

/**
 * The camera screen's shutter: a white ring around a disc that darkens while pressed. A tap takes
 * a photo when photos are on (onPressed, onStart, then onStop and onFinished on release); a touch
 * that is cancelled reports onCancel. Recording by holding the button is the second flag, which
 * this screen turns off.
 */
public class RecorderButton extends View implements RecordModels.Recordable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecordListener recordListener;
    private boolean photoEnabled = true;
    private boolean recordEnabled;
    private boolean pressedDown;

    public RecorderButton(Context context) {
        this(context, null);
    }

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface RecordListener {
        void onStart();

        void onProgress(long time);

        void onStop();

        void onCancel();

        void onAutoStop(boolean success);

        void onPressed();

        void onFinished();
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public void updateSlideFlags(boolean photo, boolean record) {
        photoEnabled = photo;
        recordEnabled = record;
    }

    /** Back to the idle look, ready for the next shot. */
    public void reset() {
        pressedDown = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !photoEnabled || recordListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedDown = true;
                invalidate();
                recordListener.onPressed();
                recordListener.onStart();
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedDown) {
                    pressedDown = false;
                    invalidate();
                    recordListener.onStop();
                    recordListener.onFinished();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pressedDown) {
                    pressedDown = false;
                    invalidate();
                    recordListener.onCancel();
                    recordListener.onFinished();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius - radius / 16f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressedDown ? Color.LTGRAY : (recordEnabled ? Color.RED : Color.WHITE));
        canvas.drawCircle(cx, cy, radius * 0.7f, paint);
    }
}
