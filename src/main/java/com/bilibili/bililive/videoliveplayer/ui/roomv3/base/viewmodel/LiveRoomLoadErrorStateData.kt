/*
 * A failed room load; its throwable may be null, and equality compares it.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel

data class LiveRoomLoadErrorStateData(val throwable: Throwable?) : LiveRoomLoadState()
