/*
 * Turns raw JSON payloads for PK battle commands into entity objects, with one method per payload
 * type. Each method passes the string and its target class to JsonUtils.parseObject. If a
 * JSONException is caught, the method logs its message and returns null, so callers must check for
 * null. Exceptions of any other type are not caught here and reach the caller.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle

import app.player.JsonUtils
import com.bilibili.bilibililive.api.entity.LivePKBattleProcessEntity
import com.bilibili.bilibililive.api.entity.LivePkBattleEntrance
import com.bilibili.bilibililive.api.entity.LivePkBattleGift
import com.bilibili.bilibililive.api.entity.LivePkBattleValue
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.model.LivePkBattleCrit
import org.json.JSONException
import tv.danmaku.android.log.BLog

object PkBattleCmdParser {

    /**
     * Returns null only when parsing throws JSONException. Any other result from parseObject,
     * including null, is passed back unchanged.
     */
    fun parsePkProcess(rawData: String): LivePKBattleProcessEntity? {
        try {
            return JsonUtils.parseObject(rawData, LivePKBattleProcessEntity::class.java)
        } catch (e: JSONException) {
            BLog.e("LivePkBattleCmdParser", "parsePKProcessCmd error :" + e.message)
            return null
        }
    }

    fun parsePkEntrance(rawData: String): LivePkBattleEntrance? {
        try {
            return JsonUtils.parseObject(rawData, LivePkBattleEntrance::class.java)
        } catch (e: JSONException) {
            BLog.e("LivePkBattleCmdParser", "parsePKProcessCmd error :" + e.message)
            return null
        }
    }

    fun parsePkGift(rawData: String): LivePkBattleGift? {
        try {
            return JsonUtils.parseObject(rawData, LivePkBattleGift::class.java)
        } catch (e: JSONException) {
            BLog.e("LivePkBattleCmdParser", "parsePKProcessCmd error :" + e.message)
            return null
        }
    }

    fun parsePkValue(rawData: String): LivePkBattleValue? {
        try {
            return JsonUtils.parseObject(rawData, LivePkBattleValue::class.java)
        } catch (e: JSONException) {
            BLog.e("LivePkBattleCmdParser", "parsePKProcessCmd error :" + e.message)
            return null
        }

    }

    fun parsePkCrit(rawData: String): LivePkBattleCrit? {
        try {
            return JsonUtils.parseObject(rawData, LivePkBattleCrit::class.java)
        } catch (e: JSONException) {
            BLog.e("LivePkBattleCmdParser", "parsePKProcessCmd error :" + e.message)
            return null
        }
    }

}
