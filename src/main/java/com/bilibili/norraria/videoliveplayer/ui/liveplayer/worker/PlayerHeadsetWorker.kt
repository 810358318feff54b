/*
 * Connects the live player to system media controls and headset plugging. A MediaSessionCompat
 * created in onCreate receives transport callbacks and publishes a playing or paused state.
 * onStart and onStop switch the session on and off and register or drop a local-broadcast receiver
 * for the lock-screen actions, while onDestroy unregisters the headset receiver and releases the
 * session. Play and pause requests become player events, and skip next and previous are reused to
 * step the music volume by 10%. Plugging in a headset caps the music volume at 66% and reports the
 * resulting level.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.player.AudioVolumeHelper
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.ui.player.notification.MediaButtonReceiver
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 *
 * 耳机事件监听
 * 系统音乐控制面板相关能力
 *
 */

class PlayerHeadsetWorker : BasePlayerWorker(), IMediaPlayer.OnPreparedListener {
    /**
     * Lifecycle callbacks drive onCreate, onStart, onStop and onDestroy below; the prepared
     * listener marks the session as playing once media is ready.
     */
    override fun start() {
        playerCore?.addLifecycleCallbacks(this)
        playerCore?.addOnPreparedListener(this)
    }

    override fun stop() {
    }


    private val tag = "PlayerHeadsetWorker"

    /**
     * Last seen headset "state" extra; starting at 0 means the first event reporting 1 counts as a
     * plug-in.
     */
    private var headsetState: Int = 0
    /**
     * Prevents registering the headset receiver twice, and prevents unregistering it when it was
     * never registered.
     */
    private var receiverRegistered: Boolean = false

    override fun onCreate(bundle: Bundle?) {
        context?.let {
            //创建MediaSession
            val mediaButtonReceiver = ComponentName(it, HeadsetMediaButtonReceiver::class.java)
            try {
                // If this constructor throws, the failure is only logged; mediaSession stays null
                // and every later session call is skipped by the safe calls.
                mediaSession = MediaSessionCompat(it, "PlayerHeadsetWorker.Session", mediaButtonReceiver, null)
                mediaSession?.setCallback(MediaSessionCallback())
                mediaSession?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
                mediaSession?.setPlaybackToLocal(AudioManager.STREAM_MUSIC)
                // isLandscapeMode picks the initial state published to the system: playing when
                // true, paused otherwise.
                if (isLandscapeMode) {
                    setPlayingState()
                } else {
                    setPausedState()
                }
            } catch (e: RuntimeException) {
                BLog.e(tag, "can not create media session because :${e.message}")
            }

            //创建 耳机事件监听 Receiver
            registerHeadsetReceiver()
        }
    }

    override fun onStart() {
        setMediaSessionActive(true)

        //创建 Lockscreen Action Receiver
        context?.let {
            // A fresh receiver is created on each onStart and set back to null in onStop, so each
            // start/stop pair registers and unregisters one instance.
            mediaActionReceiver = MediaActionReceiver()
            mediaActionReceiver?.registerActions(it)
        }
    }


    override fun onStop() {
        //移除 Lockscreen Action Receiver
        context?.let {
            mediaActionReceiver?.unregisterActions(it)
            mediaActionReceiver = null
        }
        setMediaSessionActive(false)
    }

    override fun onDestroy() {
        unregisterHeadsetReceiver()

        mediaSession?.setCallback(null)
        mediaSession?.release()

    }

    /**
     * Once the player is prepared, the session is set to playing and active, regardless of the
     * state set in onCreate.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        setPlayingState()
        setMediaSessionActive(true)
    }


    private var mediaActionReceiver: MediaActionReceiver? = null

    private var mediaSession: MediaSessionCompat? = null

    private fun setMediaSessionActive(active: Boolean) {
        mediaSession?.isActive = active
    }

    private fun setPlayingState() {
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
    }

    private fun setPausedState() {
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
    }

    private fun updatePlaybackState(state: Int) {
        val stateBuilder = PlaybackStateCompat.Builder()
                .setActions(buildPlaybackActions())
        // The position falls back to 0 without a controller; a speed of 0f tells the system not to
        // advance the position between updates.
        val playerPosition: Long = liveController?.currentPosition?.toLong() ?: 0
        stateBuilder.setState(state, playerPosition, 0f, SystemClock.elapsedRealtime())
        mediaSession?.setPlaybackState(stateBuilder.build())
    }


    /**
     * ACTION_PAUSE is advertised only in landscape mode; play, toggle, stop and both skips are
     * always offered.
     */
    private fun buildPlaybackActions(): Long {
        var actions = PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        if (isLandscapeMode) {
            actions = actions or PlaybackStateCompat.ACTION_PAUSE
        }
        return actions
    }

    /**
     * 减小音量 10% 逐级递减
     */
    private fun decreaseVolume() {
        context?.let {
            // For example, a ratio of 0.35 with a maximum of 15 becomes 0.25 * 15 = 3.75, which is
            // truncated to 3.
            var oldV = AudioVolumeHelper.getVolumeRatio(it, AudioManager.STREAM_MUSIC)
            oldV -= 0.1f
            if (oldV < 0)
                oldV = 0f//防止溢出
            val volume = (oldV * AudioVolumeHelper.getMaxVolume(it, AudioManager.STREAM_MUSIC)).toInt()
            AudioVolumeHelper.setVolume(it, AudioManager.STREAM_MUSIC, volume)
        }

    }

