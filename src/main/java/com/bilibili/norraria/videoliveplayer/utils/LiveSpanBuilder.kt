/*
 * Builds the separate pieces of a live-room user line as SpannableStringBuilder fragments, namely
 * a drawable icon, a role tag, a colored nickname, a fan medal, level badges and a VIP icon, for
 * the caller to concatenate. Each builder puts its span over the fragment's whole text, and most
 * then append a plain space outside the span as a separator. Several return an empty builder when
 * their input is missing. Sizes and paddings come from GuardResources, and colors pass through
 * ColorHelper.toOpaqueColor.
 */
package com.bilibili.norraria.videoliveplayer.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import app.player.DensityUtils2
import app.player.GuardResources
import app.player.ResourceIds6
import app.player.ThemeManager
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard
import com.bilibili.norraria.videoliveplayer.ui.live.FanMedalSpan
import com.bilibili.norraria.videoliveplayer.ui.live.LevelSpan
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.OutlineSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ScaledDrawableSpan
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils

object LiveSpanBuilder {

    /**
     * 构建礼物图标Span
     */
    fun buildIconSpan(resourceId: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val drawable = GuardResources.getGuardDrawable(resourceId)

        if (drawable != null) {
            // The icon is squared to the line height when that is known, otherwise to
            // halfIconSize.
            val targetHeightPx = if (GuardResources.lineHeight > 0) GuardResources.lineHeight else GuardResources.halfIconSize

            // "/img" gives the drawable span characters to cover, and the span runs from 0 because
            // the builder is still empty here.
            spannableStringBuilder.append("/img")

            drawable.setBounds(0, 0, targetHeightPx, targetHeightPx)
            val aliveTextSize = 0f
            val span = ScaledDrawableSpan(drawable, aliveTextSize, GuardResources.eighthIconSize)
            spannableStringBuilder.setSpan(span, 0, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The space is appended after setSpan, so it stays outside the drawable.
            spannableStringBuilder.append(" ")
        }

        return spannableStringBuilder
    }

    /**
     * 构建角色Span
     */
    fun buildRoleSpan(isAnchor: Boolean?, context: Context?): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // A null context or null role yields an empty fragment, and false means the room manager
        // label.
        if (context == null || isAnchor == null) return spannableStringBuilder

        val roleName = if (isAnchor) {
            context.getString(ResourceIds6.LiveStringIds.anchor)
        } else {
            context.getString(ResourceIds6.LiveStringIds.live_room_manager)
        }

        spannableStringBuilder.append(roleName)

        // .toInt() is needed because these ARGB literals exceed Int range as Longs, and the low 32
        // bits carry over unchanged.
        val config = RoundBackgroundSpan.LayoutParams(0xFFFFA340.toInt(), 0xFFFFFFFF.toInt())
        config.setPadding(
            GuardResources.paddingSmall,
            GuardResources.paddingTiny,
            GuardResources.paddingSmall,
            GuardResources.paddingTiny
        )
        config.textSize = GuardResources.smallTextSize.toFloat()

        spannableStringBuilder.setSpan(OutlineSpan(config), 0, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(" ")

        return spannableStringBuilder
    }

    /**
     * 构建昵称Span
     */
    fun buildNameSpan(nickname: String?, colorRes: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // The nickname goes through NoticeTextUtils.ellipsize with a limit of 12 and "..." before
        // any styling, so the span covers the shortened text.
        spannableStringBuilder.append(NoticeTextUtils.ellipsize(nickname, 12, "..."))

        // A negative color leaves the name unstyled and without a trailing space.
        if (colorRes >= 0) {
            // Color 0 is swapped for 0x8E8E8E only in night mode, and like 0 it carries no alpha
            // byte before it goes through toOpaqueColor.
            val color = if (ThemeManager.isNightMode() && colorRes == 0) 0x8E8E8E else colorRes
            val opaqueColor = ColorHelper.toOpaqueColor(color)
            // The span end is exclusive, so the space appended next does not take the color.
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(opaqueColor),
                0, spannableStringBuilder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.append(" ")
        }

        return spannableStringBuilder
    }

    /**
     * 构建粉丝勋章Span
     */
    fun buildMedalSpan(medalInfo: NorraRiaUserCard.FansMedal?): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()

        // A null medal or an empty medal name gives an empty fragment.
        if (medalInfo == null || TextUtils.isEmpty(medalInfo.mMedalName)) return spannableStringBuilder

        val medalColorOpaque = ColorHelper.toOpaqueColor(medalInfo.mMedalColor)

        // If truncateText returns "ABC" and toText returns "5", the text is "ABC " + " 5", and
        // badgeText.length, 4 here, is passed to FanMedalStyle.
        val badgeText = LiveTextFormatter.truncateText(medalInfo.mMedalName, 7) + " "
        val level = " " + LiveTextFormatter.toText(medalInfo.mLevel)
        val drawable = LivePreResourceCacheHelper.instance.getBirthdayDrawable(medalInfo.anchorId)

        spannableStringBuilder.append(badgeText).append(level)
        val config = FanMedalSpan.FanMedalStyle(medalColorOpaque, -1, badgeText.length, drawable)
        config.textSize = GuardResources.smallTextSize
        config.setPadding(
            GuardResources.eighthIconSize,
            GuardResources.paddingTiny,
            GuardResources.eighthIconSize,
            GuardResources.paddingTiny
        )
        // The start is the length minus the text just appended, which is 0 here because the
        // builder began empty.
        spannableStringBuilder.setSpan(
            FanMedalSpan(config),
            spannableStringBuilder.length - (badgeText + level).length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.append(" ")

        return spannableStringBuilder
    }

    /**
     * 构建等级Span (UL+数字样式)
     */
    fun buildLevelSpan(medalColor: Int, level: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()

        // A negative level returns an empty fragment.
        if (level >= 0) {
            val color = ColorHelper.toOpaqueColor(medalColor)
            val levelText = "UL" + LiveTextFormatter.toText(level)

            spannableStringBuilder.append(levelText)
            val config = LevelSpan.BadgeSpanConfig(color, color)
            config.setPadding(
                GuardResources.paddingSmall,
                GuardResources.paddingTiny,
                GuardResources.paddingSmall,
                GuardResources.paddingTiny
            )
            config.textSize = GuardResources.smallTextSize

            spannableStringBuilder.setSpan(
                LevelSpan(config),
                0,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.append(" ")
        }

        return spannableStringBuilder
    }

    /**
     * 构建等级Span带边框样式 (UP+数字)
     */
    fun buildLevelSpanWithBorder(
        medalColor: Int,
        level: Int,
        context: Context?
    ): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()

        // Unlike buildLevelSpan, this needs a context for dp conversion and adds no trailing
        // space.
        if (context != null && level >= 0) {
            val color = ColorHelper.toOpaqueColor(medalColor)
            // Vertical padding is 1.5dp and the stroke is 0.5dp, both converted with the given
            // context's density, while horizontal padding reuses paddingSmall.
            val borderPadding = DensityUtils2.dp2px(context, 1.5f)
            val horizontalPadding = GuardResources.paddingSmall
            val levelText = "UP" + LiveTextFormatter.toText(level)

            spannableStringBuilder.append(levelText)

            val config = LevelSpan.BadgeSpanConfig(color, color)
            config.strokeWidth = DensityUtils2.dp2px(context, 0.5f)
            config.setPadding(horizontalPadding, borderPadding, horizontalPadding, borderPadding)

            spannableStringBuilder.setSpan(
                LevelSpan(config),
                0,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Style 0 is Typeface.NORMAL, which keeps the badge text at regular weight.
            spannableStringBuilder.setSpan(
                StyleSpan(0),
                0,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannableStringBuilder
    }

    /**
     * 构建特殊图标Span
     */
    fun buildSpecialIconSpan(vipType: Int, vipStatus: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // vipType 1 takes precedence over vipStatus, and with neither the drawable is null and the
        // builder stays empty.
        val drawable = if (vipType == 1) {
            GuardResources.vipYearDrawable
        } else if (vipStatus == 1) {
            GuardResources.vipMonthDrawable
        } else {
            null
        }

        // Passing the current length, 0 here, makes the span cover only the "/img" that
        // appendIconSpan adds.
        appendIconSpan(spannableStringBuilder, drawable, spannableStringBuilder.length)
        return spannableStringBuilder
    }

    /**
     * 添加图标Span到SpannableStringBuilder
     */
    private fun appendIconSpan(
        spannableStringBuilder: SpannableStringBuilder,
        drawable: Drawable?,
        startIndex: Int
    ) {
        // Same layout as buildIconSpan, but the span starts at startIndex so the icon can follow
        // text already in the builder.
        if (drawable != null) {
            val targetHeightPx = if (GuardResources.lineHeight > 0) GuardResources.lineHeight else GuardResources.halfIconSize

            spannableStringBuilder.append("/img")

            drawable.setBounds(0, 0, targetHeightPx, targetHeightPx)
            val span = ScaledDrawableSpan(drawable, 0f, GuardResources.eighthIconSize)
            spannableStringBuilder.setSpan(span, startIndex, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableStringBuilder.append(" ")
        }
    }
}
