/*
 * Drives screen-recording live streaming from a view model. At construction it loads the call-game
 * list, and startRecording guards and starts the live stream for the chosen area. The inherited
 * room info is mapped into the streamer's display name and avatar. The cached call-game list is
 * later searched by getPackageNameForArea to find the game package for an area. Several LiveData
 * holders are exposed through getters for the UI to observe.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.MutableLiveData
import app.player.CarrierUtils
import app.player.LiveHelper
import app.player.LogFacade
import android.arch.core.util.Function as MapFunction
import app.player.MobileNetworkUtils
import app.player.R
import app.player.TraceLogger
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.BaseLiveArea
import com.bilibili.bilibililive.api.entity.LiveCallGame
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.ui.livestreaming.model.UpInfo
import com.bilibili.bilibililive.ui.livestreaming.screen.LiveScreenMediaProjection
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingServiceManager
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.bilibililive.ui.livestreaming.util.map
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingViewModel
import tv.danmaku.android.log.BLog

class LiveScreenRecordViewModel(mRepository: LiveCallGameRepository) : LiveStreamingViewModel(mRepository) {
    var screenRecorder: LiveScreenMediaProjection? = null

    /**
     * Set by startRecording and checked there, so a second start is refused while it is true.
     */
    var recording: Boolean = false
    private var lastStartTime: Long = 0
    private var callGame = LiveCallGame()

    companion object {
    }

    private var startResult : MutableLiveData<Boolean> = MutableLiveData()

    fun getComputeSeeUsers(): MutableLiveData<Boolean> {
        return startResult
    }

    private val recordingState  = MutableLiveData<Boolean>()

    /**
     * Mirrors recordingState through Identity, which hands back each value unchanged.
     */
    private val mappedRecordingState: MutableLiveData<Boolean> = recordingState.map(Identity())

    fun getRecordingState():MutableLiveData<Boolean>{
        return recordingState
    }
    private var screenToggle = ObservableValue(false)

    private val screenRecordingLive = MutableLiveData<Boolean>()

    fun getScreenRecordingLive():MutableLiveData<Boolean>{
        return screenRecordingLive
    }

    fun getScreenRecordingResult():MutableLiveData<Boolean>{
        return screenRecordingResult
    }

    private var screenRecordingResult = MutableLiveData<Boolean>()
    private val screenRecordingFlag = ObservableValue(false)

    fun getScreenRecordingFlag():ObservableValue<Boolean>{
        return screenRecordingFlag
    }

    /**
     * The call-game list is fetched only when LayoutStyleUtil.isBiliApp2() is false. The forever
     * observer copies each non-null value into callGame, so a null response keeps the empty
     * default.
     */
    init {
        if(!LayoutStyleUtil.isBiliApp2()){
            var callGameLiveData: LiveData<LiveCallGame> = mRepository.fetchCallGame()
            callGameLiveData.observeForever(object : Observer<LiveCallGame?>{
                override fun onChanged(t: LiveCallGame?){
                    var game: LiveCallGame? = callGameLiveData.value;
                    if (game != null) {
                        callGame = game
                    };
                }
            })
        }
    }
    /**
     * Debounces starts: a call within 1000 ms of the last accepted one, or while recording is
     * true, only shows the opening tip. For example, with lastStartTime at 5000, a call at 5600
     * gives 600 < 1000 and is refused, while one at 6200 passes if not recording. An accepted call
     * stamps the time, sets recording, and asks the service manager to stop any inactive screen
     * stream before starting.
     */
    fun startRecording(area: BaseLiveArea, orientation: Int) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastStartTime < 1000 || recording) {
            showMessageRes(R.string.tip_room_opening)
            return
        }
        LogFacade.logInfo("LiveScreenRecordViewModel", "screen Recorder Play start ")
        lastStartTime = currentTime
        recording = true
        StreamingServiceManager.getInstance().stopScreenStreamingIfInactive()

        // The carrier name passed to startLive depends on whether the mobile-network helper is
        // supported and allows the current connection.
        val isFree: Boolean = (MobileNetworkUtils.isSupported() && MobileNetworkUtils.isMobileAllowed(BiliContext.application))
        TraceLogger.getInstance().trace("LiveScreenRecordViewModel", "call start live")
        BLog.d("LiveScreenRecordViewModel", "is free$isFree");

        // startLive needs the room id, so nothing is started until the inherited roomInfo holds a
        // value.
        val info = roomInfo.value
        if(info!=null){
            BLog.d("LiveScreenRecordViewModel", "room_id = ${info.room_id}, area_id = ${area.areaId}, orientation = $orientation")
            startLive(info.room_id, area.areaId, orientation, CarrierUtils.carrierName(isFree), 2)

        }
    }

    fun getMappedRecordingState() :MutableLiveData<Boolean> {
        return mappedRecordingState
    }

    /**
     * Re-derives the up-info each time roomInfo changes. RoomInfoMapper passes the name to
     * LiveHelper.getLimitMedal with 10 and true and keeps the face.
     */
    private val roomInfoLiveData : LiveData<UpInfo>  = Transformations.map(roomInfo,RoomInfoMapper())






    private class RoomInfoMapper: MapFunction<LiveStreamingRoomInfoV2,UpInfo>{
        // The input must be non-null, because the !! throws if roomInfo is ever set to null.
        override fun apply(`in`: LiveStreamingRoomInfoV2?): UpInfo? {
            return `in`.let {
                UpInfo(LiveHelper.getLimitMedal(it!!.uname, 10, true),it.face)
            }
        }

    }
    fun getRoomInfoLiveData(): LiveData<UpInfo> {
        return roomInfoLiveData
    }

    /**
     * Returns the package name of the first call game whose areaId matches, or an empty string
     * when the list is missing or has no match. The result is never null, despite the nullable
     * return type.
     */
    fun getPackageNameForArea(areaId: Long):String?{
        var gamePackageName:String=""
        if(callGame.listCallGame!=null){
            for(game in callGame.listCallGame)
            {
                if(game.areaId==areaId){
                    gamePackageName = game.packageName
                    break
                }
            }
        }
        return gamePackageName
    }

    private class Identity : MapFunction<Boolean, Boolean> {
        override fun apply(bool: Boolean?): Boolean? {
            return bool
        }
    }

}
