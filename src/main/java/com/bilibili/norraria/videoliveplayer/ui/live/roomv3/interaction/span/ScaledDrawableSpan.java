/*
 * An image span that rescales its drawable to the height of small text on each measurement, then
 * lets the vertically centering parent size and place it.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import app.player.GuardResources;

public class ScaledDrawableSpan extends VerticalCenterImageSpan {
    private int verticalPadding;

    public ScaledDrawableSpan(Drawable drawable, float verticalOffset, int verticalPadding) {
        super(drawable, verticalOffset);
        this.verticalPadding = verticalPadding;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        float sourceWidth = (float) (rect.right - rect.left);
        float sourceHeight = (float) (rect.bottom - rect.top);
        float textSizeBackup = paint.getTextSize();
        paint.setTextSize(GuardResources.INSTANCE.getSmallTextSize());
        float targetHeight = (paint.descent() - paint.ascent()) + ((float) this.verticalPadding);
        targetHeight -= 2.0f;
        // The text size is restored before measuring because the same paint draws the surrounding
        // text.
        paint.setTextSize(textSizeBackup);
        // The height is the small font's ascent-to-descent span plus verticalPadding, minus 2, and
        // the width keeps the aspect ratio: a 60x30 source with a target height of 20 gets bounds
        // of 40x20.
        drawable.setBounds(0, 0, (int) ((targetHeight * sourceWidth) / sourceHeight), (int) targetHeight);
        return super.getSize(paint, text, start, end, fm);
    }
}
