/*
 * Builds one gift event as span-styled text, in two renderings: defaultName uses foreground colour
 * spans, and defaultSubtitle uses shadow spans plus the inherited span on the user name. Both
 * getters append the same optional segments in the same order: user name, text, gift name with
 * icon, then combo count. Each helper spans the range it just appended, measured from the
 * builder's end, so the helpers must run one after another on one builder. The gift icon is looked
 * up by giftId on each build, and the combo suffix is resolved once for the class.
 */
package app.player

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.bilibili.norraria.live.interaction.getConfig
import com.bilibili.norraria.live.interaction.getGuardStyle
import com.bilibili.norraria.live.interaction.getStringRes
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan as DrawableSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan

/**
 * A chat message representing a gift from a user.
 * Renders the user name, text, gift name with its icon and the combo count.
 */
class GiftMessage : ClickableUserText() {

    private var userName: String? = null
    private var comboCount: Int = 0
    private var giftName: String? = null
    /**
     * Stays -1 until set, and is passed as is to getBasicIcon.
     */
    private var giftId: Long = -1
    private var text: String? = null

    fun setUserName(userName: String?) {
        this.userName = userName
    }

    fun setComboCount(count: Int) {
        this.comboCount = count
    }

    fun setGiftName(name: String?) {
        this.giftName = name
    }

    fun setGiftId(id: Long) {
        this.giftId = id
    }

    fun setText(content: String?) {
        this.text = content
    }

    /**
     * Unlike the subtitle rendering, this one puts no inherited span on the user name.
     */
    override val defaultName: CharSequence get() {
        val result = SpannableStringBuilder()

        // User name with colon
        if (!userName.isNullOrEmpty()) {
            appendUserName(result)
        }

        // Text content if present
        if (!text.isNullOrEmpty()) {
            appendText(result)
        }

        // Gift icon and name
        if (!giftName.isNullOrEmpty()) {
            appendGift(result)
        }

        // Combo count
        if (comboCount > 1) {
            appendComboColored(result)
        }

        return result
    }

    override val defaultSubtitle: CharSequence get() {
        val result = SpannableStringBuilder()

        if (!userName.isNullOrEmpty()) {
            appendUserNameShadowed(result)
        }

        if (!text.isNullOrEmpty()) {
            appendTextShadowed(result)
        }

        if (!giftName.isNullOrEmpty()) {
            appendGiftShadowed(result)
        }

        if (comboCount > 1) {
            appendComboShadowed(result)
        }

        return result
    }

    private fun appendUserName(result: SpannableStringBuilder) {
        val nameStr = "$userName:"
        result.append(nameStr)
        result.setSpan(
            ForegroundColorSpan(getConfig().highlightColor()),
            result.length - nameStr.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        result.append(" ")
    }

    /**
     * The colon falls inside both spans below, and the trailing space falls outside both.
     */
    private fun appendUserNameShadowed(result: SpannableStringBuilder) {
        val nameStr = "$userName:"
        result.append(nameStr)
        result.setSpan(
            ShadowSpan(-0x8d67, -0x1000000, GuardConstants.thirtySecondSize),
            result.length - nameStr.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Inclusive at the start, so text inserted at the name's first position would join this
        // span.
        result.setSpan(
            span,
            result.length - nameStr.length,
            result.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        result.append(" ")
    }

    /**
     * The text gets no trailing separator, so the gift segment that follows starts right after it.
     */
    private fun appendText(result: SpannableStringBuilder) {
        val color = getConfig().contentColor()
        text?.let { t ->
            result.append(t)
            result.setSpan(
                ForegroundColorSpan(color),
                result.length - t.length,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun appendTextShadowed(result: SpannableStringBuilder) {
        val color = 0xFFFFFFFF.toInt()
        text?.let { t ->
            result.append(t)
            result.setSpan(
                ShadowSpan(color, -0x1000000, GuardConstants.thirtySecondSize),
                result.length - t.length,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun appendGift(result: SpannableStringBuilder) {
        // The icon lookup decides the name format. With an icon, the bare name is shown in the
        // content colour. Without one, the name is shown in corner brackets in the highlight
        // colour.
        val icon = getGuardStyle().getBasicIcon(giftId)
        val giftNameColor = getConfig().contentColor()

        // Gift name
        if (giftName != null) {
            if (icon != null) {
                // Gift with icon: no brackets
                result.append(giftName)
                result.setSpan(
                    ForegroundColorSpan(giftNameColor),
                    result.length - giftName!!.length,
                    result.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // Gift without icon: brackets
                val nameWithBrackets = "\u3010$giftName\u3011"
                result.append(nameWithBrackets)
                result.setSpan(
                    ForegroundColorSpan(getConfig().highlightColor()),
                    result.length - nameWithBrackets.length,
                    result.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // Gift icon
        if (icon != null && icon.bitmap != null && !icon.bitmap!!.isRecycled) {
            // The span covers only the last 4 characters, "/img". The leading space of this 5-char
            // placeholder stays plain text between the name and the icon.
            val imgPlaceholder = " /img"
            result.append(imgPlaceholder)
            icon.setBounds(0, 0, GuardConstants.iconWidth, GuardConstants.iconHeight)
            val drawableSpan = DrawableSpan(icon, 4f)
            result.setSpan(
                drawableSpan,
                result.length - 4,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            result.append(" ")
        }
    }

    private fun appendGiftShadowed(result: SpannableStringBuilder) {
        val icon = getGuardStyle().getBasicIcon(giftId)

        // defaultSubtitle calls this only with a non-empty giftName, so the length read below has
        // a value.
        if (icon != null) {
            // Gift with icon: no brackets
            result.append(giftName)
            result.setSpan(
                ShadowSpan(-1, -0x1000000, GuardConstants.thirtySecondSize),
                result.length - (giftName?.length as Int),
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            // Gift without icon: brackets
            val nameWithBrackets = "\u3010$giftName\u3011"
            result.append(nameWithBrackets)
            result.setSpan(
                ShadowSpan(-1, -0x1000000, GuardConstants.thirtySecondSize),
                result.length - nameWithBrackets.length,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Gift icon
        if (icon != null && icon.bitmap != null && !icon.bitmap!!.isRecycled) {
            val imgPlaceholder = " /img"
            result.append(imgPlaceholder)
            icon.setBounds(0, 0, GuardConstants.iconWidth, GuardConstants.iconHeight)
            val drawableSpan = DrawableSpan(icon, 4f)
            result.setSpan(
                drawableSpan,
                result.length - 4,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            result.append(" ")
        }
    }

    private fun appendComboColored(result: SpannableStringBuilder) {
        // The count sits directly before the suffix with no space: for 3, the text is "3" followed
        // by comboSuffix.
        val comboStr = "$comboCount$comboSuffix"
        result.append(comboStr)
        result.setSpan(
            ForegroundColorSpan(-0x666667),
            result.length - comboStr.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun appendComboShadowed(result: SpannableStringBuilder) {
        val comboStr = "$comboCount$comboSuffix"
        result.append(comboStr)
        result.setSpan(
            ShadowSpan(-0x666667, -0x1000000, GuardConstants.thirtySecondSize),
            result.length - comboStr.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    companion object {
        /**
         * Resolved once when the companion is initialised, and shared by all instances and both
         * renderings.
         */
        private val comboSuffix = getStringRes(ResourceIds5.LiveStrings.widget_combo_text)
    }
}
