/*
 * Data class whose delayObject may be null, and whose equals and hashCode also include the private
 * roomId.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import org.json.JSONObject

data class StartLiveEvent(private val roomId: Long, val delayObject: JSONObject?)
