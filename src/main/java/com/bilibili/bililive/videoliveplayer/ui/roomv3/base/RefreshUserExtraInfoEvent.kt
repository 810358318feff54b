package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** Asks the user module to load the viewer's extra room info again. */
class RefreshUserExtraInfoEvent
