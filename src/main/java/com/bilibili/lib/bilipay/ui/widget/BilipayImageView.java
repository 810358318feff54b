/*
 * Image view that darkens its picture for night mode by applying a color matrix filter that scales
 * red, green and blue.
 */
package com.bilibili.lib.bilipay.ui.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.bilibili.lib.image.ScalableImageView;

public class BilipayImageView extends ScalableImageView {
    /**
     * A 4x5 color matrix that starts as the identity. Entries 0, 6 and 12 are the red, green and
     * blue scale factors, and alpha is left unchanged.
     */
    private float[] colorMatrix = {
            1f, 0, 0, 0, 0,
            0, 1f, 0, 0, 0,
            0, 0, 1f, 0, 0,
            0, 0, 0, 1f, 0
    };

    public BilipayImageView(Context context) {
        super(context);
    }

    public BilipayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BilipayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void resetColorMatrix(){
        colorMatrix[0] = colorMatrix[6] = colorMatrix[12] = 1f;
    }

    private void setColorMatrixRGB(@NonNull float rbg){
        colorMatrix[0] = colorMatrix[6] = colorMatrix[12] = rbg;
    }

    public void setFitNightMode(boolean nightMode) {
        boolean currentNightMode = nightMode;
        if (currentNightMode) {
            // Scales each color channel to 70%; for example, a red value of 200 is drawn as 140.
            setColorMatrixRGB(0.7f);
        } else {
            resetColorMatrix();
        }
        // A new filter is built from the array on every call, so the current values take effect.
        setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
}
