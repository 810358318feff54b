/*
 * Keeps a single LiveWatchTimeRecorder, created lazily, in a process-wide object. It passes start,
 * stop, play-type and guid calls to that recorder and logs each call at info level when log level
 * 3 is enabled. startRecord creates the recorder only when it receives a non-null body; until then
 * the other calls do nothing. buildBody works on its own: it reads room, area, author and source
 * values from a ParamsAccessor, using 0 or empty-string defaults, and packs them with the play
 * types and screen status into a LiveWatchTimeBody.
 */
package com.bilibili.norraria.videoliveplayer.watchtime

import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import app.player.LogTagProvider
import app.player.BuvidProvider
import app.player.LiveLog
import tv.danmaku.android.log.BLog

/**
 * 直播态 观看时长 record 控制器，对外提供方法控制 观看时长 数据 record
 */
object LiveWatchTimeController : LogTagProvider {

    override fun getLogTag(): String = "Watch_Time_LiveWatchTimeController"

    //观看时常record执行者
    private var recordHandler: LiveWatchTimeRecorder? = null

    //是否处于观看时长record阶段
    private var recording = true

    //初始化观看时长record执行者，startRecord 阶段fallback调用
    fun initHandler() {
        val logTag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            // The message is built inside try, so a failure while formatting only logs an error
            // and the info line falls back to an empty string; every method below repeats this.
            val message: String? = try {
                "initHandler liveWatcherTimeRecordHandler == null is " + (recordHandler == null)
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        // An existing recorder is kept, so repeated calls reuse one instance.
        if (recordHandler == null) {
            recordHandler = LiveWatchTimeRecorder()
        }
    }

    /**
     * 开始直播观看时长record，在对应播放状态触发 startRecord
     */
    fun startRecord(paramsAccessor: ParamsAccessor, body: LiveWatchTimeBody?) {
        val logTag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            val message: String? = try {
                "startRecord  body is null = " + (body == null)
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        // A null body never creates the recorder, but if one already exists it still receives the
        // call with null.
        if (recordHandler == null && body != null) {
            initHandler()
        }
        // recording becomes true only when a recorder exists; with none, the call changes nothing.
        recordHandler?.let {
            recording = true
            it.startRecord(paramsAccessor, body)
        }
    }

    /**
     * 结束当前阶段的观看时常 record，在对应播放状态触发 stopRecord
     */
    fun stopRecord() {
        val logTag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            val message: String? = try {
                "stopRecord"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        recordHandler?.let {
            recording = false
            it.stopRecord()
        }
    }

    /**
     * 手动更新当前 play_type 阶段，在对应观看态切换逻辑触发
     */
    fun updatePlayType(newPlayType: Int, oldPlayType: Int) {
        val logTag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            val message: String? = try {
                "updatePlayType newPlayType = $newPlayType, oldPlayType = $oldPlayType"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        // The recorder gets the arguments as old then new, the reverse of this method's parameter
        // order.
        recordHandler?.updatePlayType(oldPlayType, newPlayType)
    }

    /**
     * 更新 guid
     */
    fun updateGuid(guid: String) {
        val logTag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            val message: String? = try {
                "updateGuid guid = $guid"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        recordHandler?.updateGuid(guid)
    }

    /**
     * 构建直播观看时长 body
     * 并不是所有的静态参数都存在 paramsAccessor 内的，部分参数可以通过其他渠道静态获得
     */
    fun buildBody(paramsAccessor: ParamsAccessor, newPlayType: Int, oldPlayType: Int , screenStatus : Int): LiveWatchTimeBody {
        val buvid = BuvidProvider.getInstance().resolveBuvid()
        // Each lookup returns the given default when the key is absent: a missing room id gives 0L
        // and a missing play URL gives an empty string.
        val roomId = paramsAccessor.getParam("bundle_key_player_params_live_room_id", 0L)
        val parentAreaId = paramsAccessor.getParam("bundle_key_player_params_live_parent_area_id", 0L)
        val areaId = paramsAccessor.getParam("bundle_key_player_params_live_sub_area_id", 0L)
        val upId = paramsAccessor.getParam("bundle_key_player_params_live_author_id", 0L)
        val upLevel = paramsAccessor.getParam("bundle_key_player_params_live_author_level", 0)
        // jump_from is read as an Int and sent as its decimal string, so 3 becomes "3".
        val jumpFrom = paramsAccessor.getParam("bundle_key_player_params_live_jump_from", 0).toString()
        val shifGuid = paramsAccessor.getParam<String>("bundle_key_player_params_live_room_switch_to_window_guid", "")
        // This local shadows the parameter, so the body's playType carries the old play type as
        // text and playerType carries the new one as an Int. With old 1 and new 2, that gives
        // playType "1" and playerType 2.
        val oldPlayType = oldPlayType.toString()
        val playUrl = paramsAccessor.getParam("bundle_key_player_params_live_play_url", "")
        val behaviorID = paramsAccessor.getParam<String>("bundle_key_player_params_live_data_behavior_id", "")
        val sourceID = paramsAccessor.getParam<String>("bundle_key_player_params_live_data_source_id", "")
        val roomUpSession = paramsAccessor.getParam<String>("bundle_key_player_params_live_room_up_session", "")
        val pageId = paramsAccessor.getParam("bundle_key_player_params_live_home_card_click_id", "")
        val pageSession = paramsAccessor.getParam("bundle_key_player_params_live_home_card_session_id", "")
        var pkId = paramsAccessor.getParam("bundle_key_player_params_live_room_pk_id", 0)
        // Screen status and PK id are packed into a Msg that becomes the body's watchStatus,
        // defaulting to a PK id of 0 when the key is absent.
        val msg = Msg().screenStatus(screenStatus).pkId(pkId)
        // The guid for switching rooms into a window goes into gUid and is empty when absent.
        val body = LiveWatchTimeBody(
                buvid = buvid,
                roomId = roomId,
                upId = upId,
                areaId = areaId,
                parentId = parentAreaId,
                upLevel = upLevel,
                jumpFrom = jumpFrom,
                gUid = shifGuid,
                playType = oldPlayType,
                playUrl = playUrl,
                dataBehaviorId = behaviorID,
                dataSourceId = sourceID,
                upSession = roomUpSession,
                watchStatus = msg,
                clickId = pageId,
                sessionId = pageSession,
                playerType = newPlayType
        )
        return body
    }
}
