/*
 * Data class shaped like CloseLiveEvent, comparing both roomId and randomRequest but exposing only
 * randomRequest.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

data class RoundVideoEvent(private val roomId: Long, val randomRequest: Int)
