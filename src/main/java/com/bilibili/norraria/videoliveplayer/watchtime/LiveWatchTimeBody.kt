/*
 * Holds one live-room watch-time report and turns it into the two request strings built from it.
 * The secondary constructor fills the room, anchor and source fields, makes a fresh random uuid,
 * and URI-encodes playUrl and the JSON of the Msg so neither can put a raw double quote into the
 * hand-built strings. seqId, timestamp, secretKey, watchTime, sign and sTime keep their defaults
 * there. generateHeartBeatInputStr quotes every value and refreshes clientTs; generatePatchStr
 * leaves numbers bare, adds client_sign, and reuses clientTs as it stands. clone gives a shallow
 * copy, so the copy shares secretRule.
 */
package com.bilibili.norraria.videoliveplayer.watchtime

import android.net.Uri
import android.support.annotation.Keep
import app.player.ClockSync
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper
import java.util.UUID
import tv.danmaku.android.log.BLog

/**
 * desc:观看时长 命盾上报消息体
 *
 */
@Keep
class LiveWatchTimeBody : Cloneable {

    //平台
    @JSONField(name = "platform")
    var platform = "android"

    //uuid
    @JSONField(name = "uuid")
    var uuid = ""

    //buvid
    @JSONField(name = "buvid")
    var buvid = ""

    //第几次请求
    @JSONField(name = "seq_id")
    var seqId = 0

    //直播间id
    @JSONField(name = "room_id")
    var roomId: Long = 0

    //父分区id
    @JSONField(name = "parent_id")
    var parentId: Long = 0

    //子日分区id
    @JSONField(name = "area_id")
    var areaId: Long = 0

    //达到上报条件的客户端时间戳
    @JSONField(name = "timestamp")
    var timestamp: Long = 0

    //客户端补上报标识
    @JSONField(name = "is_patch")
    var patch = 0

    //客户端参与混淆的key
    @JSONField(name = "secret_key")
    var secretKey = ""

    //客户端上报一次的时间（秒）
    @JSONField(name = "watch_time")
    var watchTime: Long = 0

    //客户端上报签名
    var sign = ""

    //单个混淆上报数据
    var secretRule = ArrayList<Int>()

    //主播mid
    @JSONField(name = "up_id")
    var upId: Long = 0

    //主播等级
    @JSONField(name = "up_level")
    var upLevel = 0

    //来源
    @JSONField(name = "jump_from")
    var jumpFrom = ""

    //guid
    @JSONField(name = "gu_id")
    var gUid = ""

    //播放类型
    @JSONField(name = "play_type")
    var oldPlayType = ""

    //播放地址
    @JSONField(name = "play_url")
    var playUrl = ""

    //观看时长
    @JSONField(name = "s_time")
    var sTime = "0"

    /**
     * This and the next two ids are copied unencoded by the constructor, so they reach both report
     * strings exactly as given.
     */
    @JSONField(name = "data_behavior_id")
    var dataBehaviorId = ""

    @JSONField(name = "data_source_id")
    var dataSourceId = ""

    @JSONField(name = "up_session")
    var upSession = ""

    /**
     * 会话ID
     */
    @JSONField(name = "visit_id")
    var visitId: String = LiveVisitIdHelper.getInstance().getVisitId() ?: ""

    /**
     * Set by the constructor to the URI-encoded JSON of the Msg; a body made with the no-arg
     * constructor keeps it empty.
     */
    @JSONField(name = "watch_status")
    var watchStatus = ""

    @JSONField(name = "click_id")
    var clickId = ""

    /**
     * 会话ID
     */
    @JSONField(name = "session_id")
    var sessionId = ""

    /**
     * 播放器类型
     */
    @JSONField(name = "player_type")
    var playerType = 0

    /**
     * 上报给服务端的客户端时间因子
     */
    @JSONField(name = "client_ts")
    var clientTs: Long = 0


