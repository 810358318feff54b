package com.bilibili.pegasus.card.base

import app.player.R

/**
 * The small icons that a card's text shows beside it: the reply gives each text an icon code
 * (cover_left_icon_1, official_icon...), 0 for none.
 */
object CardIconHelper {

    object Icons {
        private val icons = mapOf(
                1 to R.drawable.ic_vector_info_play_number,
                2 to R.drawable.ic_vector_info_barrage_number,
                3 to R.drawable.ic_vector_info_chase_number,
                4 to R.drawable.ic_vector_info_comment_number,
                5 to R.drawable.ic_vector_info_watch_number,
                6 to R.drawable.ic_info_up,
                7 to R.drawable.ic_info_popularity,
                8 to R.drawable.ic_info_location)

        /** The drawable of an icon code, 0 for an unknown code. */
        @JvmStatic
        fun iconRes(code: Int): Int = icons[code] ?: 0

        /** The icon is a vector that takes the text's colour (day and night). */
        @JvmStatic
        fun hasDarkIcon(code: Int): Boolean = iconRes(code) != 0
    }
}
