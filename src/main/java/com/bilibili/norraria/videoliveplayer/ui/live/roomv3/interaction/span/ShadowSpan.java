package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Draws its text in textColor with a shadow of shadowColor around it, shadowRadius pixels wide.
 */
public class ShadowSpan extends CharacterStyle implements UpdateAppearance {
    private final int textColor;
    private final int shadowColor;
    private final int shadowRadius;

    public ShadowSpan(int textColor, int shadowColor, int shadowRadius) {
        this.textColor = textColor;
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(textColor);
        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
    }
}
