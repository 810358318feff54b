/*
 * Each invoke builds a new FrequencyDispatcher with 3000L, for use as a () -> FrequencyDispatcher
 * factory.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.user

import app.player.FrequencyDispatcher

object FrequencyDispatcherInitializer : Function0<FrequencyDispatcher> {
    override fun invoke(): FrequencyDispatcher {
        return FrequencyDispatcher(3000L)
    }
}
