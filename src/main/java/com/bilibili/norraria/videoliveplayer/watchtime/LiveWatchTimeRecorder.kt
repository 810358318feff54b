/*
 * Tracks how long the current live room is watched and reports it to the server as signed
 * heartbeats. Records that are not yet sent are kept in a local cache, so they can be patched in
 * on a later room entry. Nearly all work runs on one HandlerThread: the callback dispatches load,
 * enter, per-minute record and exit messages, and network callbacks post back to the same handler,
 * so the lists and counters change on that thread. The flow runs like this: construction turns
 * cached records into retries; startRecord stores the body and enters the room; a successful entry
 * starts a 60-second tick that adds watch time and sends a routine heartbeat once enough minutes
 * pass; stopRecord flushes the partial minute and sends an exit heartbeat.
 */
package com.bilibili.norraria.videoliveplayer.watchtime

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.support.annotation.UiThread
import android.support.annotation.WorkerThread
import android.text.TextUtils
import app.player.ClockSync
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHeartBeatEnterRoom
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHeartBeatInRoom
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache.CacheHelperManagerV3
import com.bilibili.okretro.ApiCallback
import retrofit2.HttpException
import tv.danmaku.android.log.BLog
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

class LiveWatchTimeRecorder : LogTagProvider {
    /**
     * Number of one-minute ticks since the last routine heartbeat; checkNeedUpload compares
     * recordCount * 60 with heartbeatInterval and sets it back to 0 after each routine upload.
     */
    private var recordCount = 0
    private var enterRoomTryCount = 0
    /**
     * Holds timeList, the live records of rooms being watched, and timeRetryList, the copies still
     * waiting to be sent; this whole object is what gets serialized to the cache.
     */
    private var timeList: LiveWatchTimeList = LiveWatchTimeList()
    /**
     * Seconds between routine heartbeats, 300 until an entry or heartbeat response supplies its
     * own value; capWatchTime also uses it as the upper bound of watchTime.
     */
    private var heartbeatInterval = 300
    /**
     * Wall-clock millis of the last recordWatchTime call or successful entry; uploadExit subtracts
     * it from now to count the seconds of the unfinished minute.
     */
    private var lastRecordStartTime = 0L
    /**
     * Written on the UI thread by startRecord and stopRecord, and read on other threads, e.g. by
     * isCancel of the entry request.
     */
    @Volatile
    private var hasStarted = false
    /**
     * The record of the room being watched; the same instance is added to timeList, so edits to it
     * are persisted whenever the list is saved.
     */
    @Volatile
    private var watchTimeBody: LiveWatchTimeBody? = null
    private val handlerThread: HandlerThread
    private val handler: Handler
    private var cache: CacheHelperManagerV3? = null
    private var paramsAccessor: ParamsAccessor? = null

    /**
     * Set true only when the entry request gets a non-null response, and set false again by every
     * MSG_LOAD_DATA.
     */
    private var isEnterSuccess = false //只有成功给过心跳，退出才给心跳

    init {
        // 这里传进去的context是application的，没问题
        val context = BiliContext.getApplication()
        // When no application context is available, cache stays null and every get and put on it
        // is skipped, so nothing is persisted.
        cache = context?.let { CacheHelperManagerV3.getInstance(it,"live_watcher_time") }

        // The thread must be started before the Handler is built, because the Handler takes its
        // looper.
        handlerThread = HandlerThread("Watch_Time_LiveWatcherTimeRecordHandler").apply{start()}
        handler = Handler(handlerThread.looper, Handler.Callback { msg ->
            when(msg?.what) {
                // The next tick is armed before the upload check runs, so timing continues whether
                // or not a heartbeat goes out on this tick.
                MSG_RECORD_TIME -> {
                    //子线程
                    recordWatchTime(60L, true)
                    scheduleCheck()
                    recordCount++
                    checkNeedUpload()
                    true
                }
                // arg1 0 (retry mode, sent only from init) also restores the cached records into
                // the retry list; arg1 1 from startRecord only adds the current body to timeList
                // and saves.
                MSG_LOAD_DATA -> {
                    // 子线程
                    isEnterSuccess = false
                    checkPatchAndUpload(msg.arg1 == 0)
                    true
                }
                MSG_ENTER_ROOM -> {
                    uploadEnterRoom(false)
                    true
                }
                // seqId is raised before the exit heartbeat is signed and sent; reset runs
                // afterwards, so the body is still present while uploadExit uses it.
                MSG_EXIT_ROOM -> {
                    //这里也要子线程处理
                    increaseSeqId()
                    uploadExit()
                    reset()
                    true
                }
                else -> false
            }
        })
        // This is queued before any message from startRecord, so the cached records are loaded
        // into timeList before the first entry request builds its patch string.
        val msg = Message.obtain()
        msg.what = MSG_LOAD_DATA//刷新内存列表，读取本地Patch，并且收集开播时候未上传的数据
        msg.arg1 = VALUE_ENTER_MODE_FORM_RETRY
        handler.sendMessage(msg)
    }

