/*
 * Builds a guard purchase line: the raw text in a fixed color, a space, then a phrase picked by
 * style and filled with a title picked by level. defaultName colors both parts with
 * ForegroundColorSpan, and defaultSubtitle draws them with shadows. When style is neither 1 nor 2,
 * only the text and its trailing space are produced.
 */
package app.player

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.bilibili.norraria.live.interaction.getConfig
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan

class StyledTextMessage : BaseLiveText() {
    var style = 0
    var expireTime: Long = 0
    var text: String = ""
    var level: Int = 0

    override val defaultName: CharSequence
        get() {
            val sb = SpannableStringBuilder()
            appendColoredText(sb)
            appendFormattedColoredText(sb)
            return sb
        }

    override val defaultSubtitle: CharSequence
        get() {
            val sb = SpannableStringBuilder()
            appendShadowText(sb)
            appendFormattedShadowText(sb)
            return sb
        }

    private fun appendColoredText(sb: SpannableStringBuilder) {
        sb.append(text)
        // The span starts at 0 because text is always the first thing appended. Its inclusive end
        // means text appended later at the end, including the following space, also falls inside
        // it.
        sb.setSpan(ForegroundColorSpan(0xFFFF7299.toInt()), 0, sb.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        sb.append(" ")
    }

    private fun appendShadowText(sb: SpannableStringBuilder) {
        sb.append(text)
        sb.setSpan(ShadowSpan(0xFFFF7299.toInt(), 0x60000000, GuardConstants.thirtySecondSize), 0, sb.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        sb.append(" ")
    }

    private fun appendFormattedColoredText(sb: SpannableStringBuilder) {
        // An empty format means this step appends nothing.
        val format = resolveStyleFormat()
        if (format.isNotEmpty()) {
            // Style 1 with level 2 formats buyGuardText with guardTitle2Text. A level outside 1–3
            // passes an empty string, and String.format uses the default locale.
            val formatted = String.format(format, resolveLevelText())
            sb.append(formatted)
            sb.setSpan(ForegroundColorSpan(getConfig().getPrimaryTextColor()), sb.length - formatted.length, sb.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    private fun appendFormattedShadowText(sb: SpannableStringBuilder) {
        val format = resolveStyleFormat()
        if (format.isNotEmpty()) {
            val formatted = String.format(format, resolveLevelText())
            sb.append(formatted)
            sb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardConstants.thirtySecondSize), sb.length - formatted.length, sb.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    private fun resolveStyleFormat(): String {
        // Only styles 1 and 2 map to a phrase; every other value yields the empty string that
        // suppresses the second part.
        return when (style) {
            1 -> GuardConstants.buyGuardText
            2 -> GuardConstants.renewGuardText
            else -> ""
        }
    }

    private fun resolveLevelText(): String {
        // Levels 1 to 3 map to their titles; any other level gives an empty title, not an error.
        return when (level) {
            1 -> GuardConstants.guardTitle1Text
            2 -> GuardConstants.guardTitle2Text
            3 -> GuardConstants.guardTitle3Text
            else -> ""
        }
    }
}
