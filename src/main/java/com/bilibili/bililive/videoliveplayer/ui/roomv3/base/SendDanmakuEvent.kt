package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** A chat message to send to the room. */
class SendDanmakuEvent(val text: String)
