/*
 * Process-wide, lazily created holder of chat text styling: theme colours, text sizes, a line
 * height and decoded badge bitmaps for guard levels and VIP marks. init copies colours and sizes
 * from a themed Context; until then, and whenever a stored value is 0, the getters fall back to
 * fixed resources from the application context. Bitmap badges are decoded on first request and
 * cached, and are decoded again only when the cached bitmap is missing or recycled.
 */
package com.bilibili.norraria.live.interaction

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.TextPaint

import app.player.R
import app.player.ThemeManager
import app.player.ThemeUtils

import com.bilibili.base.BiliContext

class LiveInteractionConfig private constructor() {
    companion object {
        /**
         * Created on first access through Kotlin's lazy, which synchronises initialisation by
         * default, so one instance exists per process.
         */
        val getInstance: LiveInteractionConfig by lazy { LiveInteractionConfig() }
    }

    /**
     * Guard badge caches filled by getGuardIcon: level 1 uses governorDrawable, 2
     * commanderDrawable and 3 captainDrawable.
     */
    private var captainDrawable: BitmapDrawable? = null
    private var commanderDrawable: BitmapDrawable? = null
    private var governorDrawable: BitmapDrawable? = null

    private var vipMonthDrawable: BitmapDrawable? = null
    private var vipYearDrawable: BitmapDrawable? = null

    /**
     * 0 marks a value that init has not set, and the getters treat it as missing, so a colour
     * whose int is 0 (fully transparent) would also be replaced by the fallback.
     */
    private var primaryTextColor = 0
    private var secondaryTextColor = 0
    private var themeColor = 0

    private var labelsTextSize = 0
    private var smallTextSize = 0

    /**
     * Get text line height.
     */
    var textLineHeight = 0
        private set

    /**
     * Colours are read from the theme only here, so a theme switch reaches the getters only after
     * init runs again.
     */
    fun init(activity: Context){
        val nightMode = ThemeManager.isNightMode()
        primaryTextColor = ThemeUtils.getAttrColor(activity, android.R.attr.textColorPrimary)
        secondaryTextColor = when {
            // Night mode uses a fixed ARGB value instead of the theme's secondary text attribute.
            nightMode -> 2140772761
            else -> {
                ThemeUtils.getAttrColor(activity, android.R.attr.textColorSecondary)
            }
        }
        themeColor = ThemeUtils.getColor(activity, R.color.theme_color_secondary)

        labelsTextSize = activity.resources
            .getDimensionPixelSize(R.dimen.labels_text_size)
        smallTextSize = activity.resources
            .getDimensionPixelSize(R.dimen.text_size_small)

        // calculate text height
        val tp = TextPaint()
        tp.textSize = activity.resources.getDimension(R.dimen.text_size_medium)
        val fm = tp.fontMetrics
        // ascent is negative, so descent minus ascent is the full line height; for example, ascent
        // -28.2 and descent 7.4 give 35.6, truncated to 35.
        textLineHeight = (fm.descent - fm.ascent).toInt()
    }

    fun getGuardIcon(level: Int): Drawable? {
        val resources = BiliContext.application()!!.resources
        return when (level) {
            1 -> {
                // A drawable is rebuilt when none is cached or its bitmap is null or recycled; the
                // decode uses the application's resources, not the Context given to init.
                if (governorDrawable == null || governorDrawable!!.bitmap == null || governorDrawable!!.bitmap.isRecycled) {
                    governorDrawable = BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.widget_live_icon_guard_governor))
                }
                governorDrawable
            }
            2 -> {
                if (commanderDrawable == null || commanderDrawable!!.bitmap == null || commanderDrawable!!.bitmap.isRecycled) {
                    commanderDrawable = BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.widget_live_icon_guard_commander))
                }
                commanderDrawable
            }
            3 -> {
                if (captainDrawable == null || captainDrawable!!.bitmap == null || captainDrawable!!.bitmap.isRecycled) {
                    captainDrawable = BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.widget_live_icon_guard_captain))
                }
                captainDrawable
            }
            else -> null
        }
    }

    fun getGuardLevelColor(level: Int): Int {
        return when (level) {
            // Uses the same level mapping as getGuardIcon; levels other than 1 to 3 return 0.
            1 -> ContextCompat.getColor(BiliContext.application()!!, R.color.widget_guard_level_governor_color)
            2 -> ContextCompat.getColor(BiliContext.application()!!, R.color.widget_guard_level_command_color)
            3 -> ContextCompat.getColor(BiliContext.application()!!, R.color.widget_guard_level_captain_color)
            else -> 0
        }
    }

    fun getPrimaryTextColor(): Int {
        if (primaryTextColor == 0) {
            return ContextCompat.getColor(BiliContext.application()!!, R.color.black)
        }
        return primaryTextColor
    }

    fun getSecondaryTextColor(): Int {
        if (secondaryTextColor == 0) {
            return ContextCompat.getColor(BiliContext.application()!!, R.color.widget_black_light_1)
        }
        return secondaryTextColor
    }

    fun getThemeColor(): Int {
        if (themeColor == 0) {
            return ContextCompat.getColor(BiliContext.application()!!, R.color.pink)
        }
        return themeColor
    }

    /**
     * Unlike the colour getters, this stores the fallback size, so later calls skip the resource
     * lookup.
     */
    fun getLabelsTextSize(): Int {
        if (labelsTextSize == 0) {
            labelsTextSize = BiliContext.application()!!.resources
                .getDimensionPixelSize(R.dimen.labels_text_size)
        }
        return labelsTextSize
    }

    fun getVipYearDrawable(): Drawable? {
        if (vipYearDrawable == null || vipYearDrawable!!.bitmap == null || vipYearDrawable!!.bitmap.isRecycled) {
            val resources = BiliContext.application()!!.resources
            vipYearDrawable = BitmapDrawable(resources,
                    BitmapFactory.decodeResource(resources, R.drawable.widget_ic_live_vip_year_rect))
        }
        return vipYearDrawable
    }

    fun getVipMonthDrawable(): Drawable? {
        if (vipMonthDrawable == null || vipMonthDrawable!!.bitmap == null || vipMonthDrawable!!.bitmap.isRecycled) {
            val resources = BiliContext.application()!!.resources
            vipMonthDrawable = BitmapDrawable(resources,
                    BitmapFactory.decodeResource(resources, R.drawable.widget_ic_live_vip_month_rect))
        }
        return vipMonthDrawable
    }

    /** The chat's text style (its sizes and colours) that the spans drawn in it follow: this config. */
    fun getInteractionStyle(): LiveInteractionConfig = this

    /**
     * Stores its fallback the same way as getLabelsTextSize.
     */
    fun getSmallTextSize(): Int {
        if (smallTextSize == 0) {
            smallTextSize = BiliContext.application()!!.resources
                .getDimensionPixelSize(R.dimen.text_size_small)
        }
        return smallTextSize
    }
}
