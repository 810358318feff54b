package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** Asks the user module to load the medal the viewer wears again. */
class RefreshWearedMedalEvent
