/*
 * Carries one room id as a Long, which stays read-only after construction.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class RoomIdEvent(val roomId: Long)