    @UiThread
    fun startRecord(paramsAccessor: ParamsAccessor, watchTimeBody: LiveWatchTimeBody?) {
        logInfo { "startRecord mHasStart = $hasStarted" }
        // Repeated starts are ignored. The fields are assigned through post rather than here, so
        // they are set on the worker thread ahead of the load and enter messages queued right
        // after.
        if (!hasStarted) {
            handler.post {
                this.paramsAccessor = paramsAccessor
                this.watchTimeBody = watchTimeBody
            }
            hasStarted = true

            handler.sendMessage(Message.obtain().apply {
                what = MSG_LOAD_DATA
                arg1 = VALUE_ENTER_MODE_FORM_NORMAL
            })
            handler.sendEmptyMessage(MSG_ENTER_ROOM)
        }
    }

    @UiThread
    fun stopRecord() {
        logInfo { "stopRecord hasStarted = $hasStarted" }
        if (hasStarted) {
            // Removes pending ticks, and any start messages not yet handled, so the exit message
            // is the next thing the looper runs.
            handler.removeCallbacksAndMessages(null)
            handler.sendEmptyMessage(MSG_EXIT_ROOM)
            hasStarted = false
        }
    }

    @UiThread
    fun updatePlayType(oldPlayType : Int, playType : Int) {
        // Edits the body directly on the caller's thread; it is null until the posted assignment
        // from startRecord has run, and again after reset.
        watchTimeBody?.let {
            it.oldPlayType = oldPlayType.toString()
            it.playerType = playType
        }
    }

    @UiThread
    fun updateGuid(guid: String) {
        watchTimeBody?.let {
            if (it.gUid != guid) {
                it.gUid = guid
            }
        }
    }

    @WorkerThread
    private fun checkPatchAndUpload(isPatch : Boolean) {
        logInfo { "checkPatchAndUpload isFirstCheck = $isPatch" }
        // Only the init-time load (arg1 0) reads the cache; the load from startRecord skips this
        // step.
        if (isPatch) {
            checkPatch()
        }

        // Compares by LiveWatchTimeBody equality. A null body is never added, and saving still
        // runs.
        if (!timeList.timeList.contains(watchTimeBody)) {
            watchTimeBody?.let {
                timeList.timeList.add(it)
            }
        }

        saveLocalRecord()
    }

    private fun reset() {
        logInfo { "reset" }
        recordCount = 0
        heartbeatInterval = 300
        enterRoomTryCount = 0
        lastRecordStartTime = 0L
        watchTimeBody = null
    }


    private fun scheduleCheck() {
        // Removing first keeps at most one tick pending, even though both a successful entry and
        // every tick call this.
        handler.removeMessages(MSG_RECORD_TIME)
        handler.sendEmptyMessageDelayed(MSG_RECORD_TIME, 60000L)
    }

