/*
 * Builds the chat line for a gift combo in two styles: buildNormalText colors segments with
 * ForegroundColorSpan, and buildShadowText draws them with ShadowSpan. Both append the same
 * segments in the same order: userName with a colon, actionText, the sender's uName, the gift and
 * the combo count. Each skips any segment whose source is empty, and both attach the same click
 * spans from BaseClickableMsg. Every helper places its spans by measuring back from the builder's
 * end over the text it just appended, so helpers must run one after another on one builder.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

import app.player.GuardResources
import app.player.ResourceIds6
import app.player.ThemeUtils

import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache

/**
 * 【用户昵称】 赠送给 [送礼主播名称] /[礼物icon]礼物名称 X组数
 */
class LiveComboMsg : BaseClickableMsg() {
    var userName = ""
    var actionText = ""
    /**
     * Only uName is read, as text, and uid, as the target of the click span.
     */
    var sender: LiveMsgSendMaster? = null
    var giftName = ""
    /**
     * Key for GiftPropsCache.getGiftIcon; whether an icon is found decides how the gift name is
     * shown.
     */
    var giftId: Long = 0
    var extraText = ""
    /**
     * Combo text is added only when this is above 1, so a count of 1 shows no count.
     */
    var comboCount = 0

    override fun buildNormalText(): CharSequence {
        val msgBuilder = SpannableStringBuilder()
        if (!TextUtils.isEmpty(userName)) {
            // The colon is added here, so "Amy" is shown as "Amy: " once the helper appends its
            // trailing space.
            appendUserName(msgBuilder, "$userName:", nameSpan)
        }
        if (!TextUtils.isEmpty(actionText)) {
            appendActionText(msgBuilder)
        }
        if (sender?.uName?.isNotEmpty() == true) {
            val user = sender
            if (user != null) {
                // The leading space is part of the colored, clickable range, because the helper
                // measures the string it is given; " Bob" has length 4 and covers the space too.
                appendSenderName(msgBuilder, " " + user.uName, createUidSpan(user.uid))
            }
        }

        if (!TextUtils.isEmpty(giftName)) {
            appendGiftName(msgBuilder)
        }

        if (comboCount > 1) {
            appendComboText(msgBuilder)
        }
        return msgBuilder
    }

    override fun buildShadowText(): CharSequence {
        val msgBuilder = SpannableStringBuilder()
        if (!TextUtils.isEmpty(userName)) {
            appendShadowUserName(msgBuilder, "$userName:", nameSpan)
        }
        if (!TextUtils.isEmpty(actionText)) {
            appendShadowActionText(msgBuilder)
        }
        if (sender?.uName?.isNotEmpty() == true) {
            val user = sender
            if (user != null) {
                appendShadowSenderName(msgBuilder, " " + user.uName, createUidSpan(user.uid))
            }
        }

        if (!TextUtils.isEmpty(giftName)) {
            appendShadowGiftName(msgBuilder)
        }

        if (comboCount > 1) {
            appendShadowComboText(msgBuilder)
        }
        return msgBuilder
    }

