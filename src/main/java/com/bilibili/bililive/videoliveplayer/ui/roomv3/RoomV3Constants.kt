package com.bilibili.bililive.videoliveplayer.ui.roomv3

class RoomV3Constants {
    companion object {
        /**
         * True only for exactly 1; zero, negatives and values like 2 all give false.
         */
        fun isOne(value: Int) = value == 1

        /** A room's special_type 1: the paid (special) live, with no background play. */
        fun isSpecialType(specialType: Int) = isOne(specialType)

        /** The paid live is watched by appointment in its room only: no float window for it. */
        fun isLiveAppoint(specialType: Int) = isOne(specialType)
    }
}
