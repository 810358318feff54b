/*
 * Wraps one NorraRiaLotteryBroadcast read-only under the property name guardLottery.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLotteryBroadcast

class GuardLotteryHolder (val guardLottery: NorraRiaLotteryBroadcast)
