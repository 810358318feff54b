/*
 * Holds the broadcast action strings that PlayerHeadsetWorker's MediaActionReceiver registers for
 * and maps to play, pause, toggle, volume and stop handling; senders must use these exact values.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

/**
 *
 * 系统手机控制面板的 action
 *
 */

object LockScreenActions {
    val playAction = "com.bilibili.player.music.system.lockScreen.play"
    val pauseAction = "com.bilibili.player.music.system.lockScreen.pause"
    val playPauseAction = "com.bilibili.player.music.system.lockScreen.play.pause"
    val prevAction = "com.bilibili.player.music.system.lockScreen.prev"
    val nextAction = "com.bilibili.player.music.system.lockScreen.next"
    val stopAction = "com.bilibili.player.music.system.lockScreen.stop"
}
