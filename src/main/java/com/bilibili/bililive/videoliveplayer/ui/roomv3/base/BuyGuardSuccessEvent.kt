package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** The viewer bought a guard of the given level. */
class BuyGuardSuccessEvent(val guardLevel: Int)