    /**
     * 判断是否需要上传心跳
     */
    @WorkerThread
    private fun checkNeedUpload() {
        logInfo { "checkNeedUpload mRecordCount = $recordCount,mUpdateInterval = $heartbeatInterval" }
        // Example: with an interval of 300, ticks 1 to 4 give 60 to 240 seconds and only trigger
        // retries; tick 5 gives 300, so one heartbeat is sent and counting restarts from 0.
        if (heartbeatInterval <= recordCount * 60L){
            //如果有上次retry的话干掉
            clearRetry()
            //上传心跳，Count计数都需要清零这次心跳的数据
            completeHeartBeatCycle()
            recordCount = 0
        } else {
            //如果重试列表有数的话，进行retry
            retryHeartBeatIfNeeded()
        }
    }

    @WorkerThread
    private fun retryHeartBeatIfNeeded() {
        if (timeList.timeRetryList.isNotEmpty()) {
            retryHeartBeat()
        }
    }

    /**
     * 子线程处理
     * 从本地Json转化List，同时初始化List
     */
    @WorkerThread
    private fun checkPatch() : Boolean {
        var isPatched = false
        val jString = cache?.get(KEY_VALUE_TIME_LIST)
        logInfo { "checkPatch jString = $jString" }
        // The literal string "null" is treated the same as an empty entry, meaning there is
        // nothing to restore.
        if (!TextUtils.isEmpty(jString) && jString != "null") {
            try {
                timeList = JSON.parseObject(jString, LiveWatchTimeList::class.java)
            } catch (ex : Exception) {
                logError(ex) { "checkPatch error" }
                // A cache entry that can't be parsed is deleted and an empty list is used, so the
                // same parse error is not hit on the next launch.
                cache?.remove(KEY_VALUE_TIME_LIST)
                resetTimeList()
                return isPatched
            }

            timeList.let {
                //timeList的数据即为各个房间听播数据
                it.timeRetryList.addAll(it.timeList)
                it.timeList.clear()
                saveLocalRecord()
            }
            // True when at least one record is waiting to be patched.
            isPatched = !timeList.timeRetryList.isEmpty()
        }

        return isPatched
    }

    private fun resetTimeList() {
        timeList = LiveWatchTimeList()
    }

    /**
     * 子线程上传心跳
     * 这次心跳失败是要记录到本地，等下一次进房间拿去补的
     */
    @WorkerThread
    private fun completeHeartBeatCycle() {
        //上次的这次心跳，不管成功失败都要递增seqID
        increaseSeqId()
        //转移为retry到队列头部
        moveToRetry(false)
        //子线程执行上传，成功后在回调中删除数据
        uploadHeartBeat()
        //开始下一轮的心跳计时
        watchTimeBody?.apply {
            // The next window starts where the sent one ended: timestamp 1000 with watchTime 300
            // becomes 1300 with watchTime 0. The queued clone keeps the old values, and the
            // cleared sign is computed again at the next send.
            timestamp += watchTime
            watchTime = 0
            sign = ""
        }
        saveLocalRecord()
    }

    /**
     * 把当前房间的记录复制到重试列表头部
     */
    private fun moveToRetry(isSuccess : Boolean) {
         // A clone is queued so that later changes to the live body don't alter it. With isSuccess
         // true (exit), the body also leaves timeList, so it is not restored as a patch on the
         // next launch.
         timeList.timeList
                .let { list ->
                    findCurrentBody(list)?.let {
                        timeList.timeRetryList.addFirst(it.clone())
                        if (isSuccess) {
                            list.remove(it)
                        }
                    }
                }
    }

    /**
     * Feeds the input string through LiveWatcherTimeJni.spyder once for each secretRule value, in
     * order, and each output becomes the next input. The final result is stored in sign, and the
     * unsigned input is returned for reporting. An empty rule list leaves sign equal to the input.
     */
    private fun generateSign(watchTimeBody : LiveWatchTimeBody) : String {
        val oriInputStr = watchTimeBody.generateHeartBeatInputStr()
        logInfo { "getSign oriInputStr = $oriInputStr" }
        var input = oriInputStr
        watchTimeBody.secretRule.forEach {
            input = LiveWatcherTimeJni.spyder(input, it)
            logDebug { "getSign input = $input" }
        }

        watchTimeBody.sign = input
        return oriInputStr
    }

