package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo

/**
 * Holds the nested Lottery type, not the whole NorraRiaLotteryInfo.
 */
class LotteryInfoHolder (val lottery: NorraRiaLotteryInfo.Lottery)
