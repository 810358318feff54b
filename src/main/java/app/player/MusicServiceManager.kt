/*
 * Starts, binds and tears down the background music service for the player's Activity. start does
 * this only when the service is not already running, background music is enabled and music is not
 * restricted. onServiceConnected then installs a notification provider and a
 * MultitypePlaybackController and marks the manager as bound. The bound flag decides whether
 * unbinding happens and whether the running flag is updated. stopService2 unbinds, drops the media
 * subscriptions and stops the service.
 */
package app.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.bilibili.base.BiliContext
import com.bilibili.multitypeplayer.player.MultiTypePlayer
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService

/**
 * 功能：控制播放器的后台音乐服务
 *
 * Service -> [BackgroundMusicService.LocalBinder] -> [BackgroundMusicService]
 * [BackgroundMusicService] -> attachPlayer -> [MultitypePlaybackController]
 * [BackgroundMusicService] -> setMusicProvider -> [MusicNotificationProvider]
 */
class MusicServiceManager(private val player: MultiTypePlayer) {

    private val fromNotificationKey = "bundle_key_from_notification"
    private val logTag = "MTMusicServiceManager"

    /**
     * clear() unsubscribes the current entries but leaves the container usable for the next start.
     */
    private var subscriptions = CompositeSubscription()
    private var playbackListener: TeenagerModeManager.ForegroundListener? = null
    private var bound: Boolean = false

    fun stop() {
        stopService2()
    }

    fun start(bundle: Bundle?) {
        val enableBg = PlayerSettings.PlaybackSettings.isBackgroundMusicEnabled(BiliContext.getApplication())
        if (!BackgroundMusicService.running && enableBg && !TeenagerModeManager.getInstance().isRestricted("music")) {
            startService2()
        }
    }

    fun release() {
        unbindService()
        stopService2()
        BackgroundMusicService.player = null
    }

    private fun startService2() {
        try {
            val activity = player.getContext()
            // A finishing Activity gets no service, and bound keeps its old value.
            if (activity.isFinishing) {
                return
            }
            BackgroundMusicService.ended = true
            val intent = Intent(player.getContext(), BackgroundMusicService::class.java)
            // Binding comes first so onServiceConnected can attach the player. Starting the
            // service afterwards keeps it running after an unbind, until stopService is called.
            player.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)

            val intent2 = Intent(player.getContext(), BackgroundMusicService::class.java)
            // A copy of the Activity's launch intent, marked with fromNotificationKey, is passed
            // as intent.data. The original intent is not changed.
            val notificationIntent = activity.intent?.let {
                Intent(it).apply {
                    putExtra(fromNotificationKey, true)
                }
            }
            if (notificationIntent != null) {
                intent2.putExtra("intent.data", notificationIntent)
            }
            intent2.putExtra("activity.class", player.getContext().javaClass)
            // This is null when the Activity declares no parent in its meta-data.
            intent2.putExtra("activity.main.class", getMainActivityClass())
            subscribeMediaChanges()
            player.getContext().startService(intent2)
            registerPlaybackListener()
        } catch (e: Exception) {
            BLog.e(logTag, e)
            bound = false
        }
    }

    private fun subscribeMediaChanges() {
        subscriptions.addAll(player.observeCurrent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each new current item sets the shared running flag again, but only while
                    // bound.
                    if (bound) {
                        setRunning(true)
                    }
                }
        )
    }

    private fun stopService2() {
        // Unbinding also unregisters the foreground listener, so its release callback stops
        // arriving after a stop.
        unbindService()
        subscriptions.clear()
        try {
            val intent = Intent(player.getContext(), BackgroundMusicService::class.java)
            player.getContext().stopService(intent)
        } catch (e: Exception) {
            BLog.e(logTag, e)
        }
    }

    private fun unbindService() {
        val activity = player.getContext()
        // bound prevents a second unbind. The catch handles the system rejecting a connection it
        // no longer has registered, and bound is reset either way.
        if (bound) {
            try {
                activity.unbindService(connection)
            } catch (e: IllegalArgumentException) {
                BLog.e(logTag, "WTF! Service not registered when serviceBind is true!!")
            }
            bound = false
        }
        unregisterPlaybackListener()
    }

    private fun registerPlaybackListener() {
        // The listener is created once and reused, so repeated starts register the same instance.
        if (playbackListener == null) {
            playbackListener = object : TeenagerModeManager.ForegroundListener {
                override fun onStateChanged(byUser: Boolean, foregroundPoint: Boolean) {
                    // A state change made by the user releases the whole manager, which also
                    // clears BackgroundMusicService.player.
                    if (byUser) {
                        release()
                    }
                }

                override fun onModeChanged(byUser: Boolean) {
                    if (byUser && player.isPrepared()) {
                        player.dispatchEvent("multitypebackground_playing_pause")
                    }
                }
            }
        }
        playbackListener?.let { TeenagerModeManager.getInstance().register(it, "music") }
    }

    private fun unregisterPlaybackListener() {
        playbackListener?.let { TeenagerModeManager.getInstance().unregister(it) }
    }

    private fun getMainActivityClass(): Class<*>? {
        val activity = player.getContext()
        return try {
            val activityInfo = activity.packageManager.getActivityInfo(
                    activity.componentName, PackageManager.GET_META_DATA)
            // Reads the parent activity class name from this Activity's manifest meta-data. A
            // missing entry is turned into an exception, so both failure cases return null.
            val parentActivity = activityInfo.metaData?.getString("android.support.PARENT_ACTIVITY")
                    ?: throw NullPointerException()
            Class.forName(parentActivity)
        } catch (e: Exception) {
            null.also { BLog.e(logTag, "MainActivity not found! $e") }
        }
    }

    private val connection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i(logTag, "onServiceDisconnected:$name")
            this@MusicServiceManager.bound = false
            player.dispatchEvent("multitypebackground_service_unbind")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of any other type is logged and ignored, and bound stays false.
            if (service !is BackgroundMusicService.LocalBinder) {
                BLog.e(logTag, "Illegal service error -> $service")
                return
            } else {
                service.service.let {
                    it.setMusicProvider(object : MusicNotificationProvider(player) {

                        // Acts only while bound. Once stopService2 has reset bound, a second
                        // release does nothing.
                        override fun release() {
                            if (bound) {
                                setRunning(false)
                                stopService2()
                                this@MusicServiceManager.player.dispatchEvent("multitypebackground_service_unbind")
                            }
                        }

                    })
                    // The controller subscribes to player events as soon as it is constructed.
                    it.attachPlayer(MultitypePlaybackController(player, it))
                }
            }
            this@MusicServiceManager.bound = true
            player.dispatchEvent("multitypebackground_service_bind")
        }
    }

    companion object {

        /**
         * Shared by every manager instance through the companion object.
         */
        private var running: Boolean = false

        fun setRunning(running: Boolean) {
            Companion.running = running
        }

        fun isRunning(): Boolean {
            return running
        }

    }
}
