/*
 * Builds the spanned line shown when a viewer enters a live room: an optional VIP icon, an
 * optional manager tag, the nickname with a VIP label, the enter-room text and an optional
 * clickable close tip. defaultName colors each part with ForegroundColorSpan, while
 * defaultSubtitle lays out the same parts with ShadowSpan. Both getters rebuild the text from the
 * state fields on every access, so the fields must be set before either is read. A click on the
 * close tip goes to clickListener.
 */
package app.player

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.bilibili.norraria.live.interaction.getConfig
import com.bilibili.norraria.live.interaction.getStringRes
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ScaledDrawableSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan

class LiveEnterText : BaseLiveText() {

    /**
     * 1 时显示 VIP 图标
     */
    var managerState = 0

    /**
     * 1 为 VIP
     */
    var vipState = 0

    /**
     * 1 时显示房管标签
     */
    var guardState = 0

    /**
     * Null or empty skips the nickname and its VIP label entirely.
     */
    var nickname: String? = null

    /**
     * When true, both getters end with a close tip whose click goes to clickListener.onTagClick.
     */
    var showCloseTip = false

    /**
     * Used doubled as the icon's spacing and as the manager tag's vertical padding.
     */
    private val iconPadding = GuardConstants.sixteenthSize

    private val themeConfig = getConfig()

    /**
     * Backing store for clickListener, which only reads and writes it.
     */
    private var clickListener2: ClickCallback? = null

    var clickListener: ClickCallback?
        get() = clickListener2
        set(value) { clickListener2 = value }