    /**
     * 执行心跳上传
     */
    @WorkerThread
    private fun uploadHeartBeat() {
        logInfo { "tryUploadHeartBeat" }
        val watchBody = findCurrentBody(timeList.timeRetryList)
        watchBody?.let {
            // A record whose room, parent or area id is still 0 is not sent here; retryHeartBeat
            // instead refills the ids from the player params.
            if (it.roomId == 0L
                    || it.parentId == 0L
                    || it.areaId == 0L) {
                logInfo { "tryUploadHeartBeat params error : ${it.roomId}, ${it.parentId}, ${it.areaId}" }
                return
            }
            sendHeartBeat(false, it, EVENT_ROUTINE)
        }
    }

    @WorkerThread
    private fun retryHeartBeat() {
        logInfo { "retryHeartBeat" }

        //找到当前正在播放的房间的那条数据

        findCurrentBody(timeList.timeRetryList)
            ?.apply {
                if (roomId == 0L
                        || parentId == 0L
                        || areaId == 0L ) {
                    //参数缺失时从播放参数重新初始化
                    reInitBody(this)
                    saveLocalRecord()
                }
                sendHeartBeat(true, this, EVENT_ROUTINE)
        }
    }

    /**
     * 封顶子线程watchTime，不超过心跳间隔
     * 这里必须在子线程调
     *
     */
    private fun capWatchTime(watchBody : LiveWatchTimeBody) {
        // Example: an interval of 300 and a watchTime of 420 give 300. An interval of 0 or less
        // leaves watchTime unchanged.
        if (heartbeatInterval > 0 && watchBody.watchTime > heartbeatInterval) {
            watchBody.watchTime = heartbeatInterval.toLong()
        }
    }

    private fun sendHeartBeat(isRetry: Boolean, watchBody : LiveWatchTimeBody, eventSource: Int) {
        //先封顶再签名
        capWatchTime(watchBody)
        val signInputString = generateSign(watchBody)
        // Read after generateSign, because that call writes the signature into the body.
        val signOutputString = watchBody.sign

        reportWatchDuration(eventSource, isRetry, watchBody)

        LiveApiClient.getInstance().postHeartBeatInRoom(watchBody, object :
                ApiCallback<NorraRiaHeartBeatInRoom?>() {
            override fun onSuccess(response: NorraRiaHeartBeatInRoom?) {
                logInfo { "HeartBeat success, isRetry = $isRetry, response = ${response?.toString()}" }

                // Handling is posted to the worker handler, so the list changes happen on the same
                // thread as all other list changes.
                handler.post {
                    reportWatchResult(eventSource,
                            VALUE_EVENT_SUCCESS,
                            signInputString, signOutputString, isRetry, 0, watchBody)
                    response?.apply {
                        //从心跳刷新内容
                        updateFromHeartBeat(this, isRetry)
                    }
                    //成功后从重试列表删掉这条记录
                    removeFromRetryList(watchBody)
                }
            }

            override fun onError(t: Throwable) {
                logError(t) { "HeartBeat onError isRetry = $isRetry, code = ${getErrorCode(t)} " }

                //参数错误，不用重试，直接丢弃就好了
                handler.post {
                    val errorCode = getErrorCode(t)
                    reportWatchResult(eventSource, VALUE_EVENT_ERROR,
                            signInputString,
                            signOutputString,
                            isRetry, getErrorCode(t), watchBody)
                    // Records that get one of these three codes are discarded. Any other error
                    // leaves the record in timeRetryList for the next tick's retry or the next
                    // entry's patch string.
                    if (errorCode == 1012001
                            || errorCode == 1012002
                            || errorCode == 1012003) {
                        reportDrop(eventSource, errorCode.toString(), watchBody)
                        timeList.timeRetryList.remove(watchBody)
                    }
                }
            }
        })
    }

