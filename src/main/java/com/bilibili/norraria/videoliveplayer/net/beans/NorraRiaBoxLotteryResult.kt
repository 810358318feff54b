/*
 * Wraps the "my" object of a box lottery result. isWin starts at -1, so a missing key stays
 * distinct from WIN_LOTTERY_FREE (0) and WIN_LOTTERY_GOLD (1).
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

class NorraRiaBoxLotteryResult{
    @JvmField
    @JSONField(name = "my")
    var my:MyLottery = MyLottery()

    @Keep
    class MyLottery{



        /**
         * 是否中奖,0 - 免费中奖，1 - 金瓜子中奖
         */
        @JvmField
        @JSONField(name = "is_win")
        var isWin = -1
    }

    companion object {
        const val WIN_LOTTERY_FREE = 0
        const val WIN_LOTTERY_GOLD = 1
    }



}
