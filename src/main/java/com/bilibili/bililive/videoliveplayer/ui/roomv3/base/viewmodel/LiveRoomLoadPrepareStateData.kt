/*
 * A room load being prepared, noting whether the layout is vertical.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel

data class LiveRoomLoadPrepareStateData(val isVerticalType: Boolean) : LiveRoomLoadState()
