/*
 * Wraps one LiveDanmakuLottery read-only; the holder adds no behavior.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery

class DanmakuLotteryHolder (val danmakuLottery: LiveDanmakuLottery)
