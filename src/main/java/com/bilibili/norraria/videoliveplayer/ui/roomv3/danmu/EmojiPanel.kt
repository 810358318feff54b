/*
 * Binds an emoji picker to an inflated layout: a paging grid of emojis, a page indicator and a
 * divider line. bind must run before anything else, since it fills the lateinit views that the
 * private theme helpers use. It wires the pager adapter, sizes the indicator from the page count,
 * and then colours the background and indicator for the screen mode.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.view.View

import app.player.R
import app.player.ThemeManager

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.interaction.getColorRes
import com.bilibili.bangumi.ui.widget.WrapHeightViewPager

import tv.danmaku.bili.widget.BannerIndicator

class EmojiPanel(private val emotions: ArrayList<String>, private val listener: EmojiSelectListener?) {

    private lateinit var parentView: View
    private lateinit var viewPager: WrapHeightViewPager
    private lateinit var indicator: BannerIndicator
    private lateinit var emojiAdapter: EmojiPagerAdapter
    private lateinit var lineView: View

    private val rows = 4
    private val portraitColumns = 4
    private val landscapeColumns = 7

    fun bind(parentView: View, screenMode: PlayerScreenMode, isWhiteBackgroundEnable: Boolean) {
        this.parentView = parentView
        viewPager = parentView.findViewById(R.id.view_pager)
        indicator = parentView.findViewById(R.id.indicator)
        lineView = parentView.findViewById(R.id.view_line)

        // Arguments go in as colNum = rows and rowNum = columns; in landscape that gives pageSize
        // 4 * 7 = 28 and a grid span of 7, in portrait 16 and 4.
        emojiAdapter = EmojiPagerAdapter(
            rows,
            if (screenMode == PlayerScreenMode.LANDSCAPE) landscapeColumns else portraitColumns,
            listener
        )
        viewPager.adapter = emojiAdapter
        indicator.setViewPager(viewPager)
        emojiAdapter.setItems(emotions)
        // Must follow setItems, because count is 0 while the adapter has no list.
        indicator.setRealSize(emojiAdapter.count)

        applyScreenMode(screenMode)
        applyIndicatorColors(screenMode, isWhiteBackgroundEnable)
    }

    private fun applyScreenMode(screenMode: PlayerScreenMode) {
        // Modes other than these three leave the backgrounds as they were.
        when (screenMode) {
            PlayerScreenMode.LANDSCAPE,
            PlayerScreenMode.VERTICAL_FULLSCREEN -> applyLandscapeTheme()
            PlayerScreenMode.VERTICAL_THUMB -> applyPortraitTheme()
            else -> {
            }
        }
    }

    private fun applyLandscapeTheme() {
        parentView.setBackgroundResource(R.color.night_dark)
        lineView.setBackgroundResource(R.color.black_light)
    }

    private fun applyPortraitTheme() {
        parentView.setBackgroundResource(R.color.theme_color_bg_white)
    }

    private fun applyIndicatorColors(screenMode: PlayerScreenMode, isWhiteBackgroundEnable: Boolean) {
        // The white-background flag takes precedence over night mode for the indicator colours.
        if (isWhiteBackgroundEnable) {
            indicator.setFillColor(getColorRes(R.color.white_alpha20))
            indicator.setIndicatorColorId(R.color.white_alpha90)
            return
        }

        if (ThemeManager.isNightMode()) {
            indicator.setFillColor(getColorRes(R.color.white_alpha20))
            indicator.setIndicatorColorId(R.color.white_alpha50)
        } else {
            indicator.setFillColor(getColorRes(R.color.black_alpha10))
            indicator.setIndicatorColorId(R.color.black_alpha40)
        }
    }

    interface EmojiSelectListener {
        fun onEmojiSelected(emotion: String)
    }
}
