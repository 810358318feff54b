/*
 * Wraps one LiveDanmakuLotteryEnd in a read-only property, adding no behavior.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryEnd

class DanmakuLotteryEndHolder (val danmakuLotteryEnd: LiveDanmakuLotteryEnd)
