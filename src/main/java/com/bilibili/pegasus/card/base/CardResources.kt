package com.bilibili.pegasus.card.base

import tv.danmaku.bili.R

/** Resources the cards pick by a code of the item. */
object CardResources {

    /** The background behind a card's title-right text, by the item's title_right_pic code. */
    object TitleRightPic {
        /** 0 (none) for a code of 0 or less, the badge background for any other code. */
        @JvmStatic
        fun backgroundOf(code: Int): Int = if (code > 0) R.drawable.pegasus_title_right_pic_bg else 0
    }
}
