package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for uCrop's gesture crop view (see {@link com.yalantis.ucrop.UCrop}): no gestures run here, so the switches are only kept. */
public class GestureCropImageView extends CropImageView {
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }
}
