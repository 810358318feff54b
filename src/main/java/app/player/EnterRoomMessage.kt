/*
 * Builds the styled text for a room-entry notice: an optional guard icon, then the nickname, then
 * a localized entry phrase. The two getters lay out the same pieces in the same order. They differ
 * only in styling: defaultName colors the text with ForegroundColorSpan, while defaultSubtitle
 * draws ShadowSpan with a black shadow. Both read getConfig() and look up the icon and color by
 * iconId on every access, so iconId and nickname must be set before either getter is read.
 */
package app.player

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bilibili.norraria.live.interaction.getConfig
import com.bilibili.norraria.live.interaction.getStringRes
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ScaledDrawableSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan

class EnterRoomMessage : BaseLiveText() {
    var isSpecial = false
    var nickname: String? = null
    /**
     * Key for both getGuardIcon and getGuardLevelColor, so one value picks the icon and the name
     * color together.
     */
    var iconId = 0
    /**
     * Resolved once at construction and shared by both getters.
     */
    private val enterText: String = getStringRes(R.string.widget_live_enter_live_room)

    override val defaultName: CharSequence
        get() {
            val iconWidth = GuardConstants.iconWidth
            val sb = SpannableStringBuilder()

            val style = getConfig()
            // A null icon means neither the image nor its trailing space is emitted, so the result
            // starts with the nickname's leading space.
            var drawable = style.getGuardIcon(iconId)
            val authorColor = style.getGuardLevelColor(iconId)
            if (drawable != null) {
                // The icon is a square sized to the configured line height when that height is
                // positive, otherwise to GuardConstants.halfSize; a textLineHeight of 0 falls back
                // to halfSize.
                val height = if (style.textLineHeight > 0) {
                    style.textLineHeight
                } else {
                    GuardConstants.halfSize
                }
                // "/img" is the first text appended, so the span from 0 to sb.length covers
                // exactly these 4 chars, which ScaledDrawableSpan draws over.
                sb.append("/img")
                drawable.setBounds(0, 0, height, height)
                sb.setSpan(ScaledDrawableSpan(drawable, 4f, iconWidth * 2),
                        0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }

            // The nickname is skipped when it is null, empty or the literal text "null", leaving
            // just the icon and the entry phrase.
            if (!TextUtils.isEmpty(nickname) && !TextUtils.equals(nickname, "null")) {
                // The leading space plus the space after the icon gives a two-space gap; nickname
                // "Ann" with an icon yields "/img  Ann " followed by enterText.
                val name = " $nickname"
                sb.append(name)
                // A guard color of 0 counts as absent and falls back to the theme color.
                sb.setSpan(ForegroundColorSpan(if (authorColor == 0) style.getThemeColor() else authorColor),
                        sb.length - name.length,
                        sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Offsets are taken after the append, so both spans cover exactly the name,
                // including its leading space.
                sb.setSpan(span, sb.length - name.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }

            sb.append(enterText)
            // The phrase span is measured back from the end, so it stays correct whether or not
            // the icon and name were added.
            sb.setSpan(ForegroundColorSpan(style.getPrimaryTextColor()), sb.length - enterText.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return sb
        }

    /**
     * Same layout as defaultName, with shadowed spans in place of plain foreground colors.
     */
    override val defaultSubtitle: CharSequence
        get() {
            val iconWidth = GuardConstants.iconWidth
            val sb = SpannableStringBuilder()

            val style = getConfig()
            val drawable = style.getGuardIcon(iconId)
            val authorColor = style.getGuardLevelColor(iconId)
            if (drawable != null) {
                val height = if (style.textLineHeight > 0) {
                    style.textLineHeight
                } else {
                    GuardConstants.halfSize
                }
                sb.append("/img")
                drawable.setBounds(0, 0, height, height)
                sb.setSpan(ScaledDrawableSpan(drawable, 4f, iconWidth * 2),
                        0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }

            if (!TextUtils.isEmpty(nickname) && !TextUtils.equals(nickname, "null")) {
                val name = " $nickname"
                sb.append(name)
                // The name keeps the guard-level color, or the theme color when that is 0, and
                // gets a black shadow.
                sb.setSpan( ShadowSpan(
                        if (authorColor == 0) style.getThemeColor() else authorColor,
                        Color.BLACK, GuardConstants.thirtySecondSize),
                        sb.length - name.length,
                        sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(span, sb.length - name.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }

            sb.append(enterText)
            sb.setSpan(ShadowSpan(Color.WHITE, Color.BLACK, GuardConstants.thirtySecondSize),
                    sb.length - enterText.length,
                    sb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return sb
        }
}
