/*
 * Holds the JSON-bound result of a finished battle: a win count plus two optional award lists,
 * each award carrying a message and a URL. fastjson maps the snake_case keys onto these public
 * fields.
 */
package com.bilibili.norraria.pkwidget.view.terminatetask.bean

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleTerminateWin {
    @JvmField
    @JSONField(name = "win_count")
    var winCount: Int = 0

    @JvmField
    @JSONField(name = "mvp_award")
    var mvpAwards: List<Award>? = null

    @JvmField
    @JSONField(name = "anchor_award")
    var anchorAwards: List<Award>? = null

    @Keep
    class Award {
        @JvmField
        @JSONField(name = "award_msg")
        var awardMsg: String = ""

        @JvmField
        @JSONField(name = "award_url")
        var awardUrl: String = ""
    }
}
