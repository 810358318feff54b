/*
 * Forwards playback lifecycle, player events and buffering info to a TrackerManager.Tracker for
 * view reporting. Every callback does nothing when an ad is playing. Otherwise it first calls
 * checkTracker, which creates the tracker lazily, keyed by the controller's hashCode. onAttached
 * registers for REPORT_EVENTS and restores tracker state from a ShareParams that
 * collectSharingParams stored under "ReportV2Adapter_ShareParams", so report data and playback
 * flags carry over when the player context is shared. onActivityDestroy hands the tracker back to
 * TrackerManager.
 */
package tv.danmaku.biliplayer.features.report

import android.os.Bundle
import app.player.EventHub
import app.player.PlaybackSelection
import app.player.PlayerContext2
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.features.helper.isAdPlaying
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * 描述：展现相关数据上报
 */
class ReportV2Adapter(playerController: PlayerContext2) : PlayerAdapter(playerController),
    EventHub.EventListener {
    /**
     * Stays null until the first non-ad callback reaches checkTracker.
     */
    private var mReportTracker: TrackerManager.Tracker? = null

    override fun onAttached(playerParamsObject: PlaybackSelection?) {
        super.onAttached(playerParamsObject)
        // Registration happens even during an ad, so events still arrive later; onEvent repeats
        // the ad check itself.
        registerEvent(this, *REPORT_EVENTS)
        if (!isAdPlaying()) {
            checkTracker()
            playerParamsObject?.let {
                // A missing key yields null, but a value of another type would throw
                // ClassCastException at this cast.
                val params = it["ReportV2Adapter_ShareParams"] as ShareParams?
                val data = params?.reportData
                params?.let {
                    // The flags and speed are restored only together with report data; without
                    // reportData nothing is applied.
                    if (data != null && mReportTracker != null) {
                        mReportTracker!!.setReportData(data)
                        mReportTracker!!.setMuted(it.muted)
                        mReportTracker!!.setLooping(it.looping)
                        mReportTracker!!.setAutoPlay(it.autoPlay)
                        mReportTracker!!.setSpeed(it.speed)
                        mReportTracker!!.setHidden(it.hidden)
                    }
                }
            }
        }
    }

    override fun collectSharingParams(bundle: PlaybackSelection) {
        val params = ShareParams()
        // The tracker is told that sharing has started before its state is read out.
        mReportTracker?.onContextSharingStateChanged(true)
        params.reportData = mReportTracker?.getReportData()
        // With no tracker, the defaults written are false for every flag and 1f for speed, the
        // same as ShareParams' own defaults.
        params.muted = (mReportTracker?.isMuted() ?: false)
        params.looping = (mReportTracker?.isLooping() ?: false)
        params.autoPlay = (mReportTracker?.isAutoPlay() ?: false)
        params.hidden = (mReportTracker?.isHidden() ?: false)
        params.speed = (mReportTracker?.getSpeed() ?: 1f)
        bundle["ReportV2Adapter_ShareParams"] = params
    }

    private fun checkTracker() {
        if (mReportTracker == null) {
            // The adapter's own hashCode is the key when there is no controller.
            mReportTracker = TrackerManager.getInstance().createTracker(mPlayerController?.hashCode() ?: hashCode())
            // Offline mode is read only once, when the tracker is created.
            mReportTracker?.setOfflineMode(getPlayerDelegate().isOfflineMode())
        }
    }

    override fun onEvent(eventType: String, vararg datas: Any?) {
        if (!isAdPlaying()) {
            checkTracker()
            // Each of the seven branches matches one entry of REPORT_EVENTS. Duration and position
            // are read from the player at the moment of the event. Raw datas are passed through
            // unchanged for the toggle, quality, speed and sharing events.
            if ("BasePlayerEventPlayPauseToggle" == eventType) {
                mReportTracker?.onPlayPauseToggle(getPlayerParamsHolder(), getDuration().toLong(), getCurrentPosition().toLong(), *datas)
            } else if ("DemandPlayerEventMediaProgressSeeked" == eventType) {
                mReportTracker?.onMediaProgressSeeked(getPlayerParamsHolder(), getDuration().toLong(), getCurrentPosition().toLong())
            } else if ("BasePlayerEventSwitchingQuality" == eventType) {
                mReportTracker?.onSwitchingQuality(*datas)
            } else if ("DemandPlayerEventFirstStartAfterPrepared" == eventType) {
                mReportTracker?.onFirstStartAfterPrepared(getPlayerParamsHolder(), getDuration().toLong(), getCurrentPosition().toLong())
            } else if ("DemandPlayerEventRequestPlaybackSpeed" == eventType) {
                mReportTracker?.onRequestPlaybackSpeed(*datas)
            } else if ("DemandPlayerEventMediaProgressPreSeeking" == eventType) {
                mReportTracker?.onMediaProgressPreSeeking(getCurrentPosition().toLong())
            } else if ("BasePlayerEventPlayerContextSharingStateChanged" == eventType) {
                mReportTracker?.onContextSharingStateChanged(*datas)
            }
        }
    }

    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int, bundle: Bundle?): Boolean {
        if (!isAdPlaying()) {
            checkTracker()
            when (what) {
                // Only buffering start and end are tracked, each stamped with the current
                // position.
                IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    mReportTracker?.onBufferingStart(getCurrentPosition().toLong())
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    mReportTracker?.onBufferingEnd(getCurrentPosition().toLong())
                }
            }
        }
        // The super result is returned in every case, so reporting never changes how info is
        // handled.
        return super.onInfo(mp, what, extra, bundle)
    }

    override fun onExtraInfo(what: Int, vararg objs: Any?) {
        if (!isAdPlaying()) {
            checkTracker()
            when (what) {
                65568 -> {
                    mReportTracker?.onPlayerStarted(getPlayerParamsHolder(), getCurrentPosition().toLong())
                }
                65573 -> {
                    // Only the first element is looked at; a non-Boolean value or true does
                    // nothing, and only false reports the window as hidden.
                    if (objs[0] is Boolean) {
                        val show = objs[0] as Boolean
                        if (!show) {
                            mReportTracker?.onWindowHidden(getPlayerParamsHolder(), getCurrentPosition().toLong())
                        }
                    }
                }
            }
        }
        // Super runs after reporting for every code, handled or not.
        super.onExtraInfo(what, *objs)
    }

    override fun onActivityResume() {
        super.onActivityResume()
        if (!isAdPlaying()) {
            checkTracker()
            // Resume receives getPlayerParams(), whereas the other callbacks pass
            // getPlayerParamsHolder().
            mReportTracker?.onResume(getPlayerParams())
        }
    }

    override fun onActivityPause() {
        super.onActivityPause()
        if (!isAdPlaying()) {
            checkTracker()
            mReportTracker?.onPause(getPlayerParamsHolder(), getCurrentPosition().toLong())
        }
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        if (!isAdPlaying()) {
            // No checkTracker here, so a tracker that was never created is passed as null.
            TrackerManager.getInstance().releaseTracker(mReportTracker)
        }
    }

    override fun onCompletion(mp: IMediaPlayer?) {
        super.onCompletion(mp)
        if (!isAdPlaying()) {
            checkTracker()
            mReportTracker?.onCompletion(getPlayerParamsHolder(), getCurrentPosition().toLong())
        }
    }

    /**
     * Holds the tracker state that collectSharingParams writes and onAttached reads back.
     */
    private class ShareParams {
        var reportData: TrackerManager.ReportData? = null
        var muted: Boolean = false
        var looping: Boolean = false
        var autoPlay: Boolean = false
        var hidden: Boolean = false
        var speed: Float = 1f

        companion object
    }

    companion object {
        /**
         * Any event that onEvent compares must be listed here, or it is never delivered.
         */
        private val REPORT_EVENTS = arrayOf("BasePlayerEventPlayPauseToggle", "BasePlayerEventSwitchingQuality", "DemandPlayerEventMediaProgressPreSeeking"
                , "DemandPlayerEventMediaProgressSeeked", "DemandPlayerEventFirstStartAfterPrepared", "DemandPlayerEventRequestPlaybackSpeed"
                , "BasePlayerEventPlayerContextSharingStateChanged")
    }
}