    private fun reInitBody(watchBody : LiveWatchTimeBody?) {
        watchBody?.apply {
            paramsAccessor?.let {
                // A missing parameter yields 0, which the zero checks in uploadHeartBeat and
                // checkParams treat as invalid.
                roomId = it.getParam("bundle_key_player_params_live_room_id", 0L)
                parentId = it.getParam("bundle_key_player_params_live_parent_area_id", 0L)
                areaId = it.getParam("bundle_key_player_params_live_sub_area_id", 0L)
                logInfo { "reInitBody roomId =$roomId, parentId =$parentId, areaId =$areaId" }
            }
        }
    }

    private fun uploadEnterRoom(isRetry : Boolean) {
        logInfo { "uploadEnter" }
        
        watchTimeBody?.apply {
            // Client time is sent in seconds, using the server-synced clock when available.
            clientTs = (ClockSync.getServerTimeOrLocal())/1000
            reportWatchDuration(EVENT_ENTER_ROOM, isRetry,watchTimeBody)

            // buildPatchString runs while the arguments are built, so records from before today
            // are removed from the retry list before it is sent and before its flag is taken.
            LiveApiClient.getInstance().postHeartBeatWhenEnterRoom(platform, uuid, buvid,
                    seqId, roomId, parentId, areaId,
                    clientTs,
                    hasRetryRecords(), buildPatchString(),
                    object : ApiCallback<NorraRiaHeartBeatEnterRoom?>() {
                        override fun onSuccess(response: NorraRiaHeartBeatEnterRoom?) {
                            handler.post {
                                logInfo { "postHeartBeatWhenEnterRoom success, response = ${response?.toString()}" }
                                reportWatchResult(0, VALUE_EVENT_SUCCESS,"","", isRetry, 0, watchTimeBody)
                                // A null body counts as a failed entry: it is retried, and the
                                // retry list is cleared anyway.
                                if (null == response) {
                                    logInfo { "postHeartBeatWhenEnterRoom success, but response == null , mEnterRoomTryCount = $enterRoomTryCount" }
                                    //retry
                                    retryEnterRoom()
                                    clearRetryList()
                                } else {
                                    updateFromEnterRoom(response)
                                    applyReasons(response.reasons)
                                    // The retry list is cleared on every answer, because its
                                    // contents were already sent as the patch string with this
                                    // request; a failed request keeps it for the retry.
                                    clearRetryList()
                                    // Ticks start only after a successful entry, so no watch time
                                    // is counted before it.
                                    scheduleCheck()

                                    isEnterSuccess = true
                                }
                            }
                        }

                        override fun onError(t: Throwable) {
                            logError(t) { "postHeartBeatWhenEnterRoom onError, mEnterRoomTryCount = $enterRoomTryCount" }

                            handler.post {
                                reportWatchResult(0, VALUE_EVENT_ERROR,"","",isRetry, getErrorCode(t), watchTimeBody)
                                retryEnterRoom()
                            }
                        }

                        override fun isCancel(): Boolean {
                            logInfo { "postHeartBeatWhenEnterRoom isCancel !mHasStart = ${!hasStarted}" }
                            // Once recording has stopped, results of the entry request are not
                            // delivered.
                            return !hasStarted
                        }
                    })
        }
    }

    private fun uploadExit() {
        logInfo { "uploadExit" }
        // Adds the seconds since the last tick or entry, e.g. 40 seconds into a minute adds 40,
        // but the cache is not saved here.
        recordWatchTime((now() - lastRecordStartTime) / 1000, false)
        // Drops the queued copy for this room (reported with code device_error) before
        // moveToRetry(true) queues a fresh copy that holds the final time.
        clearRetry()
        moveToRetry(true)
        //放入后存本地
        saveLocalRecord()

        findCurrentBody(timeList.timeRetryList)
            ?.apply {
                // Without a successful entry, the exit record is dropped from the queue rather
                // than sent.
                if (!isEnterSuccess){
                    logInfo { "uploadExit isEnterSuccess is false return" }
                    removeFromRetryList(this)
                    return
                }
                if (!checkParams(this)){
                    removeFromRetryList(this)
                    return
                }
                sendHeartBeat(false, this, EVENT_EXIT_ROOM)
        }
    }

