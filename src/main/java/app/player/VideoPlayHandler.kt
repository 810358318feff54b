/*
 * Base for handlers that load a VideoPlaylist and switch between its items. onAttach and
 * onAttachController both store the controller and set isAttached; detach and stop clear it.
 * Handlers that cannot advance keep the defaults: canPlay returns false and onPlayStateChanged
 * only logs a warning.
 */
package app.player

import android.os.Bundle
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

public abstract class  VideoPlayHandler {
    var isAttached = false
        private set
    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if read before attach or
     * setVideosPlayDirector.
     */
    protected lateinit var mPlayerController: PlayerContext2
    open fun onAttach(playerController: PlayerContext2) {
        mPlayerController = playerController
        isAttached = true
    }

    open fun detach() {
        isAttached = false
    }

    open fun onAttachController(playerController: PlayerContext2) {
        mPlayerController = playerController
        isAttached = true
    }

    protected lateinit var mVideosPlayDirector: VideoPlayDirector
    fun setVideosPlayDirector(director: VideoPlayDirector) {
        mVideosPlayDirector = director
    }
    open fun onVideoUpdated(video: VideoPlaylist) {}
    abstract fun setVideo(video: VideoPlaylist)

    abstract fun onSwitchItem(item: VideoItem2)

    open fun stop() {
        isAttached = false
    }

    open fun onPlayerInfo(player: IMediaPlayer?, what: Int, extra: Int, payload: Bundle?) {

    }
    open fun canPlay(): Boolean {
        return false
    }
    open fun onPlayStateChanged(playing: Boolean) {
        BLog.w("VideoPlayHandler", "could not support {playNext} this VideoHandler = ${this.javaClass.name}")
    }

    abstract fun dispatch(): Boolean
    abstract fun releaseHandler()
    abstract fun getVideo(): VideoPlaylist?
}