    private fun appendActionText(msgBuilder: SpannableStringBuilder) {
        val blackColor: Int = GuardResources.blackColor

        msgBuilder.append(actionText)
        // The start is the length minus the appended text's length, so the span covers exactly
        // what was just added.
        msgBuilder.setSpan(
            ForegroundColorSpan(blackColor),
            msgBuilder.length - actionText.length,
            msgBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun appendUserName(
        msgBuilder: SpannableStringBuilder,
        userName: String,
        clickSpan: ClickableSpan
    ) {
        msgBuilder.append(userName)
        val pinkColor: Int = GuardResources.pinkColor

        msgBuilder.setSpan(
            ForegroundColorSpan(pinkColor),
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // INCLUSIVE_EXCLUSIVE keeps the click range from growing over the space appended next;
        // after "Amy:" goes into an empty builder, both spans cover 0 to 4 and the space lands at
        // 4.
        msgBuilder.setSpan(
            clickSpan,
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msgBuilder.append(" ")
    }

    private fun appendSenderName(
        msgBuilder: SpannableStringBuilder,
        userName: String,
        clickSpan: ClickableSpan
    ) {
        msgBuilder.append(userName)
        // The theme color is looked up on every build, not cached.
        val txtColor: Int = ThemeUtils.getThemeColor(
            BiliContext.getApplication(),
            ResourceIds6.Color2.live_daynigt_combo_send_master_name_color
        )

        msgBuilder.setSpan(
            ForegroundColorSpan(txtColor),
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        msgBuilder.setSpan(
            clickSpan,
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msgBuilder.append(" ")
    }

    private fun appendGiftName(msgBuilder: SpannableStringBuilder) {
        val giftDraw = GiftPropsCache.getGiftIcon(giftId)
        val blackColor: Int = GuardResources.blackColor

        // Without a cached icon the name is wrapped in 【】 and colored pink; with one it is shown
        // unbracketed in black.
        if (giftDraw == null) {
            val giftText = "【$giftName】"
            msgBuilder.append(giftText)

            val pinkColor: Int = GuardResources.pinkColor
            msgBuilder.setSpan(
                ForegroundColorSpan(pinkColor),
                msgBuilder.length - giftText.length,
                msgBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            msgBuilder.append(giftName)
            msgBuilder.setSpan(
                ForegroundColorSpan(blackColor),
                msgBuilder.length - giftName.length,
                msgBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // If the icon's bitmap is null or recycled, the name stays unbracketed and no image
        // follows it.
        if (giftDraw != null) {
            val bitmap = giftDraw.bitmap
            if (bitmap != null && !bitmap.isRecycled) {
                msgBuilder.append(" /img")
                giftDraw.setBounds(0, 0, GuardResources.iconOffset, GuardResources.iconOffsetAlt)
                // " /img" is five characters and the span covers the last four, so the image
                // replaces "/img" and the leading space stays as a gap before it.
                msgBuilder.setSpan(
                    VerticalCenterImageSpan(
                        giftDraw,
                        4.0f
                    ),
                    msgBuilder.length - 4,
                    msgBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                msgBuilder.append(" ")
            }
        }
    }

    private fun appendComboText(msgBuilder: SpannableStringBuilder) {
        val app = BiliContext.getApplication()
        // Formats comboCount into the string resource; with no application available the text is
        // empty and nothing is appended.
        val comboText = app?.getString(ResourceIds6.Strings.live_combo_text, comboCount) ?: ""
        if (comboText.isNotEmpty()) {
            msgBuilder.append(comboText)
            msgBuilder.setSpan(
                ForegroundColorSpan(-0x666667),
                msgBuilder.length - comboText.length,
                msgBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun appendShadowUserName(
        msgBuilder: SpannableStringBuilder,
        userName: String,
        clickSpan: ClickableSpan
    ) {
        msgBuilder.append(userName)
        // In the shadow style a single span carries both the text color and the shadow, in place
        // of a ForegroundColorSpan.
        msgBuilder.setSpan(
            ShadowSpan(-0x8d67, 0x60000000, GuardResources.paddingMicro),
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        msgBuilder.setSpan(
            clickSpan,
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msgBuilder.append(" ")
    }

    private fun appendShadowSenderName(
        msgBuilder: SpannableStringBuilder,
        userName: String,
        clickSpan: ClickableSpan
    ) {
        msgBuilder.append(userName)
        val txtColor: Int = ThemeUtils.getThemeColor(
            BiliContext.getApplication(),
            ResourceIds6.Color2.live_daynigt_combo_send_master_name_color
        )

        // Same theme color as appendSenderName, passed into the shadow span.
        msgBuilder.setSpan(
            ShadowSpan(txtColor, 0x60000000, GuardResources.paddingMicro),
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        msgBuilder.setSpan(
            clickSpan,
            msgBuilder.length - userName.length,
            msgBuilder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msgBuilder.append(" ")
    }

    private fun appendShadowActionText(msgBuilder: SpannableStringBuilder) {
        msgBuilder.append(actionText)
        // Action text is white with a black shadow here, while the normal style paints it black.
        msgBuilder.setSpan(
            ShadowSpan(Color.WHITE, Color.BLACK, GuardResources.paddingMicro),
            msgBuilder.length - actionText.length,
            msgBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun appendShadowGiftName(msgBuilder: SpannableStringBuilder) {
        val giftDraw = GiftPropsCache.getGiftIcon(giftId)

        // Same icon rule as appendGiftName, but both branches use the same white shadowed span, so
        // only the brackets differ.
        if (giftDraw == null) {
            val giftText = "【$giftName】"
            msgBuilder.append(giftText)

            msgBuilder.setSpan(
                ShadowSpan(Color.WHITE, 0x60000000, GuardResources.paddingMicro),
                msgBuilder.length - giftText.length,
                msgBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            msgBuilder.append(giftName)
            msgBuilder.setSpan(
                ShadowSpan(Color.WHITE, 0x60000000, GuardResources.paddingMicro),
                msgBuilder.length - giftName.length,
                msgBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Same image step as appendGiftName: the last four characters, "/img", become the icon.
        if (giftDraw != null) {
            val bitmap = giftDraw.bitmap
            if (bitmap != null && !bitmap.isRecycled) {
                msgBuilder.append(" /img")
                giftDraw.setBounds(0, 0, GuardResources.iconOffset, GuardResources.iconOffsetAlt)
                msgBuilder.setSpan(
                    VerticalCenterImageSpan(
                        giftDraw,
                        4.0f
                    ),
                    msgBuilder.length - 4,
                    msgBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                msgBuilder.append(" ")
            }
        }
    }

    private fun appendShadowComboText(msgBuilder: SpannableStringBuilder) {
        val app = BiliContext.getApplication()
        // Unlike appendComboText, this appends without checking whether the text is empty.
        val comboText = app!!.getString(ResourceIds6.Strings.live_combo_text, comboCount) ?: ""
        msgBuilder.append(comboText)
        msgBuilder.setSpan(
            ShadowSpan(-0x666667, 0x60000000, GuardResources.paddingMicro),
            msgBuilder.length - comboText.length,
            msgBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