    /**
     * 增大音量 10% 逐级递增
     */
    private fun increaseVolume() {
        context?.let {
            // For example, a ratio of 0.95 becomes 1.05, is clamped to 1, and the volume is set to
            // the maximum.
            var oldV = AudioVolumeHelper.getVolumeRatio(it, AudioManager.STREAM_MUSIC)
            oldV += 0.1f
            if (oldV > 1)//防止溢出
                oldV = 1f
            val volume = (oldV * AudioVolumeHelper.getMaxVolume(it, AudioManager.STREAM_MUSIC)).toInt()
            AudioVolumeHelper.setVolume(it, AudioManager.STREAM_MUSIC, volume)
        }

    }


    //系统　手机控制面板
    private inner class MediaActionReceiver : BroadcastReceiver() {

        fun registerActions(context: Context) {
            //注册 lockscreen系统 控制面板 button 监听事件
            val intentFilter = IntentFilter()
            intentFilter.addAction(LockScreenActions.playAction)
            intentFilter.addAction(LockScreenActions.pauseAction)
            intentFilter.addAction(LockScreenActions.playPauseAction)
            intentFilter.addAction(LockScreenActions.prevAction)
            intentFilter.addAction(LockScreenActions.nextAction)
            intentFilter.addAction(LockScreenActions.stopAction)
            // LocalBroadcastManager delivers only broadcasts sent through it within this process,
            // so these actions must be sent the same way.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter)
        }

        fun unregisterActions(context: Context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }

        override fun onReceive(ctx: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == LockScreenActions.playAction) {
                postEvent("LivePlayerEventPlay")
            } else if (action == LockScreenActions.playPauseAction) {
                // The published state is flipped by isLandscapeMode before the toggle event is
                // posted: paused when true, playing otherwise.
                if (isLandscapeMode) {
                    setPausedState()
                } else {
                    setPlayingState()
                }
                postEvent("LivePlayerEventTogglePlay")
            } else if (action == LockScreenActions.prevAction) {
                // Previous and next are mapped to volume down and up, not to track changes.
                decreaseVolume()
            } else if (action == LockScreenActions.nextAction) {
                increaseVolume()
            } else if (action == LockScreenActions.stopAction || action == LockScreenActions.pauseAction) {
                // Stop and pause both post the same pause event.
                postEvent("LivePlayerEventPause")
            }
        }


    }

    private inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        // 暂停
        override fun onPause() {
            // Both onPause and onPlay post the toggle event, so the player flips its own state;
            // the published state is set to match the request.
            postEvent("LivePlayerEventTogglePlay")
            setPausedState()
        }

        // 播放
        override fun onPlay() {
            postEvent("LivePlayerEventTogglePlay")
            setPlayingState()
        }


        // 增大音量
        override fun onSkipToNext() {
            increaseVolume()
        }

        // 减小音量
        override fun onSkipToPrevious() {
            decreaseVolume()
        }
    }

    /**
     * Component handed to the session in onCreate as its media button receiver; it adds nothing to
     * MediaButtonReceiver.
     */
    class HeadsetMediaButtonReceiver : MediaButtonReceiver()

    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            when (action) {
                Intent.ACTION_HEADSET_PLUG -> if (intent != null && intent.hasExtra("state")) {
                    var state = intent.getIntExtra("state", 0)
                    // Only changes of state are acted on, so repeated broadcasts with the same
                    // state are ignored.
                    if (headsetState != state) {
                        headsetState = state
                        if (state == 1) {
                            //插入耳机
                            var context = BiliContext.getApplication()
                            val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

                            val streamVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                            val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0

                            // A missing AudioManager yields a maxVolume of 0, which skips both the
                            // cap and the report and avoids dividing by zero.
                            if (maxVolume != 0) {
                                // For example, a volume of 12 with a maximum of 15 gives 0.8 >
                                // 0.66, so the volume is set to (15 * 0.66).toInt() = 9 with the
                                // system volume UI shown.
                                val volumeRatio = streamVolume.toFloat() / maxVolume

                                // 超过最大音量的66%时降到66%
                                if (volumeRatio > 0.66) {
                                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume * 0.66).toInt(), AudioManager.FLAG_SHOW_UI)
                                }

                                // The report is posted after any capping whenever an activity is
                                // attached, even if the volume was already below 66%.
                                activity?.let {
                                    val percent = AudioVolumeHelper.getVolume(it, AudioManager.STREAM_MUSIC)
                                    postEvent("BasePlayerEventNewUiInfoReport", "vplayer_headphone_volume_click", percent.toString())
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    private fun registerHeadsetReceiver() {
        // Called only from onCreate; if no activity is attached at that point, the receiver is not
        // registered for this lifecycle.
        if (!receiverRegistered && activity != null) {
            val intentFilter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
            activity?.registerReceiver(headsetReceiver, intentFilter)
            receiverRegistered = true
        }
    }

    private fun unregisterHeadsetReceiver() {
        if (receiverRegistered) {
            // Errors from unregistering are swallowed, and the flag is cleared either way.
            try {
                activity?.unregisterReceiver(headsetReceiver)
            } catch (e: Exception) {
            }
            receiverRegistered = false
        }
    }


}
