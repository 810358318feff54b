/*
 * Picks a text color and a background drawable for a badge from one of three style codes, then
 * paints a TextView with them. The companion's factory methods supply the code, init resolves both
 * resource ids once, and applyTo only reads them.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.widget.TextView

import app.ResourceIds

class GuardBadgeStyle(private val styleType: Int) {
    private var textColor: Int = 0
    @DrawableRes
    private var backgroundRes: Int = 0

    init {
        // Theme and gray get white text; light, and any other code, gets the light black color.
        textColor = when (styleType) {
            STYLE_THEME, STYLE_GRAY -> ResourceIds.Color2.live_daynight_text_color_white
            else -> ResourceIds.Color2.live_daynight_text_color_black_light_2
        }
        // Light and unknown codes get 0, which setBackgroundResource takes as removing the
        // background.
        backgroundRes = when (styleType) {
            STYLE_THEME -> ResourceIds.Drawable2.shape_round_rect_bg_theme_color_corner_4
            STYLE_GRAY -> ResourceIds.Drawable2.shape_round_rect_bg_gray_corner_4
            else -> 0
        }
    }

    fun applyTo(context: Context?, textView: TextView) {
        // With a null context the text color is left as it was, but the background is still set.
        context?.let { textView.setTextColor(ContextCompat.getColor(it, textColor)) }
        textView.setBackgroundResource(backgroundRes)
    }

    companion object {
        private const val STYLE_THEME = 1
        private const val STYLE_LIGHT = 2
        private const val STYLE_GRAY = 3

        fun themeStyle(): GuardBadgeStyle {
            return GuardBadgeStyle(STYLE_THEME)
        }

        fun grayStyle(): GuardBadgeStyle {
            return GuardBadgeStyle(STYLE_GRAY)
        }

        fun lightStyle(): GuardBadgeStyle {
            return GuardBadgeStyle(STYLE_LIGHT)
        }
    }
}
