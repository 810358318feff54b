/*
 * Builds the styled chat line for a gift: the sender name with a colon, the message, the gift
 * name, an optional gift icon and a count such as "x3". defaultName and defaultSubtitle add each
 * piece only when it is non-null and non-empty, or when count is positive. They use config
 * foreground colors and black-shadow spans respectively. buildFullText and buildColoredText use
 * the same order but check only for null, and they style with a color resource and a translucent
 * shadow. Every builder looks up the icon through getGuardStyle().getBasicIcon(iconId). A non-null
 * icon shows the gift name plain, and a null one wraps it in 【】. The image itself is drawn only
 * when its bitmap exists and has not been recycled.
 */
package app.player

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.bilibili.base.BiliContext
import com.bilibili.norraria.live.interaction.getConfig
import com.bilibili.norraria.live.interaction.getGuardStyle
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan

class GiftChatMessage : BaseLiveText() {
    var userName: String? = null
    var message: String? = null
    /**
     * Lookup key for getBasicIcon; whether an icon is found decides between the plain and the
     * bracketed gift name.
     */
    var iconId: Long = 0
    var giftName: String? = null
    /**
     * Rendered only when positive, as "x" followed by the number, so 2 gives "x2".
     */
    var count = 0
    var extraText: String? = null
    var colorType = 0
    var rank = 0
    var titleText: String? = null
    var position = 0
    var limit = 0
    var startTime: Long = 0
    var duration: Long = 0
    var timestamp: Long = 0
    var footer: String? = null
    var badge: GiftMessage? = null
    var sortOrder = 0

    override val defaultName: CharSequence
        get() {
            val sb = SpannableStringBuilder()
            // Pieces are appended in a fixed order with no separator between message and gift
            // name. For example, "Ann", "sent", "Rose" with no icon and count 2 give "Ann:
            // sent【Rose】x2".
            if (userName != null && userName!!.isNotEmpty()) {
                appendUserName(sb)
            }
            if (message != null && message!!.isNotEmpty()) {
                appendMessage(sb)
            }
            if (giftName != null && giftName!!.isNotEmpty()) {
                appendGiftName(sb)
            }
            if (count > 0) {
                appendCount(sb)
            }
            return sb
        }

    override val defaultSubtitle: CharSequence
        get() {
            val sb = SpannableStringBuilder()
            if (userName != null && userName!!.isNotEmpty()) {
                // The styled name is followed by one space, not the two that appendUserName uses.
                appendUserNameStyled(sb)
            }
            if (message != null && message!!.isNotEmpty()) {
                appendMessageShadow(sb)
            }
            if (giftName != null && giftName!!.isNotEmpty()) {
                appendGiftNameShadow(sb)
            }
            if (count > 0) {
                appendCountShadow(sb)
            }
            return sb
        }