    /**
     * The entry request takes this as 1 when patches follow and 0 otherwise.
     */
    private fun hasRetryRecords() = if (timeList.timeRetryList.isNotEmpty()) 1 else 0

    /**
     * Reasons match retry records by position: reasons[i] answers the i-th record in
     * timeRetryList. "success" is reported as a patch and anything else as a drop; records without
     * a matching reason are skipped.
     */
    private fun applyReasons(reasons: ArrayList<String>) {
        if (reasons.isEmpty()) {
            return
        } else {
            var i = 0
            for (watchBody in timeList.timeRetryList) {
                if (i < reasons.size) {
                    val reason = reasons.get(i)
                    if (!isSuccess(reason)) {
                        reportDrop(0, reason, watchBody)
                    } else {
                        reportPatch(watchBody)
                    }
                } else {
                    return
                }
                ++i
            }
        }
    }

    private fun clearRetryList() {
        timeList.timeRetryList.clear()
        saveLocalRecord()
    }


    /**
     * Example: two records from today, A and B, give "[A,B]" once the trailing comma is cut; with
     * none it gives "[]". Each record is signed again with its current rules before it is
     * serialized, and any exception yields "[]".
     */
    private fun buildPatchString(): String {
        try {
            val patchBuilder = StringBuilder("[")
            val iterator = timeList.timeRetryList.iterator()
            while (iterator.hasNext()){
                val watchBody = iterator.next()
                if (!isToday(watchBody)) {
                    iterator.remove()
                } else {
                    //ReSign
                    generateSign(watchBody)
                    patchBuilder.append(watchBody.generatePatchStr()+",")
                }
            }

            if (patchBuilder.length > 1) {
                patchBuilder.deleteCharAt(patchBuilder.length - 1)
            }
            return patchBuilder.append("]").toString()
        } catch (ex : Exception) {
            logError(ex) { "catch getPatchString onError" }
        }
        return "[]"
    }

    /**
     * 一切的前提，时间一定要大于0
     */
    private fun checkParams(watchBody : LiveWatchTimeBody) : Boolean {
        if (watchBody.roomId == 0L
                || watchBody.parentId == 0L
                || watchBody.areaId == 0L) {
            logInfo { "checkParams params error : ${watchBody.roomId}, ${watchBody.parentId}, ${watchBody.areaId}" }
            return false
        } else if (watchBody.watchTime == 0L){
            logInfo { "checkParams watchTime = 0，roomid = ${watchBody.roomId}, return" }
            return false
        }

        return true
    }

    private fun getErrorCode(e : Throwable) : Int {
        // Any throwable that is neither an HTTP nor an API error, such as an IO failure, reports
        // -10086.
        var code = -10086
        when (e) {
            is HttpException -> code = e.code()
            is BiliApiException -> code = e.mCode
            else -> return code
        }
        return code
    }

    /**
     * Returns the last entry whose roomId equals the current body's. It returns null when there is
     * no match, when the body is null, or when the list itself is null, since the index and
     * list?.get are then both null.
     */
    private fun findCurrentBody(list : LinkedList<LiveWatchTimeBody>?) =
            list?.indexOfLast {
                it.roomId == watchTimeBody?.roomId
            }.let {
                if (it == -1) {
                    null
                } else {
                    list?.get(it?: 0)
                }
            }

    private fun retryEnterRoom(){
        // With a limit of 3, a first failure makes the count 1 and a second makes it 2, and both
        // retry; the third stops. At most three entry requests are made until reset.
        enterRoomTryCount++
        if (enterRoomTryCount < ENTER_ROOM_TRY_LIMIT) {
            uploadEnterRoom(true)
        }
    }

    private fun removeFromRetryList(watchBody: LiveWatchTimeBody) {
        // The list is saved only when the record was actually present.
        if (timeList.timeRetryList.remove(watchBody)) {
            logInfo { "onNetSuccess timeRetryList = ${timeList.timeRetryList.size}" }
            saveLocalRecord()
        }
    }

    private fun increaseSeqId() {
        logInfo { "increaseSeqId seqId = ${watchTimeBody?.seqId}" }
        watchTimeBody?.apply {
            seqId = seqId + 1
        }
    }

