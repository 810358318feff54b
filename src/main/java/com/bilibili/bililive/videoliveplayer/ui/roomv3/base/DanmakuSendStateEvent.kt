package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** A chat message was sent (or failed), with the random id it was sent under. */
class DanmakuSendStateEvent(val success: Boolean, val rnd: String)