    /**
     * Parts are appended in a fixed order, and each span is placed by counting back from the
     * current end, so every span covers exactly the piece just appended.
     */
    override val defaultName: CharSequence get() {
        val isGuard = guardState == 1
        var hasDrawable = false
        val isVipYear: Boolean
        // Either flag shows the icon, but only vipState picks the year style; managerState 1 with
        // vipState 0 uses the month drawable, month label and month name color.
        if (managerState == 1 || vipState == 1) {
            hasDrawable = true
        }
        isVipYear = vipState == 1

        val ssb = SpannableStringBuilder()

        if (hasDrawable) appendImageSpan(ssb)
        if (isGuard) appendManagerTag(ssb)
        if (!TextUtils.isEmpty(nickname)) {
            appendNicknameSpan(ssb, isVipYear)
        }

        ssb.append(enterRoomText)
        ssb.setSpan(
            ForegroundColorSpan(themeConfig.getPrimaryTextColor()),
            ssb.length - enterRoomText.length,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        if (showCloseTip) {
            // The two leading spaces sit outside the color and click spans, which start at length
            // minus closeTipsText.length.
            ssb.append("  $closeTipsText")
            ssb.setSpan(
                ForegroundColorSpan(themeConfig.getThemeColor()),
                ssb.length - closeTipsText.length,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            ssb.setSpan(
                createClickSpan(),
                ssb.length - closeTipsText.length,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return ssb
    }

    /**
     * Same parts as defaultName, but every color comes through a ShadowSpan: white enter text on a
     * black shadow, and the close tip in the theme color with the nickname's shadow color.
     */
    override val defaultSubtitle: CharSequence get() {
        var hasDrawable = false
        val isVipYear: Boolean
        val isGuard = guardState == 1
        if (managerState == 1 || vipState == 1) {
            hasDrawable = true
        }
        isVipYear = vipState == 1

        val ssb = SpannableStringBuilder()

        if (hasDrawable) appendImageSpan(ssb)
        if (isGuard) appendManagerTag(ssb)
        // Same test as the TextUtils.isEmpty check in defaultName: null and "" both skip the
        // nickname.
        if (!nickname.isNullOrEmpty()) {
            appendNicknameShadow(ssb, isVipYear)
        }

        ssb.append(enterRoomText)
        ssb.setSpan(
            ShadowSpan(
                Color.WHITE,
                Color.BLACK,
                GuardConstants.thirtySecondSize
            ),
            ssb.length - enterRoomText.length,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        if (showCloseTip) {
            ssb.append("  $closeTipsText")
            ssb.setSpan(
                ShadowSpan(
                    themeConfig.getThemeColor(),
                    0x60000000,
                    GuardConstants.thirtySecondSize
                ),
                ssb.length - closeTipsText.length,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            ssb.setSpan(
                createClickSpan(),
                ssb.length - closeTipsText.length,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return ssb
    }

    /**
     * A new span per build; it reads clickListener at click time, so a listener set after the text
     * was built still receives onTagClick, and a null listener makes the click do nothing.
     */
    private fun createClickSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickListener?.onTagClick()
            }
        }
    }

    private fun appendImageSpan(ssb: SpannableStringBuilder) {
        val drawable = if (vipState == 1)
            themeConfig.getVipYearDrawable() else themeConfig.getVipMonthDrawable()

        // A null drawable adds nothing, not even the trailing space.
        drawable?.let {
            // Example: textLineHeight 40 gives a 40 by 40 icon; 0 or less falls back to
            // GuardConstants.halfSize.
            val iconSize = if (themeConfig.textLineHeight > 0)
                themeConfig.textLineHeight else GuardConstants.halfSize

            // Placeholder text that ScaledDrawableSpan draws over.
            ssb.append("/img")
            it.setBounds(0, 0, iconSize, iconSize)
            // Start index 0 is right only because this is the first append on an empty builder;
            // called later, the span would also cover the text before the placeholder.
            ssb.setSpan(
                ScaledDrawableSpan(it, 0f, iconPadding * 2),
                0,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.append(" ")
        }
    }

    private fun appendManagerTag(ssb: SpannableStringBuilder) {
        val managerText = getStringRes(R.string.widget_live_room_manager)
        ssb.append(managerText)
        val layoutParams =
            RoundBackgroundSpan.LayoutParams(0xFFFFA340.toInt(), -1)
        // Horizontal padding is gapSize and vertical padding is iconPadding, and the label is
        // drawn at the theme's small text size.
        layoutParams.setPadding(GuardConstants.gapSize, iconPadding, GuardConstants.gapSize, iconPadding)
        layoutParams.textSize = themeConfig.getSmallTextSize().toFloat()
        ssb.setSpan(
            RoundBackgroundSpan(layoutParams),
            ssb.length - managerText.length,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.append(" ")
    }

    private fun appendNicknameSpan(ssb: SpannableStringBuilder, isVipYear: Boolean) {
        // Example: nickname "Ann" with vipState 1 gives "Ann", two spaces and the year label; an
        // empty label leaves just "Ann".
        val tagName = if (vipState == 1) vipYearText else vipMonthText
        val nameText = nickname + if (TextUtils.isEmpty(tagName)) "" else "  $tagName"

        ssb.append(nameText)
        ssb.setSpan(
            ForegroundColorSpan(if (isVipYear) 0xFFE79545.toInt() else 0xFFFF7299.toInt()),
            ssb.length - nameText.length,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // INCLUSIVE_EXCLUSIVE makes text inserted at the start of the name fall inside this span,
        // unlike the color span above.
        ssb.setSpan(
            span,
            ssb.length - nameText.length,
            ssb.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.append(" ")
    }

    private fun appendNicknameShadow(ssb: SpannableStringBuilder, isVipYear: Boolean) {
        val tagName = if (vipState == 1) vipYearText else vipMonthText
        val nameText = nickname + if (TextUtils.isEmpty(tagName)) "" else "  $tagName"

        ssb.append(nameText)
        ssb.setSpan(
            ShadowSpan(
                if (isVipYear) 0xFFE79545.toInt() else 0xFFFF7299.toInt(),
                0x60000000,
                GuardConstants.thirtySecondSize
            ),
            ssb.length - nameText.length,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            span,
            ssb.length - nameText.length,
            ssb.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Two trailing spaces here against one in appendNicknameSpan, so the subtitle leaves a
        // wider gap before the enter text.
        ssb.append("  ")
    }

    interface ClickCallback {
        fun onTagClick()
    }

    companion object {
        /**
         * Resolved once when the companion is first used and shared by every instance.
         */
        private val enterRoomText = getStringRes(R.string.widget_live_enter_live_room)
        private val vipYearText = getStringRes(R.string.widget_vip_year)
        private val vipMonthText = getStringRes(R.string.widget_vip_month)
        private val closeTipsText = getStringRes(R.string.widget_live_close_tips)
    }
}
