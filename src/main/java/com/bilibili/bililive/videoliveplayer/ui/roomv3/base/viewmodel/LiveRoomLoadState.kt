/*
 * Sealed base of the room load states, so a `when` over it can be exhaustive.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel

sealed class LiveRoomLoadState
