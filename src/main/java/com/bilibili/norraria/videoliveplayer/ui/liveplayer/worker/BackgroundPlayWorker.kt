/*
 * Keeps live playback running after the host activity leaves the foreground, by binding to and
 * starting BackgroundMusicService, and tears that down when the activity returns.
 * onSaveInstanceState (and onCreate after a params change) start the service, onResume stops it
 * and clears the controller's background flags, and onDestroy moves the controller into background
 * play before unbinding. Once the service connects, serviceConnection gives it a notification
 * provider and a MusicPlaybackController and sets serviceBound, which every unbind path checks
 * first. While background music is enabled, the pause, playability and sleep-mode hooks skip or
 * replace the base behaviour so playback is not stopped.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import app.player.LiveNotificationProvider
import app.player.PlayerContext
import app.player.MusicPlaybackController
import app.player.PlayerContextListener
import app.player.SleepModeContract
import com.bilibili.norraria.blps.playerwrapper.PlayerCallback
import com.bilibili.norraria.playercore.videoview.IVideoView
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Controls playing in background
 *
 */
open class BackgroundPlayWorker : LivePlayerLifecycleWorker(), IVideoView.EventListener, IMediaPlayer.OnCompletionListener {
    /**
     * Set only in onServiceConnected and cleared on unbind or disconnect; unbindService throws
     * IllegalArgumentException for a connection that is not bound, so each unbind is guarded by
     * this flag.
     */
    private var serviceBound = false
    private val eventBus: String = TAG
    /**
     * Stays null until something calls attachPlayer on musicServiceCallback; every use is
     * null-safe, so completion and pause events that arrive before then are dropped.
     */
    private var playerWrapper: PlayerCallback? = null
    private val fromNotificationKey = BUNDLE_KEY_FROM_NOTIFICATION

    fun getLogTag(): String {
        return eventBus
    }

