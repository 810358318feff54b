package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/**
 * Carries one Boolean telling whether something is to be shown or hidden.
 */
class ShowStateEvent(val show: Boolean)
