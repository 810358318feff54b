package com.bilibili.upper.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.R;

/**
 * The cover's crop area: the image, its crop frame (which follows the image's target aspect ratio) and, under the
 * frame, the crop's resolution and the suggested one (the screen places both once the frame is laid out).
 */
public class CoverUCropView extends FrameLayout {
    private final CoverGestureCropImageView cropImageView;
    private final CoverOverlayView overlayView;
    private final TextView currentPixelTextView;
    private final TextView suggestPixelTextView;

    public CoverUCropView(Context context) {
        this(context, null);
    }

    public CoverUCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new CoverGestureCropImageView(context);
        overlayView = new CoverOverlayView(context);
        currentPixelTextView = new TextView(context);
        suggestPixelTextView = new TextView(context);
        suggestPixelTextView.setText(R.string.upper_cover_suggest_resolution);
        addView(cropImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(currentPixelTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        addView(suggestPixelTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        cropImageView.setCropBoundsChangeListener(overlayView::setTargetAspectRatio);
    }

    public CoverGestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public CoverOverlayView getOverlayView() {
        return overlayView;
    }

    public TextView getCurrentPixelTextView() {
        return currentPixelTextView;
    }

    public TextView getSuggestPixelTextView() {
        return suggestPixelTextView;
    }
}
