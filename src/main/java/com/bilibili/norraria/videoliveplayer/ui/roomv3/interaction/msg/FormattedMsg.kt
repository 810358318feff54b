/*
 * Renders a message made of the text field, followed by a sentence formatted from two resource
 * lookups keyed by optionCode and valueCode. buildNormalText colors the text with a fixed color
 * and the sentence with GuardResources.blackColor. buildShadowText draws both with ShadowSpan
 * instead. The text part also carries the base class's nameSpan. The sentence needs the
 * application context from BiliContext, and it is left out when either lookup or the context is
 * missing.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import app.player.GuardResources

class FormattedMsg : BaseClickableMsg() {
    /**
     * 消息内容的前缀
     */
    var text: String? = null
    /**
     * 以下字段用于提示内容
     */
    var optionCode: Int = 0
    var valueCode: Int = 0

    override fun buildNormalText(): CharSequence {
        val content = SpannableStringBuilder()
        appendText(content)
        appendFormatted(content)
        return content
    }

    override fun buildShadowText(): CharSequence {
        val content = SpannableStringBuilder()
        appendTextShadow(content)
        appendFormattedShadow(content)
        return content
    }

    /**
     * The spans run from offset 0 to the current end, so this must be the first call on an empty
     * builder; otherwise they would also cover earlier text.
     */
    private fun appendText(builder: SpannableStringBuilder) {
        builder.append(text)
        builder.setSpan(
            ForegroundColorSpan(-36199), 0, builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            nameSpan, 0, builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.append(" ")
    }

    private fun appendTextShadow(builder: SpannableStringBuilder) {
        builder.append(text)
        builder.setSpan(
            ShadowSpan(
                -36199, 1610612736,
                GuardResources.paddingMicro
            ), 0, builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            nameSpan, 0, builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.append(" ")
    }

    private fun appendFormatted(builder: SpannableStringBuilder) {
        // The check below treats a lookup result of -1 as absent.
        val option = GuardResources.getGuardBuyAnchorRes(optionCode)
        val value = GuardResources.getGuardTitleRes(valueCode)
        val context = BiliContext.getApplication()
        if (option != -1 && value != -1 && context != null) {
            // The option string is the format pattern, and the value string fills its first
            // placeholder. For example, the pattern "bought %s" with the value "Captain" gives
            // "bought Captain". If any check fails, the message ends with the text and its
            // trailing space.
            val content = String.format(
                context.getString(option), context
                    .getString(value)
            )
            builder.append(content)
            // The span starts at builder.length minus content.length, so it covers only the
            // sentence just appended.
            builder.setSpan(
                ForegroundColorSpan(GuardResources.blackColor),
                builder.length - content.length,
                builder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    }

    private fun appendFormattedShadow(builder: SpannableStringBuilder) {
        // These are the same lookups and checks as in appendFormatted; only the span type differs.
        val option = GuardResources.getGuardBuyAnchorRes(optionCode)
        val value = GuardResources.getGuardTitleRes(valueCode)
        val context = BiliContext.getApplication()
        if (option != -1 && value != -1 && context != null) {
            val content = String.format(
                context.getString(option), context
                    .getString(value)
            )
            builder.append(content)
            builder.setSpan(
                ShadowSpan(
                    Color.WHITE, 1610612736, GuardResources.paddingMicro
                ),
                builder.length - content.length,
                builder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    }
}
