package com.bilibili.norraria.videoliveplayer.danmaku.models

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * The socket's LOL-match broadcast: what happened (a vote or guess beginning or ending, a guess's
 * result) and, for a result, the guess.
 */
@Keep
class NorraRiaLPLBroadcastInfo {
    @JvmField
    @JSONField(name = "action")
    var action: String? = null

    @JvmField
    @JSONField(name = "guess_info")
    var guessInfo: GuessInfo? = null

    @Keep
    class GuessInfo {
        @JvmField
        @JSONField(name = "guess_result")
        var guessResult: GuessResult? = null
    }

    /** One viewer's guess result: its status and the message shown to that viewer. */
    @Keep
    class GuessResult {
        @JvmField
        @JSONField(name = "uid")
        var uid: Long = 0

        @JvmField
        @JSONField(name = "msg")
        var msg: String? = null

        @JvmField
        @JSONField(name = "status")
        var status: Int = 0
    }
}