    /**
     * Delegates to this() first, so every field initializer runs before these assignments. It sets
     * all report fields except the per-request ones, and resets platform and patch to their
     * defaults. visitId is read again here, giving the helper's value at construction time.
     */
    constructor(buvid: String, roomId: Long, parentId: Long, areaId: Long, upId: Long, upLevel: Int, jumpFrom: String, gUid: String, playType: String, playUrl: String, dataBehaviorId: String, dataSourceId: String, upSession: String, watchStatus: Msg?, clickId: String, sessionId: String, playerType: Int) : this() {
        this.uuid = UUID.randomUUID().toString()
        this.buvid = buvid
        this.roomId = roomId
        this.parentId = parentId
        this.areaId = areaId
        this.platform = "android"
        this.patch = 0
        this.upId = upId
        this.upLevel = upLevel
        this.jumpFrom = jumpFrom
        this.gUid = gUid
        this.oldPlayType = playType
        // Uri.encode percent-escapes reserved characters, so a quote becomes %22 and ':' becomes
        // %3A, and the URL can sit inside a quoted value without ending it.
        this.playUrl = Uri.encode(playUrl)
        this.dataBehaviorId = dataBehaviorId
        this.dataSourceId = dataSourceId
        this.upSession = upSession
        this.visitId = LiveVisitIdHelper.getInstance().getVisitId()
        // The Msg is serialized by fastjson and then URI-encoded, so the JSON's braces and quotes
        // become %7B, %22 and so on, and the surrounding quoted value stays intact.
        this.watchStatus = Uri.encode(JSON.toJSONString(watchStatus))
        this.clickId = clickId
        this.sessionId = sessionId
        this.playerType = playerType
    }

    /**
     * This is the no-arg form used by this() and by clone's fallback. It keeps every default,
     * including an empty uuid and the visitId read when the object is created.
     */
    constructor()

    /**
     * Writes the opening brace and the first ten pairs, each ending in a comma, then lets
     * generateExtraStr append the rest and the closing brace. Every value is quoted, so seqId 3 is
     * written as "seq_id":"3". sign, secretRule and patch are left out.
     */
    fun generateHeartBeatInputStr(): String {
        val curC = '"'

        val postInputBuilder = StringBuilder()

        postInputBuilder.append("{")

        //heartbeat 协议
        postInputBuilder.append("${curC}platform$curC:$curC$platform$curC" + ",")
        postInputBuilder.append("${curC}uuid$curC:$curC$uuid$curC" + ",")
        postInputBuilder.append("${curC}buvid$curC:$curC$buvid$curC" + ",")
        postInputBuilder.append("${curC}seq_id$curC:$curC$seqId$curC" + ",")
        postInputBuilder.append("${curC}room_id$curC:$curC$roomId$curC" + ",")
        postInputBuilder.append("${curC}parent_id$curC:$curC$parentId$curC" + ",")
        postInputBuilder.append("${curC}area_id$curC:$curC$areaId$curC" + ",")
        postInputBuilder.append("${curC}timestamp$curC:$curC$timestamp$curC" + ",")
        postInputBuilder.append("${curC}secret_key$curC:$curC$secretKey$curC" + ",")
        postInputBuilder.append("${curC}watch_time$curC:$curC$watchTime$curC" + ",")

        generateExtraStr(postInputBuilder)

        return postInputBuilder.toString()
    }

