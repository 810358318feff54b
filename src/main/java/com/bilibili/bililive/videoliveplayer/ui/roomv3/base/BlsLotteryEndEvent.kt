/*
 * Holds a NorraRiaBlsLotteryEnd in a private property, so it cannot be read from outside the
 * class.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryEnd

class BlsLotteryEndEvent(private val blsLotteryEnd: NorraRiaBlsLotteryEnd)
