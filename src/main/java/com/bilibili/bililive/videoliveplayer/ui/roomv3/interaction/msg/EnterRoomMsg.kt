/*
 * Builds the chat line shown when a viewer enters a live room, in two forms: a colored one and a
 * shadowed one, made by buildNormalText and buildShadowText. The setters store the viewer's role,
 * identity, manager flag, name and close-tip choice, and both builders read that state. Each
 * builder then appends, in a fixed order, a role icon, a manager badge, the name with its suffix,
 * the enter text and an optional clickable close tip, using shared private helpers. Setters must
 * run before a build for the text to reflect them, and close-tip clicks go to the registered
 * OnMsgClickListener.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.interaction.msg


import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import app.player.GuardResources
import app.player.ResourceIds6
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ScaledDrawableSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan

class EnterRoomMsg : BaseClickableMsg() {

    /**
     * These strings are read once, when the class is first used; with no application context, each
     * stays an empty string from then on.
     */
    companion object {
        private val enterRoomText: String = BiliContext.application?.getString(ResourceIds6.LiveStringIds.live_enter_live_room) ?: ""
        private val vipYearText: String = BiliContext.application?.getString(ResourceIds6.LiveStringIds.vip_year) ?: ""
        private val vipMonthText: String = BiliContext.application?.getString(ResourceIds6.LiveStringIds.vip_month) ?: ""
        private val closeTipText: String = BiliContext.application?.getString(ResourceIds6.LiveStringIds.live_close_tips) ?: ""
    }

    /**
     * Only the value 1 is tested for roleType, identityType and managerFlag; any other number
     * counts as off.
     */
    private var roleType = 0
    private var identityType = 0
    private var managerFlag: Int = 0
    private var showCloseTip = false
    private var msgEventListener: OnMsgClickListener? = null

    private var name = ""
    private val spanPadding: Int = GuardResources.paddingTiny

    fun setRoleTpye(roleType: Int) {
        this.roleType = roleType
    }

    fun setIdentityTpye(identityType: Int) {
        this.identityType = identityType
    }

    fun setManagerFlag(flag: Int) {
        managerFlag = flag
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setShowCloseTip(value: Boolean) {
        showCloseTip = value
    }

    fun isShowCloseTip(): Boolean {
        return showCloseTip
    }

    fun getMsgEventListener(): OnMsgClickListener? {
        return msgEventListener
    }

    /**
     * A new span is made on each call, so each builder gets its own instance. A click reaches a
     * listener only after setMsgEventListener has run, and the tip is always underlined.
     */
    fun createClickSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                msgEventListener?.onMsgClicked()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }
    }

    override fun buildNormalText(): CharSequence {
        // The icon shows when either roleType or identityType is 1, but its image follows
        // identityType alone: roleType 1 with identityType 0 gets the month icon.
        val hasRoleIcon = roleType == 1 || identityType == 1
        val isVipYear = identityType == 1
        val hasManagerFlag = managerFlag == 1

        // The name's uid span starts at index 0, so it also covers any icon and badge appended
        // before it.
        val ssb = SpannableStringBuilder()
        if (hasRoleIcon) {
            appendRoleIcon(ssb)
        }

        if (hasManagerFlag) {
            appendManagerBadge(ssb)
        }

        if (name.isNotEmpty()) {
            appendColorName(ssb, isVipYear)
        }

        ssb.append(enterRoomText)
        ssb.setSpan(ForegroundColorSpan(GuardResources.blackColor), ssb.length - enterRoomText.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (showCloseTip) {
            // Both spans start at length minus closeTipText.length, so the two separating spaces
            // stay outside them. For example, with a 4-character tip only the last 4 characters
            // are pink and clickable.
            ssb.append("  $closeTipText")
            ssb.setSpan(ForegroundColorSpan(GuardResources.pinkColor), ssb.length - closeTipText.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(createClickSpan(), ssb.length - closeTipText.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return ssb
    }

    /**
     * Follows buildNormalText step for step, with ShadowSpan in place of ForegroundColorSpan; the
     * enter text is white here rather than black.
     */
    override fun buildShadowText(): CharSequence {
        // 阴影绘制
        val hasRoleIcon = roleType == 1 || identityType == 1
        val isVipYear = identityType == 1
        val hasManagerFlag = managerFlag == 1

        val ssb = SpannableStringBuilder()
        if (hasRoleIcon) {
            appendRoleIcon(ssb)
        }

        if (hasManagerFlag) {
            appendManagerBadge(ssb)
        }

        if (name.isNotEmpty()) {
            appendShadowName(ssb, isVipYear)
        }

        ssb.append(enterRoomText)
        ssb.setSpan(ShadowSpan(Color.WHITE, 0x60000000, GuardResources.paddingMicro), ssb.length - enterRoomText.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (showCloseTip) {
            ssb.append("  $closeTipText")
            ssb.setSpan(ShadowSpan(GuardResources.pinkColor, 0x60000000, GuardResources.paddingMicro), ssb.length - closeTipText.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(createClickSpan(), ssb.length - closeTipText.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return ssb
    }

    private fun appendShadowName(ssb: SpannableStringBuilder, isVipYear: Boolean) {
        // The suffix follows identityType directly, year text for 1 and month text otherwise, and
        // is joined with a space only when it is non-empty.
        val postString = if (identityType == 1) vipYearText else vipMonthText
        val nameString = buildString {
            append(name)
            if (!postString.isEmpty()) append(" $postString")
        }

        ssb.append(nameString)
        ssb.setSpan(ShadowSpan(if (isVipYear) 0xFFE79545.toInt() else 0xFFFF7299.toInt(), 0x60000000, GuardResources.paddingMicro), ssb.length - nameString.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 点击效果
        ssb.setSpan(createUidSpan(senderUid), 0, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.append("  ")
    }

    private fun appendColorName(ssb: SpannableStringBuilder, isVip: Boolean) {
        var postString = if (identityType == 1) vipYearText else vipMonthText
        postString = name + if (postString.isEmpty()) "" else " $postString"

        ssb.append(postString)
        ssb.setSpan(ForegroundColorSpan(if (isVip) 0xFFE79545.toInt() else 0xFFFF7299.toInt()), ssb.length - postString.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The span's exclusive end keeps text appended after it, the two spaces and the enter
        // text, out of the clickable uid range.
        ssb.setSpan(createUidSpan(senderUid), 0, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.append("  ")
    }

    private fun appendManagerBadge(ssb: SpannableStringBuilder) {
        // 房管标识
        val context = BiliContext.application ?: return
        val badgeString = context.getString(ResourceIds6.LiveStringIds.live_room_manager)
        ssb.append(badgeString)

        ssb.setSpan(RoundBackgroundSpan(RoundBackgroundSpan.LayoutParams(0xFFFFA340.toInt(), Color.WHITE).apply {
            setPadding(GuardResources.paddingSmall, spanPadding, GuardResources.paddingSmall, spanPadding)
            textSize = GuardResources.smallTextSize.toFloat()
        }), ssb.length - badgeString.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(" ")
    }

    private fun appendRoleIcon(ssb: SpannableStringBuilder) {
        // A null drawable skips the icon and its trailing space.
        val drawable: Drawable? = if (identityType == 1) GuardResources.vipYearDrawable else GuardResources.vipMonthDrawable

        drawable?.let {
            // The icon is square: the line height when that is positive, otherwise halfIconSize.
            val iconSize = if (GuardResources.lineHeight > 0) GuardResources.lineHeight else GuardResources.halfIconSize
            // The drawable span covers 0 to length, which matches just this placeholder because
            // both builders call this helper first, on an empty builder.
            ssb.append("/img")//图片所占位数
            it.setBounds(0, 0, iconSize, iconSize)
            ssb.setSpan(ScaledDrawableSpan(it, 0f, spanPadding * 2), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.append(" ")
        }
    }

    /**
     * Spans built earlier still see a listener set later, because their onClick reads this field
     * at click time.
     */
    fun setMsgEventListener(mMsgEventListener: OnMsgClickListener) {
        this.msgEventListener = mMsgEventListener
    }

    interface OnMsgClickListener {
        fun onMsgClicked()
    }
}
