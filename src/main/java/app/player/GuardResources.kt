/*
 * Holds process-wide values for guard and VIP labels: theme colors and sizes read from an
 * Activity, lazily decoded icon drawables, lazily loaded strings, pixel sizes derived from a 32dp
 * icon, and width caches written by CachedBackgroundTextSpan. initResources fills the color fields
 * that the color getters prefer, and it is the only writer of lineHeight. Until it runs, the color
 * getters fall back to resource colors read through BiliContext.application(). Icons and strings
 * load on first access and load again when the held value is missing, recycled or empty.
 */
package app.player

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.text.TextPaint
import com.bilibili.base.BiliContext

object GuardResources {

    fun initResources(activity: Activity) {
        val isNightMode = ThemeManager.isNightMode()
        primaryTextColor = ThemeUtils.getAttrColor(activity, android.R.attr.textColorPrimary)
        // In night mode the secondary color is a fixed constant rather than the theme's
        // textColorSecondary.
        secondaryTextColor = if (isNightMode) {
            2140772761
        } else ThemeUtils.getAttrColor(activity, android.R.attr.textColorSecondary)
        themeColorSecondary = ThemeUtils.getThemedColor(activity, R.color.theme_color_secondary)
        labelsTextSize = activity.resources.getDimensionPixelSize(R.dimen.labels_text_size)

        smallTextSize = activity.resources.getDimensionPixelSize(R.dimen.text_size_small)
        val textPaint = TextPaint()
        textPaint.textSize = activity.resources.getDimension(R.dimen.text_size_medium)
        val fontMetrics = textPaint.fontMetrics
        // Height of one medium-size text line, descent minus ascent truncated to Int; stays 0
        // until initResources runs.
        lineHeight = (fontMetrics.descent - fontMetrics.ascent).toInt()
    }

    private var primaryTextColor = 0
    private var secondaryTextColor = 0
    private var themeColorSecondary = 0
    private var labelsTextSize = 0

    /**
     * A color field of 0 counts as not initialized, so the getter reads the color from application
     * resources, and returns 0 if there is no application.
     */
    val blackColor: Int
        get() = primaryTextColor
                .takeIf { it != 0 }
                ?: BiliContext.application()?.let { ContextCompat.getColor(it, R.color.black) } ?: 0

    val blackLightColor: Int
        get() = secondaryTextColor
                .takeIf { it != 0 }
                ?: BiliContext.application()?.let { ContextCompat.getColor(it, R.color.black_light_1) } ?: 0

    val pinkColor: Int
        get() = themeColorSecondary
                .takeIf { it != 0 }
                ?: BiliContext.application()?.let { ContextCompat.getColor(it, R.color.pink) } ?: 0

    private var vipYearIcon: BitmapDrawable? = null
    private var vipMonthIcon: BitmapDrawable? = null

    private var guardGovernorIcon: BitmapDrawable? = null
    private var guardCommanderIcon: BitmapDrawable? = null
    private var guardCaptainIcon: BitmapDrawable? = null

    val vipYearDrawable: Drawable?
        get() {
        // The check isRecycled != false is true when the icon or its bitmap is null, as well as
        // when the bitmap is recycled, so the icon is decoded again in each of those cases.
        if ((vipYearIcon?.bitmap == null) || vipYearIcon?.bitmap?.isRecycled != false) {
            val resources = BiliContext.application()?.resources
            vipYearIcon = BitmapDrawable(resources, BitmapFactory
                    .decodeResource(resources, R.drawable.ic_live_vip_year_rect))
        }
        return vipYearIcon
    }

    val vipMonthDrawable: Drawable?
        get() {
        if ((vipMonthIcon?.bitmap == null) || vipMonthIcon?.bitmap?.isRecycled != false) {
            val resources = BiliContext.application()?.resources
            vipMonthIcon = BitmapDrawable(resources, BitmapFactory
                    .decodeResource(resources, R.drawable.ic_live_vip_month_rect))
        }
        return vipMonthIcon
    }

