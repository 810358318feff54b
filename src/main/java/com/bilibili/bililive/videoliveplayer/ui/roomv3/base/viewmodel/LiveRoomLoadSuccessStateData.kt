/*
 * Load-state value that records whether the loaded room is vertical.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel

data class LiveRoomLoadSuccessStateData (val isVerticalType: Boolean) :
    LiveRoomLoadState()
