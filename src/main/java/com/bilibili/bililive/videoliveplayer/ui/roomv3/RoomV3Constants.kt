package com.bilibili.bililive.videoliveplayer.ui.roomv3

class RoomV3Constants {
    companion object {
        /**
         * True only for exactly 1; zero, negatives and values like 2 all give false.
         */
        fun isOne(value: Int) = value == 1
    }
}
