package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRechargeTips

/**
 * @Description 充值状态、数据
 * 1. [isGold] = true: 金瓜子充值, [isGold] = false: 银瓜子充值
 *
 */
class RechargeState(val rechargeTips: NorraRiaRechargeTips, val isGold: Boolean)