    //heartbeat和patch协议拓展信息
    private fun generateExtraStr(postInputBuilder: StringBuilder) {
        val curC = '"'

        // This is refreshed on every heartbeat build as the clock value divided by 1000 with
        // integer truncation, so 123456 gives 123. generatePatchStr does not refresh it.
        clientTs = ClockSync.getServerTimeOrLocal() / 1000

        postInputBuilder.append("${curC}up_id$curC:$curC$upId$curC" + ",")
        postInputBuilder.append("${curC}up_level$curC:$curC$upLevel$curC" + ",")
        postInputBuilder.append("${curC}jump_from$curC:$curC$jumpFrom$curC" + ",")
        postInputBuilder.append("${curC}gu_id$curC:$curC$gUid$curC" + ",")
        postInputBuilder.append("${curC}play_type$curC:$curC$oldPlayType$curC" + ",")
        postInputBuilder.append("${curC}play_url$curC:$curC$playUrl$curC" + ",")
        postInputBuilder.append("${curC}s_time$curC:$curC$sTime$curC" + ",")
        postInputBuilder.append("${curC}data_behavior_id$curC:$curC$dataBehaviorId$curC" + ",")
        postInputBuilder.append("${curC}data_source_id$curC:$curC$dataSourceId$curC" + ",")
        postInputBuilder.append("${curC}up_session$curC:$curC$upSession$curC" + ",")
        postInputBuilder.append("${curC}visit_id$curC:$curC$visitId$curC" + ",")
        postInputBuilder.append("${curC}watch_status$curC:$curC$watchStatus$curC" + ",")
        postInputBuilder.append("${curC}click_id$curC:$curC$clickId$curC" + ",")
        postInputBuilder.append("${curC}session_id$curC:$curC$sessionId$curC" + ",")
        postInputBuilder.append("${curC}player_type$curC:$curC$playerType$curC" + ",")
        // The last pair has no trailing comma, and the brace below closes the object opened by the
        // caller. The output is only well formed after generateHeartBeatInputStr's prefix.
        postInputBuilder.append("${curC}client_ts$curC:$curC$clientTs$curC")
        postInputBuilder.append("}")
    }

