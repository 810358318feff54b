/*
 * Draws and handles the round record button of the capture screen, moving between idle, recording
 * and paused states. A press in idle or paused starts recording. If the remaining time is within
 * the closing margin, the press instead reports the take as finished. A press while recording
 * pauses only once the current segment has reached minDuration. Callers feed progress through
 * updateRecordProgress, which adds the segment time to a base taken in restoreDuration. The view
 * turns that total into a progress arc, with dividers at each saved clip's end.
 */
package com.bilibili.studio.videoeditor.capture.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.player.ScreenUtils3;

import com.bilibili.studio.videoeditor.capture.data.VideoClipRecordInfo;

import java.util.List;

/**
 * 拍摄页面，中心的拍摄按钮
 */
public class RecordButton extends View implements VideoClipRecordInfo.VideoClipRecordObserver {
    private static final int backgroundColor   = Color.parseColor("#7FCCCCCC");
    private static final int STATUS_IDLE       = 0;
    private static final int STATUS_RECORDING  = 1;
    private static final int STATUS_PAUSED     = 2;

    private int viewWidth;
    private int viewHeight;
    private int status;

    private int strokeWidth;
    private int outerSize;
    private int innerSize;
    private int cornerRadius;

    /**
     * All durations share one unit with the VideoClipRecordInfo totals. The defaults set in the
     * constructor are a pause minimum of 1,000,000 and a limit of 60,000,000.
     */
    private long minDuration;
    private long maxRecordDuration;
    /**
     * currentDuration is the total drawn by the arc, elapsedDuration covers only the running
     * segment, and baseDuration is the saved total the segment adds to.
     */
    private long currentDuration;
    private long elapsedDuration;
    private long baseDuration;

    private Paint paint;
    private RectF arcRect;
    private RectF stopRect;

    private Context           context;
    private VideoClipRecordInfo recordInfo;
    private List<VideoClipRecordInfo.VideoClip> videoClips;
    private RecordListener recordListener;