    private fun updateFromHeartBeat(response : NorraRiaHeartBeatInRoom, isRetry : Boolean) {
        // Takes the server's interval on every successful heartbeat, retries included.
        heartbeatInterval = response.heartbeatInterval

        watchTimeBody?.let {
            if (isRetry) {
                // The window start is taken from the server only for retried heartbeats; routine
                // ones advance it locally in completeHeartBeatCycle.
                it.timestamp = response.timestamp
            }
            it.secretKey = response.secretKey
            val rules = response.secretRule
            val finalRules = ArrayList<Int>()
            rules.forEach loop@ {
                // Only rule values from 0 to 11 are kept, and others are dropped before any
                // signing uses them.
                if (it in 0..11) {
                    finalRules.add(it)
                }
            }
            it.secretRule = finalRules
        }
        saveLocalRecord()
    }

    private fun updateFromEnterRoom(enterRoomResponse: NorraRiaHeartBeatEnterRoom) {
        watchTimeBody?.apply {
            timestamp = enterRoomResponse.timestamp
            secretKey = enterRoomResponse.secretKey
            val rules = enterRoomResponse.secretRule
            val finalRules = ArrayList<Int>()
            rules.forEach loop@ {
                if (it in 0..11) {
                    finalRules.add(it)
                }
            }
            secretRule = finalRules
            // watchTime is set back to 0, so time is counted from the moment of entry.
            watchTime = 0
        }
        saveLocalRecord()

        heartbeatInterval = enterRoomResponse.heartbeatInterval
        lastRecordStartTime = now()
    }

    @WorkerThread
    private fun clearRetry(code: String = "device_error") {
        findCurrentBody(timeList.timeRetryList)
            ?.apply {
                if (timeList.timeRetryList.remove(this)) {
                    logInfo { "clearRetry , ${bodyToString(this)}" }
                    reportDrop(1, code, this)
                }
        }
    }

    /**
     * 子线程处理，丢给HandlerThread做
     * 则通过引用，对timeList里面的数据进行更新
     */
    @WorkerThread
    private fun recordWatchTime(time: Long, updateLocal: Boolean) {
        // Refreshes the ids from the player params on every tick, so a record that began without
        // them picks them up later.
        reInitBody(watchTimeBody)
        lastRecordStartTime = now()
        logInfo { "recordWatchTime time=$time，needUpdate=$updateLocal，mLastRecordStartTime=$lastRecordStartTime" }
        watchTimeBody?.let {
            it.watchTime = it.watchTime + time
        }

        // uploadExit passes false and saves only after it has moved the record.
        if (updateLocal) {
            saveLocalRecord()
        }
    }

    private fun saveLocalRecord() {
        var jString = ""
        try {
            // If serialization fails, the empty string overwrites the cache, and checkPatch then
            // treats the cache as empty.
            jString = JSON.toJSONString(timeList)
        } catch (ex : Exception) {
            logError(ex) { "updateLocalRecord onError" }
        }
        logInfo { "updateLocalRecord =$jString" }
        cache?.put(KEY_VALUE_TIME_LIST, jString)
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }


    private fun reportWatchDuration(event: Int, isRetry: Boolean, watchTimeBody: LiveWatchTimeBody?) {
        ReporterMap().apply {
            addParams("event", event)
            // Enter-room reports leave out is_retry.
            if (event != EVENT_ENTER_ROOM) {
                addParams("is_retry", isRetry)
            }
            addParams("room_info", bodyToString(watchTimeBody))
        }.also {
            LiveEventReporter.reportEvent("watch_duration", "live_watch", it)
        }
    }

    private fun bodyToString(watchTimeBody: LiveWatchTimeBody?) : String {
        var jString = ""
        try {
            jString = JSON.toJSONString(watchTimeBody)
        } catch (ex : Exception) {
            logError(ex) { "updateLocalRecord onError" }
            jString = watchTimeBody?.toString() ?: ""
        }
        return jString
    }

