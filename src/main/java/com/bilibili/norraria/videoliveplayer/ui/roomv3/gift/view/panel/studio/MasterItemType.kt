/*
 * Maps each of six master-panel variants to its row width and height, card margins, card width,
 * elevation, background colour and row layout. Two flags drive most choices: isShort gives a fixed
 * 151dp width and its own layout, and isOriginalDark gives a flat card. Below Lollipop, sizes are
 * corrected for the shadow CardView draws inside its bounds, estimated from the panel radius and
 * the card's maximum elevation.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.panel.studio

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.CardView
import android.view.ViewGroup
import app.player.DensityUtils
import app.player.ResourceIds6
import app.player.ThemePreferences
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter

enum class MasterItemType {

    VERTICAL,

    VERTICAL_SHORT,

    VERTICAL_FULL,

    VERTICAL_FULL_SHORT,

    HORIZONTAL,

    HORIZONTAL_SHORT;

    // 是否原本就是黑暗风格（不考虑模式切换）
    fun isOriginalDark() = this == VERTICAL_FULL || this == VERTICAL_FULL_SHORT || this == HORIZONTAL || this == HORIZONTAL_SHORT

    fun isShort() = this == VERTICAL_SHORT || this == VERTICAL_FULL_SHORT || this == HORIZONTAL_SHORT

    /**
     * item 宽度：竖屏和横屏按个数平分 fullRvWidth，short 类型固定 151dp
     */
    fun itemWidth(cardView: CardView, fullRvWidth: Int, itemCount: Int): Int {
        val shadowSize = cardViewShadowHorizontal(cardView)
        val realWidth = (fullRvWidth - 2 * shadowSize).toInt()

        return when (this) {
            // realWidth drops the shadow on both sides. With realWidth 1000, one item gets 333,
            // two get 500 each, three get 333, and four or more get 285, so about three and a half
            // fit and the rest scroll.
            VERTICAL, VERTICAL_FULL -> when (itemCount) {
                0 -> 0
                1 -> realWidth / 3
                2, 3 -> realWidth / itemCount
                else -> (realWidth / 3.5).toInt()
            }
            // Same scheme with up to five items sharing the width; from a realWidth of 1000, six
            // or more get 181 each.
            HORIZONTAL -> when (itemCount) {
                0 -> 0
                1 -> realWidth / 3
                2, 3, 4, 5 -> realWidth / itemCount
                else -> (realWidth / 5.5).toInt()
            }
            // Independent of count; the shadow on both sides is removed so the row fits inside the
            // 151dp card that cardWidth returns.
            VERTICAL_SHORT, HORIZONTAL_SHORT, VERTICAL_FULL_SHORT ->
                (DensityUtils.dipToPx(cardView.context, 151f) - shadowSize * 2).toInt()
        }
    }


    /**
     * 各种card高度
     */
    fun itemHeight(cardView: CardView): Int {
        // Only the short variants add vertical shadow padding to their height.
        return if (this == HORIZONTAL) {
            LiveEventReporter.dipToPx(cardView.context, 54f)
        } else if (isShort()) {
            (DensityUtils.dipToPx(cardView.context, 49f) + cardViewShadowVertical(cardView) * 2).toInt()
        } else {
            DensityUtils.dipToPx(cardView.context, 77f)
        }
    }

    /**
     * Order is left, top, right, bottom, as MasterPanel passes it to setMargins and reads indices
     * 1 and 3 for the panel height.
     */
    fun cardMargin(context: Context): List<Int> {
        return when (this) {
            VERTICAL, VERTICAL_FULL -> {
                val margin = DensityUtils.dipToPx(context, 6f)
                listOf(margin, margin, margin, margin)
            }
            VERTICAL_SHORT, VERTICAL_FULL_SHORT -> {
                val margin = DensityUtils.dipToPx(context, 12f)
                listOf(margin, margin, margin, margin)
            }
            HORIZONTAL -> listOf(0, DensityUtils.dipToPx(context, 5f), 0, 0)
            HORIZONTAL_SHORT -> {
                val margin = DensityUtils.dipToPx(context, 5f)
                listOf(margin, margin, margin, margin)
            }
        }
    }

    /**
     * 各种card宽度
     */
    fun cardWidth(cardView: CardView, rvWidth: Int, itemCount: Int): Int {
        return if (isShort()) {
            DensityUtils.dipToPx(cardView.context, 151f)
        } else {
            // A single non-short item shrinks the card to that item's width, one third of the
            // usable width; otherwise the card fills its parent.
            if (itemCount == 1) {
                itemWidth(cardView, rvWidth, itemCount)
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    fun itemLayoutId(): Int {
        // HORIZONTAL is tested before isShort, so HORIZONTAL_SHORT takes the short layout.
        return if (this == HORIZONTAL) {
            ResourceIds6.Layout2.bili_live_studio_master_item_horizontal
        } else if (isShort()) {
            ResourceIds6.Layout2.bili_live_studio_master_item_short
        } else {
            ResourceIds6.Layout2.bili_live_studio_master_item
        }
    }

    fun elevation(context: Context): Float {
        return if (isOriginalDark()) {
            0f
        } else {
            DensityUtils.dipToPx(context, 3f).toFloat()
        }
    }

    fun bgColor(context: Context): Int {
        // 如果是日间模式，返回白色背景的
        return if (isOriginalDark() || ThemePreferences.isLightTheme(context)) {
            context.resources.getColor(ResourceIds6.Color2.bili_live_dialog_send_gift_bg)
        } else {
            // Reached only for variants that are not originally dark when the theme is not light;
            // VERTICAL_SHORT alone gets plain white.
            if (this == VERTICAL_SHORT) {
                Color.WHITE
            }else {
                context.resources.getColor(ResourceIds6.Color2.theme_color_bg_gray_1)
            }
        }
    }

    private fun cardViewShadowHorizontal(cardView: CardView): Float {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Radius times (1 - cos 45°) plus maxCardElevation; for example, radius 8 px and max
            // elevation 4 give about 6.34 px per side.
            val radius =
                cardView.context.resources.getDimensionPixelSize(ResourceIds6.Dimen.live_master_panel_radius)
            (radius * (1 - Math.cos(Math.PI / 4))
                    + cardView.maxCardElevation).toFloat()
        } else {
            0f
        }

    }

    private fun cardViewShadowVertical(cardView: CardView): Float {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Same estimate with 1.5 times the elevation, so radius 8 and elevation 4 give about
            // 8.34 px.
            val radius =
                cardView.context.resources.getDimensionPixelSize(ResourceIds6.Dimen.live_master_panel_radius)
            (radius * (1 - Math.cos(Math.PI / 4))
                    + 1.5f * cardView.maxCardElevation).toFloat()
        } else {
            0f
        }
    }
}
