package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** Asks the user module to follow the anchor (nothing happens when already followed). */
class RequestFollowEvent
