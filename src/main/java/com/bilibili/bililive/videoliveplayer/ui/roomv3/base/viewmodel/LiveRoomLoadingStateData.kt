/*
 * Load-state value that records a loading flag for the room.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel

data class LiveRoomLoadingStateData(private val loading: Boolean) :
   LiveRoomLoadState()
