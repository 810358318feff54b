/*
 * Builds the display text for a sub-area tag: a hot sub-area gets a popular icon drawn in front of
 * its name, and any other sub-area shows just the name. The icon is an image span laid over a
 * placeholder string, with the name appended after a space.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import app.player.ResourceIds6;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan;

public class SubAreaFormatter {
    public static CharSequence format(NorraRiaNewArea.SubArea area) {
        CharSequence ret = null;
        if (area.isHot()) {
            // The placeholder only carries the image span, which covers all of its characters, so
            // the icon is drawn in place of the placeholder text.
            ret = "/img";
            SpannableStringBuilder ssb = new SpannableStringBuilder(ret);

            Drawable drawable = AppHolder.getApplication().getResources().getDrawable(ResourceIds6.drawable.ic_general_popular);
            // Bounds are set to the drawable's intrinsic size, so the icon is drawn at its natural
            // dimensions.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over the name appended next,
            // which stays plain text.
            ssb.setSpan(new VerticalCenterImageSpan(drawable, 0.0F), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" " + area.name);
            ret = ssb;
        } else {
            ret = area.name;
        }
        return ret;
    }
}
