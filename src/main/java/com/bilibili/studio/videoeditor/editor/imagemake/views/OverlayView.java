package com.bilibili.studio.videoeditor.editor.imagemake.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.studio.videoeditor.R;

/**
 * The crop frame over the picture: a square in the middle of the view (inset by the padding that
 * the picture is fitted with), the rest dimmed.
 */
public class OverlayView extends View {
    private final RectF cropViewRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.parseColor("#99000000"));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The frame, in this view's coordinates. */
    public RectF getCropViewRect() {
        return cropViewRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = getResources().getDimension(R.dimen.edit_image_edit_crop_view_padding);
        float side = Math.max(0, Math.min(w, h) - 2 * padding);
        cropViewRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), cropViewRect.top, dimPaint);
        canvas.drawRect(0, cropViewRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropViewRect.top, cropViewRect.left, cropViewRect.bottom, dimPaint);
        canvas.drawRect(cropViewRect.right, cropViewRect.top, getWidth(), cropViewRect.bottom, dimPaint);
        canvas.drawRect(cropViewRect, framePaint);
    }
}
