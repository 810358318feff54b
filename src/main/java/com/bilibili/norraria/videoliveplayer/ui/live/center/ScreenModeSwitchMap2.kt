/*
 * Holds three lookup tables, one per switch, that turn a PlayerScreenMode ordinal into a small
 * case number. Each table is sized to the enum's value count and filled once, when the companion
 * object is first loaded.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode

// Maps each screen mode's ordinal to its branch number in a switch over the screen mode.
class ScreenModeSwitchMap2 {
    companion object {
        @JvmField
        val THUMB_LANDSCAPE_FULLSCREEN = IntArray(PlayerScreenMode.values().size).apply {
            // Any mode not set here keeps 0, a number no mode is given.
            this[PlayerScreenMode.VERTICAL_THUMB.ordinal] = 1
            this[PlayerScreenMode.LANDSCAPE.ordinal] = 2
            this[PlayerScreenMode.VERTICAL_FULLSCREEN.ordinal] = 3
        }

        @JvmField
        val THUMB_FULLSCREEN_LANDSCAPE = IntArray(PlayerScreenMode.values().size).apply {
            this[PlayerScreenMode.VERTICAL_THUMB.ordinal] = 1
            this[PlayerScreenMode.VERTICAL_FULLSCREEN.ordinal] = 2
            this[PlayerScreenMode.LANDSCAPE.ordinal] = 3
        }

        /**
         * Holds the same numbers as THUMB_FULLSCREEN_LANDSCAPE but is its own array, so writing to
         * one leaves the other unchanged.
         */
        @JvmField
        val THUMB_FULLSCREEN_LANDSCAPE_ALT = IntArray(PlayerScreenMode.values().size).apply {
            this[PlayerScreenMode.VERTICAL_THUMB.ordinal] = 1
            this[PlayerScreenMode.VERTICAL_FULLSCREEN.ordinal] = 2
            this[PlayerScreenMode.LANDSCAPE.ordinal] = 3
        }
    }
}
