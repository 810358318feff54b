/*
 * Turns player event-bus notifications into watch-time calls on LiveWatchTimeController for one
 * player type. start() subscribes a single listener to three events, and each event is routed
 * through the private watchTimeReporter object. The reporter and the event branches share two
 * flags: playing decides whether a record is opened or closed, and backgroundPlay picks the bus
 * value. stop() closes any open record when the worker is released.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import app.player.EventDispatcher
import app.player.LiveLog
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.watchtime.LiveWatchTimeController
import com.bilibili.norraria.videoliveplayer.watchtime.WatchTimeListener

class PlayerWatchTimeWorker(private val playerType: Int) : BasePlayerWorker(), LogTagProvider {
    override fun getLogTag(): String = TAG
    private var backgroundPlay = false
    /**
     * A record starts only when playing goes from false to true and stops only when it goes from
     * true to false, so repeated events of the same kind just log and return.
     */
    private var playing = false

    override fun start() {
        subscribeEvents(EventDispatcher.EventListener { event, args ->
            when (event) {
                "BasePlayerEventPlayPauseToggle" -> {
                    // 回合制不统计
                    if(checkVuploadSource()){
                        LiveLog.logInfo(getLogTag()) { "isRoundStatus return" }
                        return@EventListener
                    }
                    // The argument is cast without a check. True goes to onProgress, which starts
                    // recording, and false goes to onStart, which stops it.
                    val isPause = args[0] as Boolean
                    if (isPause) {
                        watchTimeReporter.onProgress(playerType, getEventBus())
                    } else {
                        watchTimeReporter.onStart(playerType, getEventBus())
                    }
                    LiveLog.logInfo(getLogTag()) { "BasePlayerEventPlayPauseToggle, $isPause, $playerType" }
                }
                "BasePlayerEventIsBackgroundPlay" -> {
                    // The flag is stored before the reporter call, so getEventBus already reflects
                    // it: true sends bus 3 to updatePlayType, and false sends 0.
                    backgroundPlay = args[0] as Boolean
                    if (backgroundPlay) {
                        watchTimeReporter.onPause(playerType, getEventBus())
                    } else {
                        watchTimeReporter.onStop(playerType, getEventBus())
                    }
                    LiveLog.logInfo(getLogTag()) { "BasePlayerEventIsBackgroundPlay, $backgroundPlay, $playerType" }
                }
                "LivePlayerEventOnGuidGenerated" -> {
                    val guid = args[0] as String
                    // The guid reaches LiveWatchTimeController.updateGuid through the reporter's
                    // onError.
                    watchTimeReporter.onError(guid)
                    LiveLog.logInfo(getLogTag()) { "LivePlayerEventOnGuidGenerated, $guid, $playerType" }
                }
            }
        },
                "BasePlayerEventPlayPauseToggle",
                "BasePlayerEventIsBackgroundPlay",
                "LivePlayerEventOnGuidGenerated"
        )
    }

    // 3 while playing in the background, 0 otherwise
    private fun getEventBus(): Int {
        return if (backgroundPlay) {
            3
        } else {
            0
        }
    }

    override fun stop() {
        // If playing is already false, this only writes a debug log.
        watchTimeReporter.onStart(playerType, getEventBus())
        LiveLog.logInfo(getLogTag()) { "release$playerType" }
    }

    private fun checkVuploadSource(): Boolean {
        // Returns false when playerParams is null, so toggles are counted in that case.
        return playerParams?.let {
            "vupload" == it.videoParams.resolveParams.mFrom
        } ?: false
    }

    private val watchTimeReporter: WatchTimeListener = object : WatchTimeListener {
        override fun onPause(type: Int, bus: Int) {
            LiveWatchTimeController.updatePlayType(type, bus)
        }

        override fun onError(guid: String) {
            LiveWatchTimeController.updateGuid(guid)
        }

        override fun onStart(type: Int, bus: Int) {
            if (playing) {
                playing = false
                LiveWatchTimeController.stopRecord()
            } else {
                LiveLog.logDebug(getLogTag()) { "onStop lastPlayState is stop ,so return" }
            }
        }

        override fun onProgress(type: Int, bus: Int) {
            if (!playing) {
                playing = true
                // If paramsBundle is null, playing is still set to true with no record started, so
                // later start events are skipped until onStart clears the flag.
                paramsBundle?.let {
                    LiveWatchTimeController.startRecord(
                            it,
                            LiveWatchTimeController.buildBody(it, type, bus, orientation)
                    )
                }
            } else {
                LiveLog.logDebug(getLogTag()) { "onPlaying lastPlayState is playing ,so return" }
            }
        }

        override fun onStop(type: Int, bus: Int) {
            LiveWatchTimeController.updatePlayType(type, bus)
        }
    }

    companion object {
        private const val TAG = "PlayerWatchTimeWorker"
    }
}