    var smallTextSize: Int = 0
        get() {
            // A value of 0 means not loaded. Without an application it stays 0, and the next read
            // tries again.
            if (field == 0) {
                field = BiliContext.application()?.resources?.getDimensionPixelSize(R.dimen.text_size_small) ?: 0
            }
            return field
        }
        private set

    /**
     * Width caches for three- and four-character CachedBackgroundTextSpan runs; 0 means nothing
     * has been measured yet.
     */
    var cachedWidth = 0
    var cachedHeight = 0

    var lineHeight = 0
        private set

    var battleCritText: String = ""
        get() {
            // An empty value triggers a load. Without an application it stays empty, and the next
            // read retries.
            if (field.isEmpty()) {
                field = BiliContext.application()?.getString(R.string.live_battle_crit) ?: ""
            }
            return field
        }
        private set

    /**
     * 32dp in pixels, computed once when the object is first used. At density 2 it is 64, giving
     * half 32, quarter 16, eighth 8, paddingSmall 6, paddingTiny 4 and paddingMicro 2, with
     * integer division truncating at each step.
     */
    private val iconSize = DensityUtils.dpToPx(BiliContext.application(), 32f).toInt()
    val halfIconSize: Int = iconSize / 2
    val quarterIconSize: Int = halfIconSize / 2
    val eighthIconSize: Int = quarterIconSize / 2
    val paddingSmall: Int = eighthIconSize - eighthIconSize / 4
    val paddingTiny: Int = eighthIconSize / 2
    val paddingMicro: Int = paddingTiny / 2

    /**
     * With the same 64px icon, iconOffset and iconOffsetAlt are both 40, largeOffset is 72 and
     * badgeInset is 30.
     */
    val iconOffset: Int = halfIconSize + eighthIconSize
    val iconOffsetAlt = halfIconSize + eighthIconSize
    private val largeOffset: Int = halfIconSize + halfIconSize + eighthIconSize
    val badgeInset = halfIconSize - paddingMicro

    var battleCritExtraText: String = ""
        get() {
            if (field.isEmpty()) {
                field = BiliContext.application()?.getString(R.string.live_battle_crit_extra_str) ?: ""
            }
            return field
        }
        private set

    /**
     * Types 1 to 3 each keep their own icon and reload it with the same null-or-recycled check;
     * any other type returns null without loading anything.
     */
    fun getGuardDrawable(type: Int): Drawable? {
        val resources = BiliContext.application()?.resources
        when (type) {
            1 -> {
                if ((guardGovernorIcon == null) || guardGovernorIcon?.bitmap == null || guardGovernorIcon?.bitmap?.isRecycled != false) {
                    guardGovernorIcon = BitmapDrawable(resources, BitmapFactory
                            .decodeResource(resources, R.drawable.live_icon_guard_governor))
                }
                return guardGovernorIcon
            }
            2 -> {
                if ((guardCommanderIcon == null) || guardCommanderIcon?.bitmap == null || guardCommanderIcon?.bitmap?.isRecycled != false) {
                    guardCommanderIcon = BitmapDrawable(resources, BitmapFactory
                            .decodeResource(resources, R.drawable.live_icon_guard_commander))
                }
                return guardCommanderIcon
            }
            3 -> {
                if ((guardCaptainIcon == null) || guardCaptainIcon?.bitmap == null || guardCaptainIcon?.bitmap?.isRecycled != false) {
                    guardCaptainIcon = BitmapDrawable(resources, BitmapFactory
                            .decodeResource(resources, R.drawable.live_icon_guard_captain))
                }
                return guardCaptainIcon
            }
            else -> return null
        }
    }

    @StringRes
    fun getGuardTitleRes(type: Int): Int {
        // Returns -1 for types other than 1 to 3, so callers must check the result before
        // resolving the string.
        return when (type) {
            1 -> R.string.live_guard_title_1
            2 -> R.string.live_guard_title_2
            3 -> R.string.live_guard_title_3
            else -> -1
        }
    }

    @StringRes
    fun getGuardBuyAnchorRes(type: Int): Int {
        // Only types 1 and 2 have a string; type 3 and all other values return -1.
        return when (type) {
            1 -> R.string.live_buy_anchor_guard
            2 -> R.string.live_renewal_anchor_guard
            else -> -1
        }
    }
}
