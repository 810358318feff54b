package com.bilibili.pegasus.card.base

/**
 * The goto types whose desc-button pages read a "from" query value: the daily news list
 * (DailyNewsActivity) and the music pages (CategoryRouter adds "from" to music links only).
 */
object CardGotoTypes {
    @JvmStatic fun gotoWithFrom() = PegasusCardTypes.newsHash

    @JvmStatic fun gotoWithFromV2() = PegasusCardTypes.audioHash
}
