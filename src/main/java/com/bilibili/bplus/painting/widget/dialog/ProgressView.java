/*
 * Lays out a circular progress ring, an image and a text label vertically, and switches them
 * between a normal and a failed look. The owner sets the progress and failure label resources,
 * then pushes values from 0 to 1 through setProgress, which redraws the nested UploadProgress ring
 * and rewrites the label with a whole percentage. setFailed marks this view and the ring as
 * failed, turning the text and arc red and showing the failure label. Subclasses provide the image
 * through getPrgressImage, which the constructor calls.
 */
package com.bilibili.bplus.painting.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.R2;
import app.player.ThemeManager;

public abstract class ProgressView extends LinearLayout {

    private ImageView progressImage;
    private TextView progressText;
    private UploadProgress uploadProgress;
    private int normalTextColor;
    /**
     * Zero until setProgressLabel runs; while zero, setProgress leaves the text alone.
     */
    private int progressLabelRes;
    private int failedLabelRes;
    /**
     * While true, setProgress updates only the ring so the failure text stays.
     */
    private boolean failed = false;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Inflated with this as root, so the layout's views become children of this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R2.LayoutRes2.layout_painting_progress_upload, this);
        uploadProgress = (UploadProgress) view.findViewById(R2.IdRes2.upload_progress);
        progressText = (TextView) view.findViewById(R2.IdRes2.text);
        progressImage = (ImageView) view.findViewById(R2.IdRes2.image);
        normalTextColor = ThemeManager.getStyleId();
        // Runs before any label is set, so only the ring is reset here.
        setProgress(0);
        progressImage.setImageResource(getPrgressImage());
    }

    @DrawableRes
    public abstract int getPrgressImage();

    public void setProgress(float progress) {
        uploadProgress.setProgress(progress);
        if (!failed && progressLabelRes != 0) {
            // The label receives the progress as a truncated whole percent: 0.374 shows 37 and
            // 0.999 shows 99.
            progressText.setText(getContext().getString(progressLabelRes, (int) (progress * 100)));
        }
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
        uploadProgress.setFailed(failed);
        // The colour reverts to normalTextColor when cleared, but the text keeps the failure label
        // until the next setProgress rewrites it.
        progressText.setTextColor(failed ? getResources().getColor(R2.ColorRes2.red_dialog_text) : normalTextColor);
        if (failed) {
            // Expects setFailedLabel to have been called with a string resource first.
            progressText.setText(failedLabelRes);
        }
    }

    public void setFailedLabel(@StringRes int failedLabelRes) {
        this.failedLabelRes = failedLabelRes;
    }

    public void setProgressLabel(@StringRes int progressLabelRes) {
        this.progressLabelRes = progressLabelRes;
        // Shows the label at 0 percent immediately, which also resets the ring to 0.
        setProgress(0f);
    }

    public static class UploadProgress extends View {

        private float progress;
        private boolean failed = false;
        RectF bounds = new RectF();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float strokeWidth;
        private int color;

        /**
         * Only constructors taking attributes exist, so it is created from the inflated layout.
         */
        public UploadProgress(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public UploadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint.setStyle(Paint.Style.STROKE);
            // 3 dp stroke in pixels; the drawing bounds are inset by half of it.
            strokeWidth = DensityUtils2.dpToPx(context, 3);
            paint.setStrokeWidth(strokeWidth);
            color = ThemeManager.getStyleId();
        }

        public void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        public void setFailed(boolean failed) {
            // Does not invalidate; the new colour appears at the next draw, such as after
            // setProgress.
            this.failed = failed;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // Insetting by half the stroke keeps the stroked circle and arc inside the view's
            // edges.
            bounds.inset(strokeWidth / 2, strokeWidth / 2);
            // The full background circle is drawn on every pass in a fixed colour constant.
            paint.setColor(0x298d9aa4);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
            // The arc starts at the top (-90 degrees) and sweeps clockwise by 360*progress, so
            // 0.25 gives a 90 degree quarter ring; nothing is drawn at 0.
            if (progress > 0) {
                paint.setColor(failed ? getResources().getColor(R2.ColorRes2.red_dialog_text) : color);
                canvas.drawArc(bounds, -90, 360 * progress, false, paint);
            }
        }
    }
}
