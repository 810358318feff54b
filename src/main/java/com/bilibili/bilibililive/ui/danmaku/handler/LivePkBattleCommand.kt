/*
 * Maps one PK battle socket message through fastjson: each JSONField binds a JSON key (pk_id,
 * pk_status, data, cmd) to a field, and @Keep stops shrinking from stripping the class, so binding
 * by name still works.
 */
package com.bilibili.bilibililive.ui.danmaku.handler

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class LivePkBattleCommand {
    /**
     * Numeric fields stay 0 and string fields stay empty when their key is absent.
     */
    @JSONField(name = "pk_id")
    var id: Long = 0
    @JSONField(name = "pk_status")
    var status: Int = 0
    @JSONField(name = "data")
    var data = ""

    @JSONField(name = "cmd")
    var cmd = ""

    override fun toString(): String {
        return "LivePkBattleCommand(cmd='$cmd', id=$id, status=$status, data='$data')"
    }

    /**
     * Names of the PK battle commands, kept as string constants.
     */
    companion object {
        const val COMMAND_PK_BATTLE_PRE = "PK_BATTLE_PRE"
        const val COMMAND_PK_BATTLE_START = "PK_BATTLE_START"
        const val COMMAND_PK_BATTLE_PROCESS = "PK_BATTLE_PROCESS"
        const val COMMAND_PK_BATTLE_CRIT = "PK_BATTLE_CRIT"
        const val COMMAND_PK_BATTLE_SETTLE = "PK_BATTLE_SETTLE"
        const val COMMAND_PK_BATTLE_END = "PK_BATTLE_END"
        const val COMMAND_PK_BATTLE_TIMEOUT = "PK_BATTLE_MATCH_TIMEOUT"
        const val COMMAND_PK_BATTLE_PRO_TYPE = "PK_BATTLE_PRO_TYPE"
        const val COMMAND_PK_BATTLE_GIFT = "PK_BATTLE_SPECIAL_GIFT"
        const val COMMAND_PK_BATTLE_ENTRANCE = "PK_BATTLE_ENTRANCE"
        const val COMMAND_PK_BATTLE_VOTES_ADD = "PK_BATTLE_VOTES_ADD"
    }
}