    boolean touchEnabled = true;

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        minDuration        = 1000000L;
        maxRecordDuration  = 60000000L;
        this.context       = context;
        init();
    }

    private void init() {
        // Sizes are converted from dp once. outerSize is the diameter of the white idle disc and
        // innerSize the side of the stop square.
        strokeWidth    = ScreenUtils3.dpToPx(context, 4.0f);
        outerSize      = ScreenUtils3.dpToPx(context, 54.0f);
        innerSize      = ScreenUtils3.dpToPx(context, 18.0f);
        cornerRadius   = ScreenUtils3.dpToPx(context, 2.0f);

        status           = STATUS_IDLE;
        currentDuration = 0;
        baseDuration = 0;
        elapsedDuration  = 0;

        arcRect   = new RectF();
        stopRect  = new RectF();
        paint     = new Paint();
    }

    /**
     * Each draw helper checks status itself, so all three run on every frame and only the ones for
     * the current state paint. The paint is reset first because the helpers leave style and stroke
     * settings behind.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setAntiAlias(true);
        drawIdleButton(canvas);
        drawRecordingButton(canvas);
        drawPausedButton(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth  = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // The arc rectangle is inset by half the stroke so the stroke stays inside the view. Its
        // bottom uses the width, so the view is expected to be square.
        arcRect.left   = strokeWidth / 2;
        arcRect.top    = strokeWidth / 2;
        arcRect.right  = viewWidth - strokeWidth / 2;
        arcRect.bottom = viewWidth - strokeWidth / 2;

        // The stop square is centred by reusing its horizontal edges as vertical ones, which also
        // relies on a square view. For example, width 72 and innerSize 18 give 27 to 45 on both
        // axes.
        stopRect.left   = viewWidth/2 - innerSize/2;
        stopRect.right  = viewWidth/2 + innerSize/2;
        stopRect.top    = stopRect.left;
        stopRect.bottom = stopRect.right;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, even with touch disabled, but only ACTION_DOWN changes state.
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (status) {
                        case STATUS_IDLE:
                        case STATUS_PAUSED:
                            // Within the closing margin, a press with a listener reports
                            // onRecordFinished(true) instead of starting a segment.
                            if (isDurationFull() && recordListener != null) {
                                recordListener.onRecordFinished(true);
                            } else {
                                // elapsedDuration is not cleared here. Only startRecording and
                                // pauseRecording clear it.
                                status = STATUS_RECORDING;
                                if (recordListener != null) {
                                    recordListener.onRecordStart();
                                }
                                invalidate();
                            }
                            break;

                        case STATUS_RECORDING:
                            // A pause needs a listener and a segment of at least minDuration.
                            // Earlier presses are ignored and recording continues.
                            if (recordListener != null && elapsedDuration >= minDuration) {
                                recordListener.onRecordPause();
                                status = STATUS_PAUSED;
                                invalidate();
                            }
                            break;
                    }
                    break;
            }
        }
        return true;
    }

    public void setTouchEnabled(boolean enable) {
        touchEnabled = enable;
    }

    private void drawIdleButton(Canvas canvas) {
        if (status == STATUS_IDLE || status == STATUS_PAUSED) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            // Idle and paused draw a translucent disc across the full width, then a white disc of
            // outerSize on top.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);

            paint.setColor(Color.WHITE);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, outerSize / 2, paint);
        }
    }

    private void drawRecordingButton(Canvas canvas) {
        if (status == STATUS_RECORDING) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            // The ring is centred using viewWidth for both coordinates, which again relies on a
            // square view.
            canvas.drawCircle(viewWidth / 2, viewWidth / 2, (viewWidth - strokeWidth) / 2, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(stopRect, cornerRadius, cornerRadius, paint);

            drawProgressArc(canvas);
            drawClipDividers(canvas);
        }
    }

    private void drawPausedButton(Canvas canvas) {
        if (status == STATUS_PAUSED) {
            drawProgressArc(canvas);
            drawClipDividers(canvas);
        }
    }

    private void drawProgressArc(Canvas canvas) {
        if (status == STATUS_RECORDING || status == STATUS_PAUSED) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFB7299);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawArc(arcRect, -90, getCurrentSweepAngle(), false, paint);
        }
    }

    private void drawClipDividers(Canvas canvas) {
        if (videoClips != null) {
            switch (status) {
                case STATUS_RECORDING:
                case STATUS_PAUSED:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(strokeWidth);

                    long totalDuration = 0;
                    float angle;
                    for (VideoClipRecordInfo.VideoClip clip : videoClips) {
                        totalDuration += clip.getDurationBySpeed();
                        angle = durationToAngle(totalDuration);
                        // Each divider is a 1-degree arc centred on the running end of a clip. For
                        // example, two clips of 15,000,000 against a limit of 60,000,000 put marks
                        // at 90 and 180 degrees past the top.
                        canvas.drawArc(arcRect, angle - 0.5f, 1.f, false, paint);
                    }
                    break;
            }
        }
    }

    private float getCurrentSweepAngle() {
        // Computed in long arithmetic. For example, 360 * 15,000,000 / 60,000,000 gives a
        // 90-degree sweep, drawn from the top at -90.
        float angle = (float) (360 * currentDuration / maxRecordDuration);
        return angle > 0 && angle < 1 ? 1 : angle;
    }

    private float durationToAngle(float durationSoFar) {
        // Converts a running total into a canvas angle measured from the top. A fraction under one
        // degree becomes -89 so the mark stays clear of the start; otherwise 90 is subtracted, so
        // 180 becomes 90.
        float angle =(float) (360 * durationSoFar / maxRecordDuration);
        if (angle > 0 && angle < 1) {
            angle = -89;
        } else {
            angle -= 90;
        }
        return angle;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public void refreshDuration(long deltaMs) {
        // deltaMs is not used. The total is re-read from recordInfo, so setRecordInfo must run
        // first.
        currentDuration = recordInfo.getTotalVideoLen();
        invalidate();
    }

    public boolean isDurationFull() {
        // The button counts as full when 1,000,000 or less remains. With the default limit, a
        // total of 59,200,000 leaves 800,000 and is full.
        return maxRecordDuration - currentDuration <= 1000000;
    }

    @Override
    public void setRecordInfo(VideoClipRecordInfo recordInfo) {
        this.recordInfo = recordInfo;
        videoClips = recordInfo.getVideoClips();
    }

    @Override
    public void restoreDuration() {
        // Takes the saved total as the new base, so updateRecordProgress adds only the running
        // segment on top. Without recordInfo, only a redraw happens.
        if (recordInfo != null) {
            currentDuration = recordInfo.getTotalVideoLen();
            baseDuration = currentDuration;
        }
        invalidate();
    }

    public void updateRecordProgress(long deltaMs, long durationMs) {
        elapsedDuration  = durationMs;
        // deltaMs is the segment time added to the base. durationMs becomes the segment length
        // that the pause check compares with minDuration.
        currentDuration = baseDuration + deltaMs;
        invalidate();

        // Reaching the limit reports onRecordFinished(false). The report repeats on each later
        // update at or past the limit.
        if (currentDuration >= maxRecordDuration && recordListener != null) {
            recordListener.onRecordFinished(false);
        }
    }

    /**
     * Clearing elapsedDuration here and in pauseRecording makes the next pause wait for a fresh
     * minDuration.
     */
    public void startRecording() {
        status = STATUS_RECORDING;
        invalidate();
        elapsedDuration  = 0;
    }

    public void pauseRecording() {
        status = STATUS_PAUSED;
        invalidate();
        elapsedDuration  = 0;
    }

    /**
     * A new limit rescales the arc, the dividers and isDurationFull from the next redraw. This
     * method does not invalidate.
     */
    public void setMaxRecordDuration(long duration) {
        maxRecordDuration = duration;
    }

    public long getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public int getmStatus() {
        return status;
    }

    public interface RecordListener {
        void onRecordStart();
        void onRecordFinished(boolean overDuration);
        void onRecordPause();
    }
}
