/*
 * Wraps a non-null NorraRiaPKLottery in a read-only property of the event.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLottery

class PkLotteryEvent(val pkLottery: NorraRiaPKLottery)
