package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** Whether the follow bubble may show. */
class FollowBubbleSwitchEvent(val enable: Boolean)
