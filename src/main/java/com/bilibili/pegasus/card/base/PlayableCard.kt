package com.bilibili.pegasus.card.base

/** A card holder that plays its video inline: the feed's adapter starts, stops and resumes it. */
interface PlayableCard {
    /** Where the inline play is, kept when the list moves to another card. */
    var playPosition: Int

    fun startPlayDelayed(delayMs: Long)

    fun stopPlay()

    fun resumePlay()
}
