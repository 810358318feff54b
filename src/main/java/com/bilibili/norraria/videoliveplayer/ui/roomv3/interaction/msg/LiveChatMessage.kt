/*
 * Builds one chat line as styled text, in a plain variant and a shadowed variant, from public
 * fields set on the message. Both builders work in the same order. First comes a head of badges:
 * role label, guard icon, year or month badge, fan medal and ulLevel badge. Then comes an optional
 * image, then a tail holding the nickname and the content, and last a nameSpan over everything
 * before the content. Head and tails are cached after the first build and imageSpan is kept once
 * created, so the fields should be filled before either builder runs. Image badges ride on a
 * four-character "/img" placeholder that carries the span.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan
import com.bilibili.norraria.videoliveplayer.ui.live.FanMedalSpan
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.OutlineSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ScaledDrawableSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShimmerImageSpan
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper
import com.bilibili.norraria.videoliveplayer.utils.LivePreResourceCacheHelper
import app.player.CachedBackgroundTextSpan
import app.player.GuardResources
import app.player.ResourceIds6
import tv.danmaku.android.log.BLog

class LiveChatMessage : BaseClickableMsg() {

    var userId: Long = 0
    var nickname = ""
    var colorHex = ""
    var content = ""

    var identityType = 0
    var identityFlag = 0 // 是否是VIP老爷
    var anchorFlag = 0 // 是否是主播
    var managerFlag = 0 // 是否是房管
    var guardLevel = 0 // 船员等级 0不是船员
    var userLevel = 0
    var fanMedalName = ""
    var fanLevel = 0
    var fanRank = 0
    var ulLevel = 0 // 小于0时不显示
    var ulRank = 0
    var imageUrl: String? = null
    var styleType = 0

    var createTime: Long = 0
    var tag = ""
    /**
     * Read once when the message is created. It is used as vertical padding for the text badges
     * and, doubled, as the spacing passed to the icon spans.
     */
    private val padding = GuardResources.paddingTiny

    var visible = false

    /**
     * Assigned only by the builders, on the first build with an imageUrl, and reattached unchanged
     * on every later build.
     */
    var imageSpan: ShimmerImageSpan? = null
        private set

    /**
     * These hold subSequence copies of the builder. A copy keeps the spans set inside its range,
     * so appending it later restores the badges and colours without running the append helpers
     * again.
     */
    private var cachedHead: CharSequence? = null
    private var cachedTail: CharSequence? = null
    private var cachedShadowTail: CharSequence? = null

    /**
     * The head and tail are built once and reused on later calls; buildShadowText shares the head
     * cache and keeps its own tail cache. Field changes after the first build therefore only
     * affect the image part and the final name span.
     */
    override fun buildNormalText(): CharSequence {
        // Either identityType or identityFlag equal to 1 shows the badge, but appendBadgeIcon
        // picks the year drawable only for identityFlag 1.
        val isBilibiliVIP = identityType == 1 || identityFlag == 1
        val isAnchor = anchorFlag == 1
        val isManager = managerFlag == 1
        val hasMedal = !TextUtils.isEmpty(fanMedalName)
        // An ulLevel of 0 still shows a badge; only negative values hide it.
        val showUserLevel = ulLevel >= 0
        val hasImage = !imageUrl.isNullOrEmpty()

        val sb = SpannableStringBuilder()

        if (cachedHead != null) {
            sb.append(cachedHead)
        } else {
            // Each helper appends its own trailing space, so the badge order here is also the
            // on-screen order.
            if (isAnchor || isManager) {
                appendRoleLabel(sb, isAnchor)
            }
            // Only levels 1 to 3 get an icon. A value of 0 or anything above 3 adds nothing.
            if (guardLevel in 1..3) {
                appendGuardIcon(sb, guardLevel)
            }
            if (isBilibiliVIP) {
                appendBadgeIcon(sb)
            }
            if (hasMedal) {
                appendFanMedal(sb)
            }
            if (showUserLevel) {
                appendUserLevelBadge(sb)
            }
            // The snapshot is taken before the image is added, so the image never becomes part of
            // the cached head.
            cachedHead = sb.subSequence(0, sb.length)
        }
        // On the first build, createTitleSpan receives the builder and the span it returns is
        // stored. On later builds the stored span goes back onto a new "/img" placeholder, whose
        // four characters are the range sb.length - 4 covers.
        if (hasImage) {
            if (imageSpan != null) {
                // 以占位文本承载图片 span
                sb.append("/img")
                sb.setSpan(imageSpan, sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                imageSpan = GiftPropsCache.createTitleSpan(sb, imageUrl)
            }
        }
        // Marks where the tail starts, so the tail cache excludes the head and the image.
        val length = sb.length
        if (cachedTail != null) {
            sb.append(cachedTail)
        } else {
            if (!TextUtils.isEmpty(nickname)) {
                appendNickname(sb)
            }
            // Content made only of whitespace is skipped, but non-blank content is appended
            // untrimmed.
            if (!TextUtils.isEmpty(content.trim())) {
                appendContent(sb)
            }
            cachedTail = sb.subSequence(length, sb.length)
        }

        // Setting the same nameSpan object again replaces its earlier range. The span covers
        // everything but the content. For example, a 6-character head, the tail " Bob: " (6
        // characters) and the content "hi" make 14 characters, and the span covers 0..12. With
        // blank content nothing is subtracted and the span covers the whole line.
        sb.setSpan(nameSpan, 0, sb.length - (if (TextUtils.isEmpty(content.trim())) 0 else content.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    /**
     * Assembles the line the same way as buildNormalText, using the shadowed nickname and content
     * helpers and its own tail cache. The head cache and imageSpan are shared, so whichever
     * builder runs first fixes the head for both.
     */
    override fun buildShadowText(): CharSequence {
        val isBilibiliVIP = identityType == 1 || identityFlag == 1
        val isAnchor = anchorFlag == 1
        val isManager = managerFlag == 1
        val hasMedal = !TextUtils.isEmpty(fanMedalName)
        val showUserLevel = ulLevel >= 0
        val hasImage = !imageUrl.isNullOrEmpty()

        val sb = SpannableStringBuilder()

        if (cachedHead != null) {
            sb.append(cachedHead)
        } else {
            if (isAnchor || isManager) {
                appendRoleLabel(sb, isAnchor)
            }
            if (guardLevel in 1..3) {
                appendGuardIcon(sb, guardLevel)
            }
            if (isBilibiliVIP) {
                appendBadgeIcon(sb)
            }
            if (hasMedal) {
                appendFanMedal(sb)
            }
            if (showUserLevel) {
                appendUserLevelBadge(sb)
            }
            cachedHead = sb.subSequence(0, sb.length)
        }
        if (hasImage) {
            if (imageSpan != null) {
                sb.append("/img")
                sb.setSpan(imageSpan, sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                imageSpan = GiftPropsCache.createTitleSpan(sb, imageUrl)
            }
        }
        val length = sb.length
        if (cachedShadowTail != null) {
            sb.append(cachedShadowTail)
        } else {
            if (!TextUtils.isEmpty(nickname)) {
                appendShadowedNickname(sb)
            }
            if (!TextUtils.isEmpty(content.trim())) {
                appendShadowedContent(sb)
            }
            cachedShadowTail = sb.subSequence(length, sb.length)
        }

        sb.setSpan(nameSpan, 0, sb.length - (if (TextUtils.isEmpty(content.trim())) 0 else content.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    /**
     * An identityFlag of 1 picks the year drawable; anything else, including identityType 1 alone,
     * picks the month drawable. A null drawable appends nothing, not even the space. The square
     * bounds use lineHeight when it is positive and halfIconSize otherwise.
     */
    private fun appendBadgeIcon(sb: SpannableStringBuilder) {
        val drawable = if (identityFlag == 1) {
            GuardResources.vipYearDrawable
        } else {
            GuardResources.vipMonthDrawable
        }
        if (drawable != null) {
            val size = if (GuardResources.lineHeight > 0) GuardResources.lineHeight else GuardResources.halfIconSize
            sb.append("/img")
            drawable.setBounds(0, 0, size, size)
            val resultSpan = ScaledDrawableSpan(drawable, 0f, padding * 2)
            sb.setSpan(resultSpan, sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(" ")
        }
    }

    /**
     * Anchor wins when both flags are set, because isAnchor is chosen first. The label text comes
     * from the application's string resources through BiliContext.
     */
    private fun appendRoleLabel(sb: SpannableStringBuilder, isAnchor: Boolean) {
        val role = if (isAnchor) {
            BiliContext.getApplication()?.getString(ResourceIds6.string.anchor).orEmpty()
        } else {
            BiliContext.getApplication()?.getString(ResourceIds6.string.live_room_manager).orEmpty()
        }
        sb.append(role)

        val params = RoundBackgroundSpan.LayoutParams(-23744, -1)
        params.setPadding(GuardResources.paddingSmall, padding, GuardResources.paddingSmall, padding)
        params.textSize = GuardResources.smallTextSize.toFloat()
        val span = OutlineSpan(params)
        sb.setSpan(span, sb.length - role.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        sb.append(" ")
    }


    private fun appendContent(sb: SpannableStringBuilder) {
        sb.append(content)
        // styleType 1 to 4 use one fixed colour; every other value uses GuardResources.blackColor.
        val contentColor = if (styleType in 1..4) {
            -13421773
        } else {
            GuardResources.blackColor
        }
        sb.setSpan(ForegroundColorSpan(contentColor), sb.length - content.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The leading space and the trailing ": " are coloured together with the name. Here nameSpan
     * starts at 0 with INCLUSIVE_EXCLUSIVE, and buildNormalText resets its range at the end.
     */
    private fun appendNickname(sb: SpannableStringBuilder) {
        val text = " $nickname: "
        sb.append(text)
        val colorSpan = ForegroundColorSpan(resolveNameColor(GuardResources.blackLightColor))
        sb.setSpan(colorSpan, sb.length - text.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(nameSpan, 0, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * A parseable colorHex wins. If parsing fails, colorHex is cleared and the method recurses
     * once into the guardLevel branch, and later calls skip parsing. Without colorHex, guardLevel
     * 1 and 2 get fixed colours, while 3 or higher keeps the passed default. For example, colorHex
     * "bad" with guardLevel 3 returns the default.
     */
    private fun resolveNameColor(color: Int): Int {
        var nameColor = color
        if (!TextUtils.isEmpty(colorHex)) {
            try {
                nameColor = Color.parseColor(colorHex)
            } catch (e: IllegalArgumentException) {
                BLog.d("IllegalArgumentException Unknown color")
                colorHex = "" // mark invalidate color
                nameColor = resolveNameColor(nameColor)
            }
        } else if (guardLevel > 0) {
            if (guardLevel == 1) {
                nameColor = -5088575
            } else if (guardLevel == 2) {
                nameColor = -1499549
            }
        }
        return nameColor
    }

    /**
     * The parameter shadows the guardLevel field. Sizing and spacing are the same as in
     * appendBadgeIcon, and a null drawable appends nothing.
     */
    private fun appendGuardIcon(sb: SpannableStringBuilder, guardLevel: Int) {
        val drawable = GuardResources.getGuardDrawable(guardLevel)
        if (drawable != null) {
            val size = if (GuardResources.lineHeight > 0) GuardResources.lineHeight else GuardResources.halfIconSize
            sb.append("/img")
            drawable.setBounds(0, 0, size, size)
            val resultSpan = ScaledDrawableSpan(drawable, 0f, padding * 2)
            sb.setSpan(resultSpan, sb.length - 4, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(" ")
        }
    }

    /**
     * An ulRank of 0 uses a fixed colour; any other rank goes through ColorHelper.toOpaqueColor.
     * The same colour is passed as both SpanParams values.
     */
    private fun appendUserLevelBadge(sb: SpannableStringBuilder) {
        val levelColor = if (ulRank == 0) {
            0xFFFFD4CD.toInt()
        } else {
            ColorHelper.toOpaqueColor(ulRank)
        }

        val prefix = "UL"
        val level = prefix + LiveTextFormatter.toText(ulLevel)
        sb.append(level)

        val params = CachedBackgroundTextSpan.SpanParams(levelColor, levelColor)
        params.setPadding(GuardResources.paddingSmall, padding, GuardResources.paddingSmall, padding)
        params.textSize = GuardResources.smallTextSize.toFloat()
        val span = CachedBackgroundTextSpan(params)
        sb.setSpan(span, sb.length - level.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        sb.append(" ")
    }

    /**
     * fanLevel picks the colour, with 0 using a fixed one, and userLevel supplies the number
     * shown. FanMedalSpan receives medalName.length to know where the name part ends. For example,
     * medal "abc" and level text "12" give "abc " + " 12", 7 characters split after 4.
     */
    private fun appendFanMedal(sb: SpannableStringBuilder) {
        val color = if (fanLevel == 0) {
            -4696463
        } else {
            ColorHelper.toOpaqueColor(fanLevel)
        }

        val medalName = LiveTextFormatter.truncateText(fanMedalName, 7) + " "
        val level = " " + LiveTextFormatter.toText(userLevel)
        sb.append(medalName).append(level)

        val fanMedalStyle = FanMedalSpan.FanMedalStyle(color, -1,
                medalName.length, LivePreResourceCacheHelper.instance.getMedalDrawable(fanRank))
        fanMedalStyle.textSize = GuardResources.smallTextSize
        fanMedalStyle.setPadding(GuardResources.eighthIconSize, padding, GuardResources.eighthIconSize, padding)
        sb.setSpan(FanMedalSpan(fanMedalStyle), sb.length - (medalName + level).length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        sb.append(" ")
    }

    private fun appendShadowedContent(sb: SpannableStringBuilder) {
        sb.append(content)
        // styleType 3 or 4 get a plain colour span and 1 or 2 get a single ShadowSpan. Every other
        // value falls through to one ShadowSpan per character.
        if (styleType == 3 || styleType == 4) {
            sb.setSpan(ForegroundColorSpan(-16777216), sb.length - content.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (styleType in 1..2) {
            sb.setSpan(ShadowSpan(-13421773, 1610612736, GuardResources.paddingMicro), sb.length - content.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            val strLen = content.length
            val base = sb.length - content.length
            var i = 0
            // A valid surrogate pair gets one 2-character span, so an emoji is never split, while
            // a lone surrogate gets a 1-character span. For example, "a😀" (3 chars) gets base+0..1
            // and base+1..3.
            while (i < strLen) {
                var next = 1
                if (Character.isHighSurrogate(content[i]) && i + 1 < strLen && Character.isLowSurrogate(content[i + 1])) {
                    next = 2
                }
                val end = Math.min(base + i + next, base + strLen)
                sb.setSpan(ShadowSpan(-1, 1610612736, GuardResources.paddingMicro), base + i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                i += next
            }
        }
    }

    /**
     * Unlike appendNickname, the text has no leading space, uses a different default colour and
     * draws the colour through ShadowSpan. nameSpan is again reset by the builder.
     */
    private fun appendShadowedNickname(sb: SpannableStringBuilder) {
        val text = "$nickname: "
        sb.append(text)
        val nameColor = resolveNameColor(-3355444)
        val fillSpan = ShadowSpan(nameColor, 1610612736, GuardResources.paddingMicro)
        sb.setSpan(fillSpan, sb.length - text.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(nameSpan, 0, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