    private fun reportWatchResult(event: Int, result: Int,signInput: String, signOutput: String, isRetry: Boolean, responseCode: Int, watchTimeBody: LiveWatchTimeBody?) {
        ReporterMap().apply {
            addParams("event", event)
            addParams("result", result)
            // Enter-room results leave out the retry flag and sign data, which the entry request
            // does not use.
            if (event != EVENT_ENTER_ROOM) {
                addParams("isRetry", isRetry)
                addParams("sign_input", signInput) //入参
                addParams("sign_output", signOutput)//入参签名
            }
            addParams("response_code", responseCode)//返回值

            addParams("room_info", bodyToString(watchTimeBody))
        }.also {
            //这里需要上报（入参，出参，event, Result）
            LiveEventReporter.reportEvent("watch_duration", "live_watch_result", it)
        }
    }

    private fun reportDrop(event: Int, responseCode: String, watchTimeBody: LiveWatchTimeBody?) {
        ReporterMap().apply {
            addParams("event", event)
            addParams("timestamp", System.currentTimeMillis())


            addParams("room_info", bodyToString(watchTimeBody))

            addParams("response_code", responseCode)
        }.also {
            LiveEventReporter.reportEvent("watch_duration", "live_watch_drop", it)
        }
    }

    private fun reportPatch(watchTimeBody : LiveWatchTimeBody) {

        ReporterMap().apply {
            addParams("room_info", bodyToString(watchTimeBody))
            addParams("sign_input", watchTimeBody.generateHeartBeatInputStr())
            addParams("sign_output", watchTimeBody.sign)
        }.run {
            LiveEventReporter.reportEvent("watch_duration", "live_watch_patch", this)
        }
    }


    private fun isSuccess(reason: String)  = reason == "success"

    /**
     * The record timestamp, in seconds, is compared with local midnight.
     */
    private fun isToday(watchTimeBody: LiveWatchTimeBody) = watchTimeBody.timestamp >= getTodayStartSeconds()


    private fun getTodayStartSeconds(): Long {
        // Uses the current time in the default time zone; the locale affects calendar rules, not
        // the zone. Clearing hour, minute, second and millisecond gives today's midnight, which is
        // returned in seconds.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis / 1000
    }

    // 按日志级别输出，构造消息出错时记录错误并输出空串
    private inline fun logInfo(message: () -> String?) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(tag, text ?: "")
        }
    }

    private inline fun logError(t: Throwable?, message: () -> String?) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            if (t == null) {
                BLog.e(tag, text ?: "")
            } else {
                BLog.e(tag, text ?: "", t)
            }
        }
    }

    private inline fun logDebug(message: () -> String?) {
        val tag = getLogTag()
        // With forced logging the text is written at debug level; otherwise it needs both levels 4
        // and 3 to be enabled and is written at info level.
        if (LiveLog.isForceLog()) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(tag, text ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(tag, text ?: "")
        }
    }

    override fun getLogTag(): String {
        return "Watch_Time_LiveWatcherTimeRecordHandler"
    }

    companion object {

        private const val KEY_VALUE_TIME_LIST = "watcher_time"
        private const val MSG_RECORD_TIME = 1
        private const val MSG_LOAD_DATA = 2
        private const val MSG_ENTER_ROOM = 4
        private const val MSG_EXIT_ROOM = 5

        /**
         * Values of arg1 for MSG_LOAD_DATA; only the retry value makes checkPatchAndUpload read
         * the cache.
         */
        private const val VALUE_ENTER_MODE_FORM_NORMAL = 1
        private const val VALUE_ENTER_MODE_FORM_RETRY = 0

        /**
         * Limits entry requests to three, counting the first one.
         */
        private const val ENTER_ROOM_TRY_LIMIT = 3

        //内部事件
        private const val EVENT_ENTER_ROOM = 0                //进入直播间
        private const val EVENT_ROUTINE = 1                   //常规心跳
        private const val EVENT_EXIT_ROOM = 2                 //退出直播间

        //上报结果
        private const val VALUE_EVENT_SUCCESS = 1             //结果成功
        private const val VALUE_EVENT_ERROR = 0               //结果失败
    }
}
