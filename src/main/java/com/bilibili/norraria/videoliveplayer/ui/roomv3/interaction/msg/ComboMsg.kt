/*
 * Builds the two renderings of a combo chat line, both in the same order: a fixed prefix from
 * GuardResources, the user's name, and then a run of extra text, content and count.
 * buildNormalText colors each segment with ForegroundColorSpan. buildShadowText draws the same
 * segments with ShadowSpan, using a fixed second argument and GuardResources.paddingMicro. Both
 * attach the base class's nameSpan over the name. Each builder starts empty, so the helpers have
 * to run in the order shown.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import app.player.GuardResources

class ComboMsg : BaseClickableMsg() {
    var userName: String = ""
        set(userName) {
            field = userName
        }
    var count: Int = 0
    var content: String = ""

    override fun buildNormalText(): CharSequence {
        val s = SpannableStringBuilder()
        // The prefix has to come first, because appendPrefix sets its span from offset 0, and that
        // range only matches the prefix on an empty builder.
        appendPrefix(s)
        appendUserName(s)
        appendCombo(s)
        return s
    }

    override fun buildShadowText(): CharSequence {
        val s = SpannableStringBuilder()
        appendPrefixShadow(s)
        appendUserNameShadow(s)
        appendComboShadow(s)
        return s
    }

    /**
     * The spans start at builder.length minus userName.length, so they cover only the name just
     * appended, whatever comes before it. For example, after a 4-character prefix and a space, a
     * 3-character name gets the range 5..8.
     */
    private fun appendUserName(builder: SpannableStringBuilder) {
        builder.append(userName)
        builder.setSpan(
            ForegroundColorSpan(-36199),
            builder.length - userName.length,
            builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            nameSpan, builder.length - userName.length, builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.append(" ")
    }

    private fun appendUserNameShadow(builder: SpannableStringBuilder) {
        builder.append(userName)
        builder.setSpan(
            ShadowSpan(
                -36199, 1610612736,
                GuardResources.paddingMicro
            ),
            builder.length - userName.length,
            builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            nameSpan, builder.length - userName.length, builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.append(" ")
    }

    private fun appendPrefix(builder: SpannableStringBuilder) {
        // When the prefix is null, the elvis fallback makes the span end at 0.
        val prefix = GuardResources.battleCritText
        builder.append(prefix)
        builder.setSpan(
            ForegroundColorSpan(GuardResources.blackColor), 0, prefix?.length ?: 0,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.append(" ")
    }

    private fun appendPrefixShadow(builder: SpannableStringBuilder) {
        val prefix = GuardResources.battleCritText
        builder.append(prefix)
        builder.setSpan(
            ShadowSpan(
                Color.WHITE, 1610612736, GuardResources.paddingMicro
            ), 0, prefix?.length ?: 0,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.append(" ")
    }

    private fun appendCombo(builder: SpannableStringBuilder) {
        // One run made of the extra text, the content and the decimal count. For example, content
        // "Hit" and count 3 end in "Hit3".
        val combo =
            GuardResources.battleCritExtraText + content + count.toString()
        builder.append(combo)
        builder.setSpan(
            ForegroundColorSpan(GuardResources.blackColor),
            builder.length - combo.length, builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
    }

    private fun appendComboShadow(builder: SpannableStringBuilder) {
        // This is the same run as appendCombo but with a space before the count, so content "Hit"
        // and count 3 end in "Hit 3".
        val combo =
            GuardResources.battleCritExtraText + content + " " + count.toString()
        builder.append(combo)
        builder.setSpan(
            ShadowSpan(
                Color.WHITE, 1610612736, GuardResources.paddingMicro
            ),
            builder.length - combo.length,
            builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
    }
}
