/*
 * Wraps one NorraRiaBlsLotteryWin in a private field that outside code cannot read.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryWin

class BlsLotteryWinEvent(private val blsLotteryWin: NorraRiaBlsLotteryWin)
