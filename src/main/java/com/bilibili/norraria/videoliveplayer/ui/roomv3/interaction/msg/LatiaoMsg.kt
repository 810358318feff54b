/*
 * Builds chat text for a gift message in three styles from the same fields: name, content, gift
 * and count. buildNormalText uses foreground colors. buildShadowText uses ShadowSpan with a black
 * second argument. buildFullText uses ShadowSpan with the fixed argument 1610612736 and a resource
 * color for the name. Each segment is added only when its field is non-empty, or when count is
 * positive. The gift icon comes from GiftPropsCache by giftId, and a bracketed name stands in for
 * it when no icon is cached. Each span is measured back from the builder's current end, so it
 * covers just the text appended.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import app.player.DensityUtils3
import app.player.GuardResources
import player.R

class LatiaoMsg : BaseClickableMsg() {
    /**
     * isPriority reads any nonzero value as a priority message.
     */
    var priority: Int = 0
    var startIndex: Int = 0
    var endIndex: Int = 0
    var sendType: Int = 0

    var giftId: Long = 0
    var callback: LiveComboMsg? = null
    var level: Int = 0
    var userName: String = ""
        set(userName) {
            field = userName
        }
    var count: Int = 0
    var timestamp: Long = 0
    var extraText: String? = null
    var avatarUrl: String? = null
    var content: String = ""
    var giftName: String = ""
    var sender: LiveMsgSendMaster? = null
    var tag: String = ""
    var sendTime: Long = 0
    var createdAt: Long = 0
    var sentAt: Long = 0

    var displayType: Int = 0

    /**
     * 是否属于优先显示
     */
    val isPriority: Boolean
        get() = priority != 0

    override fun buildNormalText(): CharSequence {
        val sb = SpannableStringBuilder()

        // A colon is added to the name, and the whole "name:" range gets the base class's
        // nameSpan.
        if (!TextUtils.isEmpty(userName)) {
            appendColoredName(sb, "$userName:", nameSpan)
        }
        if (!TextUtils.isEmpty(content)) {
            appendContentColored(sb)
        }
        if (!TextUtils.isEmpty(giftName)) {
            appendGiftImageColored(sb)
        }
        // A count of zero or below adds no "xN" suffix.
        if (count > 0) {
            appendCountColored(sb)
        }
        return sb
    }

    override fun buildShadowText(): CharSequence {
        val sb = SpannableStringBuilder()

        if (!TextUtils.isEmpty(userName)) {
            appendClickableName(sb, "$userName:", nameSpan)
        }
        if (!TextUtils.isEmpty(content)) {
            appendContent(sb)
        }
        if (!TextUtils.isEmpty(giftName)) {
            appendGiftImage(sb)
        }
        if (count > 0) {
            appendCount(sb)
        }
        return sb
    }

    /**
     * Overrides the base class's source name with a fixed value.
     */
    override val sourceName: String
        get() = "latiao"

    private fun appendCount(builder: SpannableStringBuilder) {
        // This local count shadows the field; for example, a count of 5 yields "x5".
        val count = "x$count"
        builder.append(count)
        builder.setSpan(
            ShadowSpan(Color.WHITE, Color.BLACK, GuardResources.paddingMicro),
            builder.length - count.length,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * 图片，如果图片不存在，就显示文字来模拟图片
     */
    private fun appendGiftImage(builder: SpannableStringBuilder) {
        val drawable = GiftPropsCache.getGiftIcon(giftId)
        if (drawable == null) {
            val gift = "【$giftName】"
            builder.append(gift)
            builder.setSpan(
                ShadowSpan(Color.WHITE, Color.BLACK, GuardResources.paddingMicro),
                builder.length - gift.length,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            builder.append(giftName)
            builder.setSpan(
                ShadowSpan(Color.WHITE, Color.BLACK, GuardResources.paddingMicro),
                builder.length - giftName.length,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The image is attached only when the cached icon has a live bitmap, since drawing a
        // recycled bitmap fails. If the icon exists but its bitmap is null or recycled, only the
        // plain name is shown, with neither brackets nor image.
        if (drawable != null && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
            // The leading space separates the image from the name, and the span below covers only
            // the 4 characters "/img". For example, a builder of length 12 grows to 17 and the
            // span covers 13..17.
            builder.append(" /img")
            // The icon's drawn size comes from GuardResources and is set before the drawable is
            // handed to the span.
            drawable.setBounds(
                0,
                0,
                GuardResources.iconOffset,
                GuardResources.iconOffsetAlt
            )
            builder.setSpan(
                VerticalCenterImageSpan(drawable, 4f),
                builder.length - 4,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // A trailing space keeps the count apart from the image.
            builder.append(" ")
        }
    }

    private fun appendContent(builder: SpannableStringBuilder) {
        builder.append(content)
        builder.setSpan(
            ShadowSpan(Color.WHITE, Color.BLACK, GuardResources.paddingMicro),
            builder.length - content.length,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun appendClickableName(
        builder: SpannableStringBuilder,
        name: String,
        span: ClickableSpan
    ) {
        builder.append(name)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the two spaces below, out of
        // the shadow.
        builder.setSpan(
            ShadowSpan(
                -36199,
                Color.BLACK,
                GuardResources.paddingMicro
            ), builder.length - name.length, builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The clickable span is INCLUSIVE_EXCLUSIVE, so text appended after the name does not
        // become clickable.
        builder.setSpan(
            span,
            builder.length - name.length, builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.append("  ")
    }

    private fun appendCountColored(builder: SpannableStringBuilder) {
        val black = GuardResources.blackColor
        val count = "x$count"
        builder.append(count)
        builder.setSpan(
            ForegroundColorSpan(black),
            builder.length - count.length,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * 图片，如果图片不存在，就显示文字来模拟图片
     */
    private fun appendGiftImageColored(builder: SpannableStringBuilder) {
        val drawable = GiftPropsCache.getGiftIcon(giftId)
        val black = GuardResources.blackColor
        if (drawable == null) {
            val gift = "【$giftName】"
            builder.append(gift)
            // With no cached icon, the bracketed name is pink; a name shown next to an icon is
            // black.
            builder.setSpan(
                ForegroundColorSpan(GuardResources.pinkColor),
                builder.length - gift.length,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            builder.append(giftName)
            builder.setSpan(
                ForegroundColorSpan(black),
                builder.length - giftName.length,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // This uses the same live-bitmap check and "/img" replacement as appendGiftImage.
        if (drawable != null && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
            builder.append(" /img")
            drawable.setBounds(
                0,
                0,
                GuardResources.iconOffset,
                GuardResources.iconOffsetAlt
            )
            builder.setSpan(
                VerticalCenterImageSpan(drawable, 4f),
                builder.length - 4,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(" ")
        }
    }

    private fun appendContentColored(builder: SpannableStringBuilder) {
        val black = GuardResources.blackColor
        builder.append(content)
        builder.setSpan(
            ForegroundColorSpan(black),
            builder.length - content.length,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun appendColoredName(
        builder: SpannableStringBuilder,
        name: String,
        span: ClickableSpan
    ) {
        builder.append(name)
        builder.setSpan(
            ForegroundColorSpan(GuardResources.pinkColor),
            builder.length - name.length,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Unlike appendClickableName, only one space follows the name here.
        builder.setSpan(
            span,
            builder.length - name.length,
            builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.append(" ")
    }

    /**
     * 文字 + 半透明阴影
     */
    fun buildFullText(): CharSequence {
        val builder = SpannableStringBuilder()
        // The name color is read from a resource through DensityUtils3 and the application
        // context.
        val nameColor = DensityUtils3.getColor(
            BiliContext.getApplication(),
            R.color.live_text_ignore_prop_user_name_in_player
        )
        if (!TextUtils.isEmpty(userName)) {
            builder.append(userName).append(":")
            // The range starts userName.length + 1 back so that it includes the colon. For
            // example, "Ann" on an empty builder gives "Ann:" and the range 0..4.
            builder.setSpan(
                ShadowSpan(nameColor, 1610612736, GuardResources.paddingMicro),
                builder.length - userName.length - 1,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                nameSpan,
                builder.length - userName.length - 1,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Two spaces separate the name from the content that follows.
            builder.append("  ")
        }
        if (!TextUtils.isEmpty(content)) {
            builder.append(content)
            builder.setSpan(
                ShadowSpan(Color.WHITE, 1610612736, GuardResources.paddingMicro),
                builder.length - content.length,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The icon is looked up once. The image check below sits outside the giftName check, so a
        // usable icon is attached even when giftName is empty.
        val drawable = GiftPropsCache.getGiftIcon(giftId)
        if (!TextUtils.isEmpty(giftName)) {
            if (drawable == null) {
                val gift = "【$giftName】"
                builder.append(gift)
                builder.setSpan(
                    ShadowSpan(Color.WHITE, 1610612736, GuardResources.paddingMicro),
                    builder.length - gift.length,
                    builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                builder.append(giftName)
                builder.setSpan(
                    ShadowSpan(Color.WHITE, 1610612736, GuardResources.paddingMicro),
                    builder.length - giftName.length,
                    builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        if (drawable != null && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
            builder.append(" /img")
            drawable.setBounds(
                0,
                0,
                GuardResources.iconOffset,
                GuardResources.iconOffsetAlt
            )
            builder.setSpan(
                VerticalCenterImageSpan(drawable, 4f),
                builder.length - 4,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(" ")
        }
        if (count > 0) {
            // Like the other renderings, a count of 7 becomes "x7", and the count is shown only
            // when positive.
            val count = "x$count"
            builder.append(count)
            builder.setSpan(
                ShadowSpan(Color.WHITE, 1610612736, GuardResources.paddingMicro),
                builder.length - count.length,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }
}
