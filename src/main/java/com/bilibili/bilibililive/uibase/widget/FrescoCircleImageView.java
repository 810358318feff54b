/*
 * Makes a Fresco drawee image view show its image clipped to a circle, by installing rounding
 * parameters during view initialisation, which every constructor reaches.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

public class FrescoCircleImageView extends StaticImageView {

    public FrescoCircleImageView(Context context) {
        this(context, null);
    }

    public FrescoCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onViewInit();
    }

    public FrescoCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onViewInit();
    }

    public FrescoCircleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onViewInit();
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();
        final GenericDraweeHierarchy hierarchy = getHierarchy();
        // Layout previews clear the rounding, so the editor shows the plain image.
        if (isInEditMode()) {
            hierarchy.setRoundingParams((RoundingParams) null);
        } else {
            // Rounding that is already present is kept, so a second call does not replace it.
            if (hierarchy.getRoundingParams() == null) {
                RoundingParams params = new RoundingParams();
                params.setRoundAsCircle(true);
                // BITMAP_ONLY clips the bitmap itself instead of drawing an overlay colour around
                // the corners.
                params.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
                hierarchy.setRoundingParams(params);
            }
        }
    }
}
