/*
 * Describes a gift send in which only num is required; config, location, receiver id and name
 * default to null, so a caller can pass num alone.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.live.beans.NorraRiaGiftConfig

class GiftSendInfo(val giftConfig: NorraRiaGiftConfig? = null, val num: Int, val location: IntArray? = null, val sendRuid: Long? = null, val sendName: String? = null)
