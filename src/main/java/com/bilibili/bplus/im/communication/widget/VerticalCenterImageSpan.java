package com.bilibili.bplus.im.communication.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** The live room's vertically centred picture span, made from a drawable resource at its own size. */
public class VerticalCenterImageSpan extends com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan {

    public VerticalCenterImageSpan(Context context, int drawableRes) {
        super(withBounds(ContextCompat.getDrawable(context, drawableRes)), 0f);
    }

    private static Drawable withBounds(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
