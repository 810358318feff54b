/*
 * Renders the text field as one run in a yellow color resource: as a plain colored span for
 * buildNormalText, and as a ShadowSpan for buildShadowText. Both paths return an empty string when
 * the text is empty or there is no application context, because the color is read through the
 * context.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import app.player.GuardResources
import player.R

class GuessPriceMsg : BaseClickableMsg() {
    var price: Long = 0
    var highlighted: Boolean = false
    var text: String = ""

    override fun buildNormalText(): CharSequence {
        var content: CharSequence = ""
        val context = BiliContext.getApplication()
        // A SpannableString is built only when there is both a context and non-empty text to
        // color.
        if (context != null && !TextUtils.isEmpty(text)) {
            val spannable = SpannableString(text)
            // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start would join the span, but
            // text added after its end would not.
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.live_lpl_guess_price_yellow
                    )
                ),
                0,
                text?.length ?: 0,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            content = spannable
        }
        return content
    }

    override fun buildShadowText(): CharSequence {
        var content: CharSequence = ""
        val context = BiliContext.getApplication()
        if (context != null && !TextUtils.isEmpty(text)) {
            // The shadow color is the same yellow resource as in the normal rendering; only the
            // span type differs.
            val shadowSpan = ShadowSpan(
                ContextCompat.getColor(
                    context,
                    R.color.live_lpl_guess_price_yellow
                ), 1610612736, GuardResources.paddingMicro
            )
            val spannable = SpannableString(text)
            spannable.setSpan(
                shadowSpan, 0, text?.length ?: 0,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            content = spannable
        }
        return content
    }
}
