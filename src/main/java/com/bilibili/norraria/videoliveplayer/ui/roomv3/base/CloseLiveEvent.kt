/*
 * Data class whose equals and hashCode use both roomId and randomRequest, though only
 * randomRequest is public.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

data class CloseLiveEvent(private val roomId: Long, val randomRequest: Int) {

}
