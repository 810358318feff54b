/*
 * Wraps one LiveDanmakuLotteryAward in a read-only property, adding no behavior of its own.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryAward

class DanmakuLotteryAwardHolder (val danmakuLotteryAward: LiveDanmakuLotteryAward)
