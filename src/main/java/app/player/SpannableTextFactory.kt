/*
 * Builds the styled pieces of a live interaction line: icon images, the anchor or manager badge,
 * the user name, the fans medal, title text and the user level. Each builder starts from a fresh
 * SpannableStringBuilder and returns it empty when its input is missing. Otherwise it returns one
 * styled run followed by an unstyled space, so callers can concatenate the pieces. Sizes, padding
 * and text sizes are read from LiveInteractionConfig and LiveDisplayConfig on every call.
 */
package app.player

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bilibili.bilibililive.api.entity.LiveStreamingUserCard
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan
import com.bilibili.norraria.live.interaction.LiveInteractionConfig
import com.bilibili.bililive.live.interaction.LiveTitleHolder
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ScaledDrawableSpan
import com.bilibili.bililive.live.interaction.span.BubbleSpan
import com.bilibili.bililive.live.interaction.span.OutlineSpan

object SpannableTextFactory {

    fun buildDrawableSpan(resId: Int): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        val drawable = LiveInteractionConfig.getConfig().getIconDrawable(resId)
        drawable?.let {
            // A positive configured icon size wins; 0 or a negative value falls back to
            // LiveDisplayConfig.getHalfSize(). The square bounds are set before the span is
            // attached so the drawable has a size when drawn.
            val size = if (LiveInteractionConfig.getConfig().getIconSize() > 0) LiveInteractionConfig.getConfig().getIconSize() else LiveDisplayConfig.getHalfSize()
            // The placeholder text only gives the ScaledDrawableSpan characters to cover, and the drawable
            // is drawn in their place.
            spannable.append("/img")
            it.setBounds(0, 0, size, size)
            spannable.setSpan(ScaledDrawableSpan(it, 0f, LiveDisplayConfig.getEighthSize()), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.append(" ")
        }
        return spannable
    }

    fun buildAnchorBadge(isAnchor: Boolean?, context: Context?): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        // Both a context and a non-null flag are required. true picks the anchor label, false
        // picks the manager label, and a missing input yields an empty builder.
        if (context != null && isAnchor != null) {
            val text = if (isAnchor) context.getString(R.string.live_streaming_anchor) else context.getString(R.string.live_streaming_manager)
            spannable.append(text)
            val span = RoundBackgroundSpan.LayoutParams(-23744, -1)
            span.setPadding(LiveDisplayConfig.getGapSize(), LiveDisplayConfig.getSixteenthSize(), LiveDisplayConfig.getGapSize(), LiveDisplayConfig.getSixteenthSize())
            span.textSize = LiveInteractionConfig.getConfig().getBadgeTextSize()
            spannable.setSpan(BubbleSpan(span), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.append(" ")
        }
        return spannable
    }

    fun buildNameSpan(name: String?, color: Int): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        // The name goes through truncateWithSuffix with limit 12 and suffix "...", and it is
        // appended even when no color is applied.
        spannable.append(HighlightTextUtil.truncateWithSuffix(name, 12, "..."))
        // A negative color leaves the name unstyled and without a trailing space. In night mode, a
        // color of exactly 0 is swapped for a fixed color before toOpaqueColor.
        if (color >= 0) {
            val colorSpan = if (ThemeManager.isNightMode() && color == 0) {
                ForegroundColorSpan(ColorUtils.toOpaqueColor(9342606))
            } else {
                ForegroundColorSpan(ColorUtils.toOpaqueColor(color))
            }
            // INCLUSIVE_EXCLUSIVE lets text inserted at the start take the color, while the space
            // appended at the end stays uncolored.
            spannable.setSpan(colorSpan, 0, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannable.append(" ")
        }
        return spannable
    }

    fun buildMedalSpan(medal: LiveStreamingUserCard.FansMedal?): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        medal?.let {
            // A null medal or an empty medal name yields an empty builder.
            if (!TextUtils.isEmpty(it.mMedalName)) {
                val bgColor = ColorUtils.toOpaqueColor(it.mMedalColor)
                val name = LiveTextUtils.truncateToWidth(it.mMedalName, 7) + " "
                val level = " " + LiveTextUtils.formatTwoDigits(it.mLevel)
                spannable.append(name).append(level)
                // The style config receives the length of the name part, including its trailing
                // space, while the span itself covers name and level together.
                val config = StyledTextSpan.StyleConfig(bgColor, -1, name.length)
                config.textSize = LiveInteractionConfig.getConfig().getBadgeTextSize()
                config.setPadding(LiveDisplayConfig.getEighthSize(), LiveDisplayConfig.getSixteenthSize(), LiveDisplayConfig.getEighthSize(), LiveDisplayConfig.getSixteenthSize())
                // The builder started empty, so the start works out to 0. For example, name "AB "
                // (3 chars) plus a level part of 3 chars gives a span over 0 to 6, and the extra
                // space lands at index 6.
                spannable.setSpan(StyledTextSpan(config), spannable.length - (name + level).length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.append(" ")
            }
        }
        return spannable
    }

    fun buildEmojiSpan(text: String?): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        if (text != null) {
            // Null text gives an empty builder. Otherwise LiveTitleHolder appends its own content,
            // and no trailing space is added here.
            LiveTitleHolder.getInstance().appendTitle(spannable, text)
        }
        return spannable
    }

    fun buildUserLevelSpan(color: Int, level: Int): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        // Negative levels produce nothing. Otherwise the text is "UL" plus the formatted level,
        // outlined with bgColor passed for both style values.
        if (level >= 0) {
            val bgColor = ColorUtils.toOpaqueColor(color)
            spannable.append("UL" + LiveTextUtils.formatTwoDigits(level))
            val style = OutlineSpan.OutlineStyle(bgColor, bgColor)
            style.setPadding(LiveDisplayConfig.getGapSize(), LiveDisplayConfig.getSixteenthSize(), LiveDisplayConfig.getGapSize(), LiveDisplayConfig.getSixteenthSize())
            style.setTextSize(LiveInteractionConfig.getConfig().getBadgeTextSize())
            spannable.setSpan(OutlineSpan(style), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.append(" ")
        }
        return spannable
    }

    fun buildIconSpan(level: Int, talker: Int): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        var drawable: Drawable? = null
        // level == 1 takes precedence over talker == 1. With neither, the drawable stays null and
        // the builder comes back empty.
        if (level == 1) {
            drawable = LiveInteractionConfig.getConfig().getLevelIcon()
        } else if (talker == 1) {
            drawable = LiveInteractionConfig.getConfig().getTalkerIcon()
        }
        appendImageSpan(spannable, drawable, spannable.length)
        return spannable
    }

    /**
     * Appends a placeholder, covers it with a ScaledDrawableSpan from start to the new end, then
     * appends a plain space. start lets the image follow text already in the builder, and a null
     * drawable appends nothing.
     */
    private fun appendImageSpan(builder: SpannableStringBuilder, drawable: Drawable?, start: Int) {
        if (drawable != null) {
            val size = if (LiveInteractionConfig.getConfig().getIconSize() > 0) LiveInteractionConfig.getConfig().getIconSize() else LiveDisplayConfig.getHalfSize()
            builder.append("/img")
            drawable.setBounds(0, 0, size, size)
            builder.setSpan(ScaledDrawableSpan(drawable, 0f, LiveDisplayConfig.getEighthSize()), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(" ")
        }
    }
}