    /**
     * stop removes only playerEventListener; the event and completion listeners added here are
     * never removed in this class.
     */
    override fun start() {
        super.start()
        playerCore?.addEventListener(this as IVideoView.EventListener)
        playerCore?.addOnCompletionListener(this as IMediaPlayer.OnCompletionListener)
        liveController?.addPlayerControllerListener(playerEventListener)
    }

    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        playerWrapper?.onPlayStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = paramsBundle
        val orientationChanged = params?.getParam("bundle_key_player_params_changed", false) ?: false
        // Restarts the service only for a recreated activity that lacks window focus, got the
        // params-changed flag and finds the service still running, so the service is bound again
        // to the new activity.
        if (activity?.hasWindowFocus() == false && orientationChanged && isMusicServiceRunning) {
            startMusicService()
        }
    }

    override fun onResume() {
        // Read before setInBackground(false) below, which would otherwise reset the value this
        // method branches on.
        val isBackground = liveController?.isInBackground() ?: false
        liveController?.setInBackground(false)
        liveController?.setBackgroundPlayEnabled(false)
        liveController?.stopBackgroundPlay()
        stopMusicService()
        postEvent("BasePlayerEventIsBackgroundPlay", false)
        if (isBackground && !isControllerReady()) {
            play()
        }
        // When the player view is visible, buffering tracking is seeded with the current position
        // (0 without a controller), a zero counter and the current time, then message 20100 is
        // queued 100 ms later.
        val player = xPlayerView
        if (player != null) {
            val visibilityListener = player.visibilityListener
            if (visibilityListener != null && visibilityListener.isVisible()) {
                val bufferingState = BufferingState.getOrCreate()
                bufferingState?.lastPosition = liveController?.getCurrentPosition() ?: 0
                bufferingState?.posChangedCounter = 0
                bufferingState?.startBufferingTime = System.currentTimeMillis()
                if (bufferingState != null) {
                    sendMessageDelayed(createMessage(20100, bufferingState), 100L)
                }
            }
        }
        // A resume from background skips super.onResume; in mini mode or with state 0 it posts a
        // pause so the restored view does not start playing.
        if (!isBackground) {
            super.onResume()
        } else {
            if (isMiniMode || state == 0) {
                postAction {
                    pause()
                }
            }
        }
    }

    override fun onDestroy() {
        if (liveController == null) {
            super.onDestroy()
        } else {
            // Unless an exit is pending, the controller is marked as in background, so the next
            // check starts background play.
            if (!isPendingExit()) {
                liveController?.setInBackground(true)
            }
            if (liveController?.isInBackground() == true) {
                liveController?.startBackgroundPlay()
            }
            val activity = activity
            if (activity != null && serviceBound) {
                try {
                    activity.unbindService(serviceConnection)
                    serviceBound = false
                } catch (illegalArgumentException: IllegalArgumentException) {
                    BLog.e(eventBus, "service is already bind , exception : " + illegalArgumentException.message)
                } catch (e: Exception) {
                    BLog.e(eventBus, "unknown exception : " + e.message)
                }

            }
            // The service is stopped only when the controller does not keep it alive, and the
            // service's static player reference is cleared only when nothing plays in the
            // background.
            if (liveController?.isServiceKeptAlive() == false) {
                stopMusicService()
            }
            if (liveController?.isBackgroundPlaying() == false) {
                BackgroundMusicService.player = null
            }
            super.onDestroy()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // With background music enabled the base save is skipped; background play is enabled only
        // if playback has not completed, e.g. completed=false and music enabled gives true.
        if (!isBackgroundMusicEnabled) {
            super.onSaveInstanceState(outState)
        }
        liveController?.setBackgroundPlayEnabled(liveController?.isCompleted() == false && isBackgroundMusicEnabled)
        if (liveController?.isBackgroundPlaying() == true && !isMusicServiceRunning) {
            startMusicService()
        }
    }

    override fun stop() {
        super.stop()
        liveController?.removePlayerControllerListener(playerEventListener)
    }

    override fun onPlayerEvent(event: Int, vararg args: Any?) {
        when (event) {
            // On this event a running music service is stopped; all other events are ignored.
            65568 -> {
                if (BackgroundMusicService.running) {
                    stopMusicService()
                }
            }
        }
    }

    override fun onCommand(cmd: Int, bundle: Bundle?): Boolean {
        return false
    }

    override fun pausePlayer() {
        // Parsed as A || (B && C): with params present and background music on, the base pause
        // never runs.
        if (playerParams == null || !isBackgroundMusicEnabled && !isControllerReady()) {
            super.pausePlayer()
        }
    }

    override val isPlayable: Boolean
        get() = if (isBackgroundMusicEnabled) true else super.isPlayable

    /**
     * Background music on makes the worker playable no matter what the base class decides.
     */
    override fun captureState(listener: SleepModeContract.SleepModeListener?) {
        // With background music on, playing goes on: the saved state is cleared instead of taken.
        if (playerParams != null && isBackgroundMusicEnabled) {
            listener?.onSleepModeEnd()
        } else {
            super.captureState(listener)
        }
    }

    override fun resumeIfSameVideo(listener: SleepModeContract.SleepModeListener?) {
        // With params present and background music on, the base resume is skipped, matching
        // captureState, which saves nothing in that case.
        if (playerParams == null || !isBackgroundMusicEnabled) {
            super.resumeIfSameVideo(listener)
        }
    }

    /**
     * Unbinds first if bound, then always sends the STOP action via startService, because a
     * started service keeps running after its last client unbinds.
     */
    private fun stopMusicService() {
        val activity = activity
        if (activity != null) {
            if (serviceBound) {
                try {
                    activity.unbindService(serviceConnection)
                    serviceBound = false
                } catch (e: Exception) {
                    BLog.e(eventBus, "unknown exception : " + e.message)
                }

            }
            try {
                val stopMusicIntent = Intent(activity, BackgroundMusicService::class.java)
                stopMusicIntent.action = "tv.danmaku.bili.ui.player.notification.AbsMusicService.STOP"
                activity.startService(stopMusicIntent)
            } catch (e: SecurityException) {
                BLog.e(eventBus, e.message)
            }

        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service !is BackgroundMusicService.LocalBinder) {
                BLog.e(eventBus, "Illegal service error -> $service")
            } else {
                val musicService = service.service
                if (musicService != null) {
                    // release ignores calls once unbound; otherwise it ends background play, stops
                    // the service, posts the unbind event, disables background play if the root
                    // view is missing or hidden, and finishes the activity.
                    musicService.setMusicProvider(object : LiveNotificationProvider(playerParams) {
                        override fun release() {
                            if (!serviceBound) {
                                return
                            }
                            val activity = activity ?: return
                            liveController?.setInBackground(false)
                            liveController?.stopBackgroundPlay()
                            stopMusicService()
                            postEvent("BasePlayerEventMusicServiceUnbind")
                            val inflateRootView = playerView?.inflateRootView(null)
                            if (inflateRootView == null || !inflateRootView.isShown) {
                                liveController?.setBackgroundPlayEnabled(false)
                            }
                            activity.finish()
                        }
                    })
                }
                if (musicService != null) {
                    // The controller gets musicServiceCallback, whose attachPlayer stores the
                    // PlayerCallback that later receives play-start and pause events.
                    musicService.attachPlayer(MusicPlaybackController(musicService, musicServiceCallback, liveController, playerCore?.prefAccessor))
                }
                liveController?.onBackgroundServiceBound()
                // Set only after the provider and controller are attached, so release and the
                // unbind paths see a fully set up service.
                serviceBound = true
                postEvent("BasePlayerEventIsBackgroundPlay", true)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            BLog.i(eventBus, "onServiceDisconnected:$name")
            // Cleared so later stopMusicService and onDestroy calls do not unbind a connection
            // that is already gone.
            serviceBound = false
        }
    }

    private val musicServiceCallback: PlayerContextListener = object : PlayerContextListener {
        override fun onAttached() {

        }

        override fun onDetached() {

        }

        override fun attachPlayer(player: PlayerCallback?) {
            playerWrapper = player
        }
    }

    private val isMusicServiceRunning: Boolean
        get() = BackgroundMusicService.running

    private fun startMusicService() {
        try {
            val activity = activity ?: return
            // Binds with BIND_AUTO_CREATE and also starts the service, so it outlives the binding;
            // extras carry a copy of the activity intent flagged as from-notification, the
            // activity class and, if found, its parent class. Any exception is swallowed.
            BackgroundMusicService.ended = true
            activity.bindService(Intent(activity, BackgroundMusicService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
            val intent = Intent(activity, BackgroundMusicService::class.java)
            val intent1 = activity.intent
            val passIntent: Intent?
            if (intent1 != null) {
                passIntent = Intent(intent1)
                passIntent.putExtra(fromNotificationKey, true)
                intent.putExtra("intent.data", passIntent)
            }
            intent.putExtra("activity.class", activity.javaClass)
            val mainActivityClass = findMainActivityClass()
            if (mainActivityClass != null) {
                intent.putExtra("activity.main.class", mainActivityClass)
            }
            activity.startService(intent)
        } catch (ignored: Exception) {
        }

    }

    /**
     * Events 233 and 234 are forwarded to the service's player as a play/pause toggle.
     */
    private val playerEventListener = PlayerContext.PlayerControllerListener { event, args ->
        if (event == 234 || event == 233) {
            playerWrapper?.onPlayPause()
        }
    }

    private fun findMainActivityClass(): Class<*>? {
        var mainActivityClass: Class<*>? = null
        val activity = activity
        if (activity != null) {
            try {
                // Reads the PARENT_ACTIVITY meta-data entry; if there is no meta-data or the class
                // cannot be loaded, the exception is logged and null is returned.
                val info = activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
                val className = info.metaData.getString("android.support.PARENT_ACTIVITY")
                if (className != null) {
                    mainActivityClass = Class.forName(className)
                }
            } catch (e: Exception) {
                BLog.e(eventBus, "MainActivity not found! " + e)
            }

        }
        return mainActivityClass
    }

    companion object {
        /**
         * Also used as the log tag through eventBus.
         */
        private const val TAG = "PlayerResumeWorker"
        private const val BUNDLE_KEY_FROM_NOTIFICATION = "bundle_key_from_notification"
    }
}
