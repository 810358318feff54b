/*
 * Keeps live playback running in the background through a bound and started
 * BackgroundMusicService, and brings it back to the foreground on resume. onSaveInstanceState
 * enables background play and starts the service. The service connection then installs a
 * notification provider, attaches a MusicPlaybackController built around windowListener, and
 * starts the controller. onResume does the reverse: it clears the background flags, stops and
 * unbinds the service, and may restart playback. The PlayerCallback that arrives through
 * windowListener.attachPlayer is what later receives play/pause and completion calls, and
 * serviceBound guards every unbind.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import app.player.ErrorLogger2
import app.player.PlayerContext
import app.player.LiveNotificationProvider
import app.player.MusicPlaybackController
import app.player.PlayerContextListener
import com.bilibili.norraria.blps.playerwrapper.PlayerCallback
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BufferingState
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LivePlayerLifecycleWorker
import java.io.Serializable
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService
import tv.danmaku.ijk.media.player.IMediaPlayer

class PlayerWindowResumeWorker : LivePlayerLifecycleWorker(), IMediaPlayer.OnCompletionListener {
    /**
     * True only after bindService returned true; every unbindService call is behind this check and
     * clears it right after, so one binding is unbound at most once.
     */
    private var serviceBound: Boolean = false
    /**
     * Set only through windowListener.attachPlayer once the service is connected; until then
     * play/pause and completion events do nothing.
     */
    private var playerWrapper: PlayerCallback? = null
    val tag = "PlayerWindowResumeWorker"

    private val playerEventListener = object : PlayerContext.PlayerControllerListener {
        override fun onPlayerEvent(event: Int, vararg objects: Any?) {
            when (event) {
                // Either of these two event codes toggles play/pause on the callback.
                234, 233 -> playerWrapper?.onPlayPause()
            }
        }
    }

    private val windowListener = object : PlayerContextListener {
        override fun onAttached() {

        }

        override fun onDetached() {

        }

        override fun attachPlayer(callback: PlayerCallback?) {
            playerWrapper = callback
        }
    }

    override fun start() {
        super.start()
        playerCore?.addOnCompletionListener(this)
        liveController?.addPlayerControllerListener(playerEventListener)
    }

    override fun onResume() {
        // Read before setInBackground(false) clears it. It is null when there is no controller,
        // and a null value skips both the play and super.onResume branches.
        val wasPlaying = liveController?.isInBackground()
        liveController?.setInBackground(false)
        liveController?.setBackgroundPlayEnabled(false)
        liveController?.stopBackgroundPlay()
        stopMusicService()
        // Playback is restarted only when the player was in the background and the controller is
        // not ready.
        if (wasPlaying == true && !isControllerReady()) play()

        val view = xPlayerView?.visibilityListener
        if (view?.isVisible == true) {
            // Resets the buffering snapshot to the current position (0 with no controller), a zero
            // counter and the current time, then sends it 100 ms later.
            val state = BufferingState.getOrCreate()
            state?.lastPosition = liveController?.currentPosition ?: 0
            state?.posChangedCounter = 0
            state?.startBufferingTime = System.currentTimeMillis()
            if (state != null) sendMessageDelayed(createMessage(20100, state), 100)
        }
        // A foreground resume runs the base resume; otherwise the player is paused in mini mode
        // only.
        if (wasPlaying == false) {
            super.onResume()
        } else if (isMiniMode) {
            pause()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        val controller = liveController
        // With a controller the base save never runs; it runs only when there is none.
        if (controller != null) {
            // Each save sets audio-only rather than flipping it, so repeated saves keep it on.
            controller.setBackgroundPlayEnabled(true)
            // The service is not started again while it is already running, which avoids a second
            // bind.
            if (controller.isBackgroundPlaying && !BackgroundMusicService.running) startMusicService()
        } else {
            super.onSaveInstanceState(outState)
        }
    }

    override fun onDestroy() {
        if(liveController == null) {
            super.onDestroy()
            return
        }else {
            // With no context this returns without calling super.onDestroy.
            context ?: return
            if (serviceBound) {
                context?.unbindService(serviceConnection)
                serviceBound = false
            }
            try {
                // Sends a STOP action by startService; an exception is only logged, and
                // super.onDestroy still runs.
                val notificationIntent = Intent(context, BackgroundMusicService::class.java)
                notificationIntent.action = "tv.danmaku.bili.ui.player.notification.AbsMusicService.STOP"
                context?.startService(notificationIntent)
            } catch (e: Exception) {
                BLog.e(tag, e.message)
            }
            super.onDestroy()
        }
    }

    override fun onCompletion(mp: IMediaPlayer?) {
        playerWrapper?.onPlayStart()
    }

    private fun stopMusicService() {
        // With no context the service is neither unbound nor stopped.
        context ?: return
        if (serviceBound) {
            context?.unbindService(serviceConnection)
            serviceBound = false
        }
        context?.stopService(Intent(context, BackgroundMusicService::class.java))
    }

    /**
     * The service is bound to get the binder in onServiceConnected and started so it outlives the
     * binding. serviceBound becomes true as soon as bindService succeeds.
     */
    private fun startMusicService() {
        try {
            context ?: return
            serviceBound = context?.bindService(Intent(context, BackgroundMusicService::class.java), serviceConnection, Context.BIND_AUTO_CREATE) == true
            val notificationIntent = Intent(context, BackgroundMusicService::class.java)
            // The extra is null when the class lookup fails.
            notificationIntent.putExtra("activity.main.class", getMainActivityClass() as Serializable?)
            context?.startService(notificationIntent)
        } catch (e: Exception) {
            // Any exception during bind or start leaves serviceBound false.
            serviceBound = false
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // Other binder types are ignored, so nothing is attached and the controller is not
            // started.
            if (service is BackgroundMusicService.LocalBinder) {
                val musicService = service.service
                musicService.setMusicProvider(object : LiveNotificationProvider(playerParams) {
                    // Undoes background mode and stops the service, then posts the unbind event
                    // after the service is gone.
                    override fun release() {
                        if (context == null) return
                        liveController?.setInBackground(false)
                        liveController?.stopBackgroundPlay()
                        stopMusicService()
                        postEvent("BasePlayerEventMusicServiceUnbind")
                    }
                })
                musicService?.attachPlayer(
                    MusicPlaybackController(
                        musicService,
                        windowListener, liveController,
                        playerCore?.prefAccessor
                    )
                )
                // Started only after the provider and the playback controller are attached.
                liveController?.start()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            BLog.i(tag, "onServiceDisconnected:" + name)
        }
    }


    override fun stop() {
        super.stop()
        liveController?.removePlayerControllerListener(playerEventListener)
    }

    /**
     * Left as a no-op, so the base pause does not run.
     */
    override fun pausePlayer() {
    }

    override val isPlayable: Boolean
        get() = if (playerParams != null) true else super.isPlayable


    /**
     * Returns null and logs the exception when the class cannot be loaded.
     */
    private fun getMainActivityClass(): Class<*>? {
        var mainActivityClass: Class<*>? = null
        try {
            mainActivityClass = Class.forName("tv.danmaku.bili.MainActivityV2")
        } catch (e: Exception) {
            ErrorLogger2.log(e)
        }

        return mainActivityClass
    }
}