    private fun appendMessage(sb: SpannableStringBuilder) {
        val messageColor = getConfig().getPrimaryTextColor()
        message?.let {
            sb.append(it)
            sb.setSpan(ForegroundColorSpan(messageColor), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun appendUserName(sb: SpannableStringBuilder) {
        // The colon is part of the spanned range, so it takes the name's color.
        val sbname = "$userName:"
        sb.append(sbname)
        //set color
        sb.setSpan(ForegroundColorSpan(getConfig().getThemeColor()), sb.length - sbname.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // With SPAN_INCLUSIVE_EXCLUSIVE, the inherited span grows if text is inserted at the start
        // of the name but not if it is inserted at the end.
        sb.setSpan(span, sb.length - sbname.length, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sb.append("  ")
    }

    /**
     * Only nulls are skipped here, so an empty but non-null userName still produces ":  " and an
     * empty message adds a zero-length span.
     */
    fun buildFullText(): CharSequence {
        val sb = SpannableStringBuilder()
        val textColor = DensityUtils3.getColor(BiliContext.application(), R.color.widget_live_text_ignore_prop_user_name_in_player)
        //排除userName为空的场景
        userName?.let {
            sb.append(it).append(":")
            // The start offset subtracts one extra character for the ":" appended after the name.
            sb.setSpan(ShadowSpan(textColor, 0x60000000, GuardConstants.thirtySecondSize), sb.length - it.length - 1, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append("  ")
        }
        message?.let {
            sb.append(it)
            sb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardConstants.thirtySecondSize), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        //gift name and icon
        val drawable = getGuardStyle().getBasicIcon(iconId)
        giftName?.let {
            if (drawable != null) {
                sb.append(it)
                sb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardConstants.thirtySecondSize), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                val text = "【$it】"
                sb.append(text)
                sb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardConstants.thirtySecondSize), sb.length - text.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        drawable?.let{
            if (it.bitmap != null && !it.bitmap.isRecycled) {
                // " /img" is 5 chars. The span covers the last 4, so VerticalCenterImageSpan draws over
                // "/img" and the leading space stays as a gap.
                sb.append(" /img")
                it.setBounds(0, 0, GuardConstants.iconWidth, GuardConstants.iconHeight)
                sb.setSpan(VerticalCenterImageSpan(it, 4f), sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }
        }
        if (count > 0) {
            // The count is appended directly after the icon's trailing space, or after the gift
            // name when there is no image.
            val countText = "x$count"
            sb.append(countText)
            sb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardConstants.thirtySecondSize), sb.length - countText.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }

    private fun appendGiftName(sb: SpannableStringBuilder) {
        // The icon is looked up again for each call, so a change to iconId is picked up the next
        // time the text is built.
        val icon = getGuardStyle().getBasicIcon(iconId)
        val giftNameColor = getConfig().getPrimaryTextColor()
        giftName?.let {
            // Without an icon, the name is wrapped in 【】 and gets the theme color. With one, it
            // stays plain in the primary text color.
            if (icon == null) {
                val text = "【$it】"
                sb.append(text)
                sb.setSpan(ForegroundColorSpan(
                        getConfig().getThemeColor()),
                        sb.length - text.length,
                        sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                sb.append(it)
                sb.setSpan(ForegroundColorSpan(giftNameColor), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        icon?.let {
            // The image is added only when the drawable's bitmap exists and has not been recycled;
            // otherwise the line goes straight on to the count.
            if (it.bitmap != null && !it.bitmap.isRecycled) {
                sb.append(" /img")
                it.setBounds(0, 0, GuardConstants.iconWidth, GuardConstants.iconHeight)
                sb.setSpan(VerticalCenterImageSpan(icon, 4f), sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }
        }
    }

    private fun appendCount(sb: SpannableStringBuilder) {
        // The count uses the same primary text color as the message, not the theme color.
        val countColor = getConfig().getPrimaryTextColor()
        "x$count".let {
            sb.append(it)
            sb.setSpan(ForegroundColorSpan(countColor), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun appendUserNameStyled(sb: SpannableStringBuilder) {
        val sbname = "$userName:"
        sb.append(sbname)
        // The styled name uses a fixed color constant with a black shadow instead of the config
        // theme color.
        sb.setSpan(ShadowSpan(0xFFFF7299.toInt(), Color.BLACK, GuardConstants.thirtySecondSize), sb.length - sbname.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(span, sb.length - sbname.length, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sb.append(" ")
    }

    private fun appendMessageShadow(sb: SpannableStringBuilder) {
        message?.let {
            sb.append(it)
            sb.setSpan(ShadowSpan(Color.WHITE, Color.BLACK, GuardConstants.thirtySecondSize), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun appendGiftNameShadow(sb: SpannableStringBuilder) {
        val icon = getGuardStyle().getBasicIcon(iconId)
        // Mirrors appendGiftName: plain name when an icon exists, bracketed name otherwise, all
        // with a white-on-black shadow.
        if (icon != null) {
            sb.append(giftName)
            sb.setSpan(ShadowSpan(Color.WHITE, Color.BLACK, GuardConstants.thirtySecondSize), sb.length - (giftName?.length as Int), sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            val text = "【$giftName】"
            sb.append(text)
            sb.setSpan(ShadowSpan(Color.WHITE, Color.BLACK, GuardConstants.thirtySecondSize), sb.length - text.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        icon?.let {
            if (it.bitmap != null && !it.bitmap.isRecycled) {
                sb.append(" /img")
                it.setBounds(0, 0, GuardConstants.iconWidth, GuardConstants.iconHeight)
                sb.setSpan(VerticalCenterImageSpan(it, 4f), sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }
        }
    }

    private fun appendCountShadow(sb: SpannableStringBuilder) {
        "x$count".let {
            sb.append(it)
            sb.setSpan(ShadowSpan(Color.WHITE, Color.BLACK, GuardConstants.thirtySecondSize), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Same order and null-only checks as buildFullText, with these differences: the name also gets
     * the inherited span, a bracketed gift name is colored with the theme color instead of a
     * shadow, and the count takes the resource color as a foreground.
     */
    fun buildColoredText(guardLevel: Int): CharSequence {
        val sb = SpannableStringBuilder()
        val textColor = DensityUtils3.getColor(BiliContext.application(), R.color.widget_live_text_ignore_prop_user_name_in_player)
        userName?.let {
            // Appends the userName property itself; the name span below uses the length of the
            // captured value plus one for the colon.
            sb.append(userName).append(":")
            sb.setSpan(ShadowSpan(textColor, 0x60000000, GuardConstants.thirtySecondSize), sb.length - it.length - 1, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
           sb.setSpan(span, sb.length - it.length - 1, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append("  ")
        }
        message?.let {
            sb.append(it)
            sb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardConstants.thirtySecondSize), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        //gift name and icon
        val drawable = getGuardStyle().getBasicIcon(iconId)
        giftName?.let {
            if (drawable != null) {
                sb.append(it)
                sb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardConstants.thirtySecondSize), sb.length - it.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                val text = "【$it】"
                sb.append(text)
                sb.setSpan(ForegroundColorSpan(getConfig().getThemeColor()), sb.length - text.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        drawable?.let{
            if (it.bitmap != null && !it.bitmap.isRecycled) {
                sb.append(" /img")
                it.setBounds(0, 0, GuardConstants.iconWidth, GuardConstants.iconHeight)
                sb.setSpan(VerticalCenterImageSpan(it, 4f), sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ")
            }
        }
        if (count > 0) {
            val countText = "x$count"
            sb.append(countText)
            // Only the count in this builder uses the resource color as a plain foreground, with
            // no shadow.
            sb.setSpan(ForegroundColorSpan(textColor), sb.length - countText.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }
}
