package com.bilibili.upper.crop;

import android.content.Context;
import android.util.AttributeSet;

import com.yalantis.ucrop.view.OverlayView;

/** The cover's crop frame over the image: uCrop's overlay. */
public class CoverOverlayView extends OverlayView {

    public CoverOverlayView(Context context) {
        this(context, null);
    }

    public CoverOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
