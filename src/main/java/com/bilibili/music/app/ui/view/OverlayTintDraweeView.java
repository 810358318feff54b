package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.Tintable;
import com.facebook.drawee.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class OverlayTintDraweeView extends SimpleDraweeView implements Tintable {

    /**
     * Stays 0 unless built from XML through the two-argument constructor with overlayImage set.
     */
    private int overlayImageResId;

    public OverlayTintDraweeView(Context context) {
        super(context);
    }

    public OverlayTintDraweeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.GenericDraweeHierarchy);
        overlayImageResId = typedArray.getResourceId(R.styleable.GenericDraweeHierarchy_overlayImage, 0);
        typedArray.recycle();
    }

    public OverlayTintDraweeView(Context context, AttributeSet attributeSet, int res) {
        super(context, attributeSet, res);
    }

    @Override
    public void tint() {
        // When an overlay resource is set, each tint reloads the overlay from it so it follows the
        // current theme, then sets the hierarchy and the same controller back on the view.
        if (overlayImageResId == 0) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), overlayImageResId);
        GenericDraweeHierarchy hierarchy = getHierarchy();
        hierarchy.setOverlayImage(drawable);
        setHierarchy(hierarchy);
        setController(getController());
    }
}
