package com.bilibili.studio.videoeditor.editor.imagemake.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bilibili.studio.videoeditor.editor.imagemake.views.GestureCropImageView;
import com.bilibili.studio.videoeditor.editor.imagemake.views.OverlayView;

/**
 * The crop page's picture with the crop frame over it, both filling the view; the picture can be
 * moved and zoomed under the frame while the view is editable.
 */
public class EditCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public EditCropView(Context context) {
        this(context, null);
    }

    public EditCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The frame only draws: touches go through to the picture.
        overlayView.setClickable(false);
    }

    public void setEditable(boolean editable) {
        cropImageView.setGestureEnabled(editable);
    }

    /** Whether the picture was moved or zoomed. */
    public boolean isEdited() {
        return cropImageView.isTransformed();
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
