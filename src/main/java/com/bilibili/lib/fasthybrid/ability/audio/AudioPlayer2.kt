/*
 * Implements one scripted audio object that page JavaScript drives through JavascriptInterface
 * getters, setters and methods, backed by a sound-pool player for small local files or a
 * MediaPlayerWrapper for larger or network sources. Setting src resolves the path, preparePlayer
 * picks or keeps the player kind, and prepare starts async loading. The player callbacks then move
 * a string state, starting at "idle", through values such as "preparing", "playing", "paused" and
 * "completed". Events reach the page through dispatchEvent on the main thread. Calls that touch
 * the player are mostly posted to audioOpHandler, while state checks run on the caller's thread,
 * and a companion-wide 500 ms timer emits onTimeUpdate for each playing instance.
 */
package com.bilibili.lib.fasthybrid.ability.audio

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.webkit.JavascriptInterface
import app.player.ErrorReporter2
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.runtime.BehaviorStateHolder
import com.bilibili.lib.fasthybrid.runtime.StateHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.utils.AudioFocusManager
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.normalizePath
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import org.json.JSONObject
import rx.Observable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

/**
 * Implements every player listener interface so preparePlayer can register this object on each new
 * player in one step.
 */
class AudioPlayer2(
    private val ability: InnerAudioAbility,
    private val fm: PackageFileManager,
    private val rootPath: String,
    private val clientId: String,
    private val jsCoreCallHandler: MessageReceiver,
    private val soundPool: SoundPoolWrapper,
    private val audioOpHandler: Handler
) : BufferingUpdateListener, CompletionListener, ErrorListener, InfoListener, PreparedListener,
    SeekCompleteListener, StateHolder<String> by BehaviorStateHolder<String>("idle") {

    /**
     * Created only by preparePlayer, and every src path that reaches preparePlayer sets source
     * first, so play() treats an empty source as "no player yet".
     */
    private lateinit var player: AudioPlayer
    /**
     * Play intent recorded while preparing: null means no request, true means play was asked for,
     * false means pause was asked for; onPrepared reads it and prepare clears it.
     */
    private var playWhenReady: Boolean? = null
    /**
     * Set when play() restarts preparation from "stopped" or "idle"; it stops onPrepared from
     * applying startTime.
     */
    private var playPending = false
    private var cachedDuration: Double = 0.0
    private var source: String = ""
    /**
     * Byte limit, here 204800; a cached file shorter than this, for example a 150 KB file of
     * 153600 bytes, gets the sound-pool player.
     */
    private var smallFileThreshold = 200 * 1024
    private var loaded = true

    /**
     * When false, play() returns at once and onPrepared parks in "prepared_paused" instead of
     * starting.
     */
    var playAllowed = true

    /**
     * Filled by onSomeEvent, and it only ever holds names from eventNames.
     */
    private val subscribedEvents = CopyOnWriteArraySet<String>()

    companion object {
        private val eventNames = arrayOf(
            "onCanplay",
            "onPlay",
            "onPause",
            "onStop",
            "onEnded",
            "onTimeUpdate",
            "onError",
            "onWaiting",
            "onSeeking",
            "onSeeked"
        )

        // Shared by all instances; the first access starts a single 500 ms interval that runs each
        // registered tick and skips ticks while the list is empty. The copy-on-write list lets
        // players add or remove ticks while the timer iterates.
        private val timeUpdateActions: CopyOnWriteArrayList<() -> Unit> by lazy {
            CopyOnWriteArrayList<() -> Unit>().also { that ->
                val empty: Observable<Long> =
                    Observable.interval(500, TimeUnit.MILLISECONDS).filter { that.size > 0 }
                empty.subscribeLogged<Long>("interval_currentTime") {
                    for (action: () -> Unit in that) {
                        action()
                    }
                }
            }
        }

        // Shared across instances; while true, updateFocus registers nothing and the focus
        // listener ignores duck, resume and pause, though onAlarm still pauses.
        var focusHeld = true
    }

    /**
     * Matching is case-sensitive: "Play" becomes "onPlay" and is kept, while "play" becomes
     * "onplay" and is ignored.
     */
    fun onSomeEvent(nameWithoutOn: String) {
        val eventName = "on$nameWithoutOn"
        if (eventName in eventNames) {
            subscribedEvents.add(eventName)
        }
    }

    private fun dispatchEvent(eventName: String, vararg data: Pair<String, Any>) {
        // The page tells instances apart by this object's hashCode, sent as a decimal string.
        val hashCode = hashCode()
        MainThread2.postToMainThread {
            jsCoreCallHandler.deliverToPage(
                buildJsonObject {
                    put("type", "audio")
                    put("event", eventName)
                    put("id", hashCode.toString())
                    // Pairs become a nested object, so "errCode" to 10003 yields
                    // {"errCode":10003}; the key is left out when no pairs are passed.
                    if (data.isNotEmpty()) put("data", JSONObject(mapOf(*data)))
                },
                ""
            )
        }
    }

    /**
     * Builds a player only when none exists or forceRecreate is set, releasing any old one first;
     * otherwise the current player stays, even if smallSize now points to the other kind.
     */
    private fun preparePlayer(smallSize: Boolean, forceRecreate: Boolean = false) {
        if (forceRecreate || !::player.isInitialized) {
            if (::player.isInitialized) {
                player.release()
            }
            if (smallSize) {
                player = SoundEffectPlayer.obtain(source, soundPool)
            } else {
                player = MediaPlayerWrapper()
                // Only MediaPlayerWrapper instances join ability.recentContexts, starting as
                // false; play() marks them true.
                ability.recentContexts[this] = false
            }

            player.run {
                // Copies the current volume and loop onto the new player, so values set before src
                // was assigned still take effect.
                setVolume(volume.toFloat(), volume.toFloat())
                setOnCompletionListener(this@AudioPlayer2)
                setOnSeekCompleteListener(this@AudioPlayer2)
                setOnBufferingUpdateListener(this@AudioPlayer2)
                setOnPreparedListener(this@AudioPlayer2)
                setOnErrorListener(this@AudioPlayer2)
                setOnInfoListener(this@AudioPlayer2)
            }

            player.setLooping(loop)

            // addIfAbsent keeps a recreated player from registering the same tick twice.
            timeUpdateActions.addIfAbsent(timeUpdateTick)
        }
    }

    /**
     * Runs on the interval's thread and only while the player is playing; a position of 12345 ms
     * becomes currentTime 12.345.
     */
    private val timeUpdateTick: () -> Unit = timeUpdateTick@{
        if (!::player.isInitialized || !player.isPlaying()) return@timeUpdateTick
        currentTime = player.getCurrentPosition() / 1000.0
        dispatchEvent("onTimeUpdate")
    }

    @get:JavascriptInterface
    var currentTime = 0.0
        private set

    @get:JavascriptInterface
    var buffered = 0.0
        private set

    /**
     * A player still in "idle" is fresh and skips reset; in any other state it is reset before the
     * new data source is set. Play intent is cleared, and onPrepared continues from "preparing".
     */
    private fun prepare(absolutePath: String) {
        var shouldReset: Boolean = true
        if (currentState == "idle") {
            shouldReset = false
        }
        if (shouldReset) {
            player.reset()
        }
        playWhenReady = null
        playPending = false
        currentState = "preparing"
        player.setDataSource(absolutePath)
        player.prepareAsync()
    }

    private val focusBehavior by lazy {
        AudioFocusListener()
    }

    @JavascriptInterface
    fun play() {
        if (!playAllowed) {
            return
        }
        if (source.isEmpty()) {
            dispatchEvent("onError", "errCode" to -1)
            return
        }

        // Marks this large player as recently played, then lets the ability trim its
        // recentContexts.
        if (player is MediaPlayerWrapper) {
            ability.recentContexts.remove(this)
            ability.recentContexts[this] = true
            ability.trimRecentContexts()
        }

        // During preparation only the intent is stored; onPrepared starts playback.
        if (currentState == "preparing") {
            playWhenReady = true
            return
        }
        // From "stopped" or "idle", the existing data source is prepared again with play
        // requested, and playPending keeps startTime from being applied.
        if (currentState == "stopped" || currentState == "idle") {
            playWhenReady = null
            player.prepareAsync()
            playPending = true
            currentState = "preparing"
            playWhenReady = true
            return
        }
        if (currentState == "destroyed" || currentState == "idle") {
            return
        }
        // The state is read inside the posted task, so two play() calls in a row send onPlay only
        // once.
        audioOpHandler.post {
            val originState = currentState
            currentState = "playing"
            player.start()
            if (originState != "playing") {
                dispatchEvent("onPlay")
            }
            updateFocus()
        }
    }

    @JavascriptInterface
    fun pause() {
        // While preparing, the pause is deferred to onPrepared, which then moves to "paused" and
        // sends onPause.
        when {
            currentState == "preparing" -> {
                playWhenReady = false
            }

            currentState == "stopped" ||
                    currentState == "completed" ||
                    currentState == "destroyed" ||
                    currentState == "prepared_paused" ||
                    currentState == "idle" -> {
                // PASS
            }

            else -> {
                audioOpHandler.post {
                    val originState = currentState
                    currentState = "paused"
                    player.pause()
                    if (originState != "paused") {
                        dispatchEvent("onPause")
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun stop() {
        // Runs at once on the caller's thread rather than through audioOpHandler, and sends onStop
        // only on the first of repeated calls.
        val originState = currentState
        currentState = "stopped"
        playWhenReady = null
        if (::player.isInitialized) {
            player.stop()
        }
        if (originState != "stopped") {
            dispatchEvent("onStop")
        }
    }

    @JavascriptInterface
    fun seek(sec: Double) {
        // Rejects negative times, times past duration and states where seeking cannot start;
        // because duration is 0.0 in "idle" and "stopped", and !(sec <= duration) is true for NaN,
        // those inputs are dropped too. With duration 30.0, seek(30.0) passes and seek(31.0) does
        // not.
        if (sec < 0 || currentState == "preparing" || currentState == "stopped" || currentState == "destroyed" || currentState == "seeking" || !(sec <= duration)) {
            return
        }
        audioOpHandler.post {
            currentState = "seeking"
            // Seconds become milliseconds, so 2.5 becomes 2500.
            player.seekTo((sec * 1000).toInt())
            dispatchEvent("onSeeking")
        }
    }

    /**
     * Marks the state destroyed, stops its time tick and focus handling, and detaches every
     * listener before releasing, so the released player sends no more callbacks here.
     */
    fun release() {
        currentState = "destroyed"
        resetState()
        timeUpdateActions.remove(timeUpdateTick)
        AudioFocusManager.unregisterBehavior(focusBehavior)
        if (::player.isInitialized) player.run {
            setOnCompletionListener(null)
            setOnSeekCompleteListener(null)
            setOnBufferingUpdateListener(null)
            setOnPreparedListener(null)
            setOnErrorListener(null)
            setOnInfoListener(null)
            release()
        }
    }

    @JavascriptInterface
    fun destroy() {
        release()
    }

    private fun updateFocus() {
        // Focus behaviour is registered only when the shared focusHeld flag is false.
        if (!focusHeld) {
            AudioFocusManager.registerBehavior(focusBehavior)
        }
    }

    private inner class AudioFocusListener : AudioFocusManager.AudioBehavior() {
        override fun getClientId(): String = this@AudioPlayer2.clientId

        /**
         * Ducking drops the volume to 0.1 but leaves _volume untouched, so onResume can restore
         * it.
         */
        override fun onDuck() {
            if (!focusHeld && this@AudioPlayer2::player.isInitialized) {
                player.setVolume(0.1f, 0.1f)
            }
        }

        /**
         * focusChange names the kind of loss being recovered from: a transient loss resumes
         * playback, and a can-duck loss restores the stored volume.
         */
        override fun onResume(focusChange: Int) {
            if (!focusHeld) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    play()
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    if (this@AudioPlayer2::player.isInitialized) {
                        player.setVolume(volume.toFloat(), volume.toFloat())
                    }
                }
            }
        }

        override fun onPause() {
            if (!focusHeld) {
                pause()
            }
        }

        /**
         * Pauses whatever the value of focusHeld.
         */
        override fun onAlarm() {
            pause()
        }
    }

    @get:JavascriptInterface
    @set:JavascriptInterface
    var obeyMuteSwitch = false


    private var _volume: Double = 1.0

    /**
     * Accepted range is 0.0 to 1.0; a value such as 1.5 sends onError with -1 and keeps the old
     * volume. Without a player the value is only stored and applied later by preparePlayer.
     */
    @get:JavascriptInterface
    var volume: Double
        get() = _volume
        @JavascriptInterface
        set(value) {
            if (value > 1.0 || value < 0f) {
                dispatchEvent("onError", "errCode" to -1)
                return
            }

            _volume = value
            if (::player.isInitialized) {
                audioOpHandler.post {
                    player.setVolume(value.toFloat(), value.toFloat())
                }
            }
        }

    @get:JavascriptInterface
    var src: String
        get() = source
        @JavascriptInterface
        set(value) {
            if (value.isEmpty()) {
                dispatchEvent("onError", "errCode" to -1)
                return
            }
            if (source == value) {
                return
            }
            // The player is recreated only when switching from a non-http source to an http one,
            // so a sound-pool player gives way to a MediaPlayerWrapper, while an http-to-http
            // change keeps the current player.
            if (value.startsWith("https://") || value.startsWith("http://")) {
                val initNetworkPlayer = !source.startsWith("http") && value.startsWith("http")
                source = value
                preparePlayer(false, initNetworkPlayer)
                prepare(source)
                return
            } else {
                // Cache entries map a src to its absolute path and byte length, so a repeated
                // local src skips file lookup.
                val pair = ability.getCache()[value]
                if (pair != null) {
                    source = value
                    preparePlayer(pair.second < smallFileThreshold)
                    prepare(pair.first)
                    return
                }

                // A path under rootPath is cached only if its normalized form still begins with
                // rootPath plus "/"; a value that normalizes outside the root, for example through
                // "..", sends 10003 instead.
                val file: File = File(rootPath, value)
                if (file.exists() && file.isFile) {
                    val filePath: String? = normalizePath(file.absolutePath)
                    if (filePath != null && filePath.startsWith("$rootPath/")) {
                        ability.getCache()[value] = filePath to file.length()
                    } else {
                        dispatchEvent("onError", "errCode" to 10003)
                    }
                } else {
                    // Otherwise the value goes through the file manager's protocol resolution for
                    // the current user, and exceptions are reported rather than thrown.
                    val filePath: String = try {
                        fm.resolveProtocolPath(value, PassportManager.getUserId())
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                        ""
                    }
                    val realFile: File = File(filePath)
                    if (realFile.exists() && realFile.isFile) {
                        ability.getCache()[value] = filePath to realFile.length()
                    } else {
                        dispatchEvent("onError", "errCode" to 10003)
                    }
                }

                // source and the player change only when one of the branches above added a cache
                // entry.
                ability.getCache()[value]?.let { pair ->
                    source = value
                    preparePlayer(pair.second < smallFileThreshold)
                    prepare(pair.first)
                }
            }

        }

    /**
     * Reports 0.0 in "idle", "destroyed" and "stopped"; otherwise it converts the player's
     * millisecond duration to seconds.
     */
    @get:JavascriptInterface
    val duration: Double
        get() = if (currentState == "idle" || currentState == "destroyed" || currentState == "stopped") 0.0 else if (::player.isInitialized) player.getDuration() / 1000.0 else cachedDuration


    private var _startTime: Double = 0.0

    @get:JavascriptInterface
    @set:JavascriptInterface
    var startTime: Double
        get() = _startTime
        set(value) {
            // Negative values are clamped, so -3.0 is stored as 0.0.
            _startTime = if (value < 0) 0.0 else value
        }

    private var _autoplay = false

    @get:JavascriptInterface
    @set:JavascriptInterface
    var autoplay: Boolean
        get() = _autoplay
        set(value) {
            // Turning autoplay on after a preparation that waited in "prepared_paused" starts
            // playback at once.
            _autoplay = value
            if (value && currentState == "prepared_paused") {
                play()
            }
        }
    private var _loop = false

    @get:JavascriptInterface
    @set:JavascriptInterface
    var loop: Boolean
        get() = _loop
        set(value) {
            // Repeated values are ignored, and a real change reaches an existing player through
            // audioOpHandler.
            if (value == loop) return
            _loop = value
            if (::player.isInitialized) {
                audioOpHandler.post { player.setLooping(value) }
            }
        }


    /**
     * Reports true when no player has been created.
     */
    @get:JavascriptInterface
    val paused: Boolean
        get() = if (::player.isInitialized) !player.isPlaying() else true

    fun hasPlayer(): Boolean {
        return if (::player.isInitialized) player.isPrepared() else false
    }

    /**
     * When the media server dies, the broken player is released and replaced by one of the same
     * kind: a small sound-pool player only for a cached local file under the threshold. Returning
     * true marks the error handled.
     */
    override fun onError(mp: AudioPlayer, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // drop the broken player and stop its time updates
            mp.release()
            timeUpdateActions.remove(timeUpdateTick)
            val small = when {
                source.startsWith("https://") || source.startsWith("http://") -> false
                ability.getCache()[source]?.let { pair -> pair.second < smallFileThreshold } == true -> true
                else -> false
            }
            // preparePlayer re-adds the tick removed just above.
            preparePlayer(small, true)
            dispatchEvent("onError", "errCode" to -1)
            return true
        }

        // Maps extra to page error codes: IO failures give 10002 for http sources and 10003 for
        // local ones, malformed or unsupported media gives 10004, -110 is treated like a network
        // IO failure, and anything else gives 10001.
        when (extra) {
            MediaPlayer.MEDIA_ERROR_IO -> when {
                source.startsWith("http://") || source.startsWith("https://") -> {
                    dispatchEvent("onError", "errCode" to 10002)
                }
                else -> {
                    dispatchEvent("onError", "errCode" to 10003)
                }
            }

            MediaPlayer.MEDIA_ERROR_MALFORMED, MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                dispatchEvent("onError", "errCode" to 10004)
            }

            -110 -> {
                dispatchEvent("onError", "errCode" to 10002)
            }

            else -> {
                dispatchEvent("onError", "errCode" to 10001)
            }
        }
        return true
    }

    override fun onCompletion(mp: AudioPlayer) {
        currentState = "completed"
        dispatchEvent("onEnded")
    }

    /**
     * The new state follows whether the player is actually playing, so onSeeked is always followed
     * by onPlay or onPause, and currentTime is refreshed to the landed position.
     */
    override fun onSeekComplete(mp: AudioPlayer) {
        val isPlaying: Boolean = mp.isPlaying()
        currentState = if (isPlaying) "playing" else "paused"
        dispatchEvent("onSeeked")
        dispatchEvent(if (isPlaying) "onPlay" else "onPause")
        currentTime = mp.getCurrentPosition() / 1000.0
    }

    override fun onBufferingUpdate(mp: AudioPlayer, percent: Int) {
        val duration: Int = mp.getDuration()
        if (duration < 0) {
            buffered = 0.0
        } else {
            // Buffered seconds are the duration times the percent; 60000 ms at 40 percent gives
            // 24.0, and a negative duration gives 0.0.
            buffered = duration / 1000.0 * percent / 100
        }
    }

    /**
     * With autoplay on, a null or true intent starts playback if allowed, and a false intent
     * pauses. Without autoplay, only a true intent starts playback, and a null intent waits in
     * "prepared_paused" for play() or the autoplay setter; blocked playback also waits there.
     */
    override fun onPrepared(mp: AudioPlayer) {
        dispatchEvent("onCanplay")
        if (_autoplay) {
            if (playWhenReady == null) {
                if (playAllowed) {
                    currentState = "playing"
                    mp.start()
                    dispatchEvent("onPlay")
                    updateFocus()
                } else {
                    currentState = "prepared_paused"
                }
            } else if (playWhenReady == true) {
                if (playAllowed) {
                    currentState = "playing"
                    mp.start()
                    dispatchEvent("onPlay")
                    updateFocus()
                } else {
                    currentState = "prepared_paused"
                }
            } else {
                currentState = "paused"
                dispatchEvent("onPause")
            }
        } else if (playWhenReady == null) {
            currentState = "prepared_paused"
        } else if (playWhenReady == true) {
            if (playAllowed) {
                currentState = "playing"
                mp.start()
                dispatchEvent("onPlay")
                updateFocus()
            } else {
                currentState = "prepared_paused"
            }
        } else {
            currentState = "paused"
            dispatchEvent("onPause")
        }
        // startTime is applied only on a normal prepare, not when play() restarted from "stopped"
        // or "idle".
        if (startTime != 0.0 && !playPending) {
            seek(startTime)
        }
    }

    /**
     * Buffering start sends onWaiting, and buffering end restores "playing" or "paused" from the
     * player itself; returning false leaves the info unhandled.
     */
    override fun onInfo(mp: AudioPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                currentState = "buffering"
                dispatchEvent("onWaiting")
            }

            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                currentState = if (mp.isPlaying()) "playing" else "paused"
            }
        }
        return false
    }
}