    /**
     * Builds the same report in one expression, with numeric fields unquoted (seqId 3 gives
     * "seq_id":3) and sign written as client_sign between secret_key and watch_time. clientTs is
     * read as last set, so it stays 0 until a heartbeat string has been built on this object or
     * the field is assigned.
     */
    fun generatePatchStr(): String {
        val curC = '"'
        // This one-character string holds the same double quote as curC. Keys use it and values
        // use curC, and both produce identical text.
        val placeHolderCurC = "\""

        //heartbeat 协议
        val platformKv = placeHolderCurC + "platform" + placeHolderCurC + ":$curC$platform$curC" + ","
        val uuidKv = placeHolderCurC + "uuid" + placeHolderCurC + ":$curC$uuid$curC" + ","
        val buvidKv = placeHolderCurC + "buvid" + placeHolderCurC + ":$curC$buvid$curC" + ","
        val seqIdKv = placeHolderCurC + "seq_id" + placeHolderCurC + ":$seqId" + ","
        val roomIdKv = placeHolderCurC + "room_id" + placeHolderCurC + ":$roomId" + ","
        val parentIdKv = placeHolderCurC + "parent_id" + placeHolderCurC + ":$parentId" + ","
        val areaIdKv = placeHolderCurC + "area_id" + placeHolderCurC + ":$areaId" + ","
        val timestampKv = placeHolderCurC + "timestamp" + placeHolderCurC + ":$timestamp" + ","
        //patch 协议
        val pachSecretKeyKv =
            placeHolderCurC + "secret_key" + placeHolderCurC + ":$curC$secretKey$curC" + ","
        val signKv = placeHolderCurC + "client_sign" + placeHolderCurC + ":$curC$sign$curC" + ","
        val watchTimeKv = placeHolderCurC + "watch_time" + placeHolderCurC + ":$watchTime" + ","
        val upIdKv = placeHolderCurC + "up_id" + placeHolderCurC + ":$upId" + ","
        val upLevelKv = placeHolderCurC + "up_level" + placeHolderCurC + ":$upLevel" + ","
        val jumpFromKv =
            placeHolderCurC + "jump_from" + placeHolderCurC + ":$curC$jumpFrom$curC" + ","
        val gUidKv = placeHolderCurC + "gu_id" + placeHolderCurC + ":$curC$gUid$curC" + ","
        val playTypeKv =
            placeHolderCurC + "play_type" + placeHolderCurC + ":$curC$oldPlayType$curC" + ","
        val playUrlKv = placeHolderCurC + "play_url" + placeHolderCurC + ":$curC$playUrl$curC" + ","
        val sTimeKv = placeHolderCurC + "s_time" + placeHolderCurC + ":$curC$sTime$curC" + ","
        val dataBehaviorIdKv =
            placeHolderCurC + "data_behavior_id" + placeHolderCurC + ":$curC$dataBehaviorId$curC" + ","
        val dataSourceIdKv =
            placeHolderCurC + "data_source_id" + placeHolderCurC + ":$curC$dataSourceId$curC" + ","
        val upSessionKv =
            placeHolderCurC + "up_session" + placeHolderCurC + ":$curC$upSession$curC" + ","
        val visitIdKv =
            placeHolderCurC + "visit_id" + placeHolderCurC + ":$curC$visitId$curC" + ","
        val watchStatusKv =
            placeHolderCurC + "watch_status" + placeHolderCurC + ":$curC$watchStatus$curC" + ","
        val clickIdKv =
            placeHolderCurC + "click_id" + placeHolderCurC + ":$curC$clickId$curC" + ","
        val sessionIdKv =
            placeHolderCurC + "session_id" + placeHolderCurC + ":$curC$sessionId$curC" + ","
        val playerTypeKv =
            placeHolderCurC + "player_type" + placeHolderCurC + ":$playerType" + ","
        val clientTsKv = placeHolderCurC + "client_ts" + placeHolderCurC + ":$clientTs"
        // The concatenation order fixes the key order, and each piece except clientTsKv already
        // ends with its comma.
        return "{" + platformKv + uuidKv + buvidKv + seqIdKv + roomIdKv + parentIdKv + areaIdKv + timestampKv + pachSecretKeyKv + signKv + watchTimeKv + upIdKv + upLevelKv + jumpFromKv + gUidKv + playTypeKv + playUrlKv + sTimeKv + dataBehaviorIdKv + dataSourceIdKv + upSessionKv + visitIdKv + watchStatusKv + clickIdKv + sessionIdKv + playerTypeKv + clientTsKv + "}"
    }

    /**
     * super.clone is Object's field-by-field copy, so both copies hold the same secretRule list.
     * The fallback is a blank body with default fields.
     */
    public override fun clone(): LiveWatchTimeBody {
        val defaultBody = LiveWatchTimeBody()
        return try {
            super.clone() as? LiveWatchTimeBody ?: defaultBody
        } catch (e: CloneNotSupportedException) {
            // The failure is logged only when LiveLog reports that level enabled, and the caller
            // gets the blank body either way.
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i("Watch_Time_LiveWatchTimeBody", "LiveWatchTimeBody clone error", e)
            }
            defaultBody
        }

    }

    /**
     * Lists every field, including patch and secretRule, which neither report string contains.
     */
    override fun toString(): String {
        return "LiveWatchTimeBody(platform='$platform', uuid='$uuid', buvid='$buvid', seqId=$seqId, roomId=$roomId, parentId=$parentId, areaId=$areaId, timestamp=$timestamp, patch=$patch, secretKey='$secretKey', watchTime=$watchTime, sign='$sign', secretRule=$secretRule, upId=$upId, upLevel=$upLevel, jumpFrom='$jumpFrom', gUid='$gUid', oldPlayType='$oldPlayType', playUrl='$playUrl', sTime='$sTime', dataBehaviorId='$dataBehaviorId', dataSourceId='$dataSourceId', upSession='$upSession', visitId='$visitId', watchStatus='$watchStatus', clickId='$clickId', sessionId='$sessionId', playerType=$playerType, clientTs=$clientTs)"
    }


}
