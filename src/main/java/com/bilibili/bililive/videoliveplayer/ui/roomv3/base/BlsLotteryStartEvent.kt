/*
 * Holds a NorraRiaBlsLotteryStart in a private property, so it cannot be read from outside the
 * class.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryStart

class BlsLotteryStartEvent(private val blsLotteryStart: NorraRiaBlsLotteryStart)
