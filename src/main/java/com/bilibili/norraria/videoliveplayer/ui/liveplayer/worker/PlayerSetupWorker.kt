/*
 * Drives live-player setup as a worker. start caches the factories from the player delegate and
 * subscribes to the resolve event, and that event makes resolvePlayer build a fresh PlayerEngine
 * and submit its init as a worker task. Handler messages then finish setup: 10101 picks a
 * PlayerCodecConfig and stores it as the controller's render state, 10207 and 10209 mark subtitles
 * resolved for danmaku, and 10211 registers the player listener and attaches the controller to the
 * root view. stop releases the engine, cancels any pending init and unregisters the listener.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.content.Context
import android.os.Handler
import android.os.Message
import app.player.ComponentFactory
import app.player.EventDispatcher
import app.player.IjkPlayerAdapter
import app.player.MediaResolverFactory
import app.player.PlayerContext
import app.player.PlayerEngine
import app.player.PlayerEngineFactory
import app.player.PlayerExtensionFactory
import app.player.PluginFactory
import app.player.ResourceConverter
import app.player.SegmentResolverProviderFactory
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector
import com.bilibili.lib.media.resource.PlayerCodecConfig
import java.util.concurrent.Future
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer

/**
 * 播放器的初始化流程
 *
 */
class PlayerSetupWorker : BasePlayerWorker(), Handler.Callback {
    private var engineContext: Context? = null
    private var playerContext: PageSelector? = null
    private var mPlayerCompent: PlayerEngine? = null
    /**
     * Future of the engine init submitted by resolvePlayer; a new resolve or stop cancels it.
     */
    private var pendingTask: Future<*>? = null
    private val mLock = Any()
    /**
     * True while playerEventListener is registered; event 235 and stop clear it so a later 10211
     * can register again.
     */
    private var playerRegistered = false
    private var componentFactory: PlayerEngineFactory? = null
    private var playerFactory: ComponentFactory? = null
    private var pluginFactory: PluginFactory? = null
    private var resolverFactory: SegmentResolverProviderFactory? = null
    private var mMediaResolverFactory: MediaResolverFactory? = null
    private var extensionFactory: PlayerExtensionFactory? = null
    /**
     * Factories are read once here, so resolvePlayer uses what the delegate held at start.
     */
    override fun start() {
        playerCore?.addHandlerCallback(this)
        componentFactory = playerCore?.playerDelegate?.layoutConfig
        playerFactory = playerCore?.playerDelegate?.playerEvents
        pluginFactory = playerCore?.playerDelegate?.playerCallbacks
        resolverFactory = playerCore?.playerDelegate?.playerSettings
        mMediaResolverFactory = playerCore?.playerDelegate?.settings
        extensionFactory = playerCore?.playerDelegate?.videoSource

        // 添加事件订阅者
        subscribeEvents(
            EventDispatcher.EventListener { event, args ->
                when (event) {
                    "LivePlayerEventRunPlayerContextResolveTask" -> resolvePlayer()
                    else -> {}
                }
            },
            "LivePlayerEventRunPlayerContextResolveTask" // 解析播放器
        )
    }

    override fun handleMessage(msg: Message?): Boolean {
        val liveController = liveController
        if (msg == null) return false
        // While the controller is busy every message is consumed without processing, and a 10101
        // also clears busy so the next codec resolve runs.
        if (liveController?.isBusy == true) { //非正常播放，不进行解析
            // 收到解析消息时复位 busy
            if (msg.what == 10101) {
                liveController!!.isBusy = false
            }
            return true
        }

        // Throws IllegalArgumentException for any message past the busy check when no codec config
        // strategy is set.
        val strategy = requireNotNull(playerCore?.codecConfigStrategy) { "please set ConfigStrategy to LiveBusinessDispatcher" }

        when (msg.what) {
            10101 -> {
                val codec = ResourceConverter.toCodecConfig(
                    if (liveController != null) liveController!!.renderState else null
                )
                // A player is already chosen and the source is not QQ: only a Tencent choice is
                // re-resolved by the strategy and written back, and either way the method returns
                // here.
                if (PlayerCodecConfig.Player.NONE != codec.player) {
                    if (playerContext?.mParams?.videoParams?.isQqSource != true) {
                        if (PlayerCodecConfig.Player.TENCENT_PLAYER == codec.player) {
                            val tencentConfig = strategy.resolveCodecConfig(
                                engineContext,
                                playerContext?.mParams?.videoParams
                            )
                            if (liveController != null) {
                                liveController!!.renderState = ResourceConverter.fromCodecConfig(tencentConfig)
                            }
                        }
                        return false
                    }
                }
                var config: PlayerCodecConfig? = null
                val pParams = playerContext?.mParams
                // A QQ source gets the Tencent player with type 1, keeping the current mode only
                // if Tencent was already chosen.
                if (playerContext != null && pParams != null && pParams.videoParams != null &&
                    pParams.videoParams!!.isQqSource) {
                    //腾讯源强制使用腾讯播放器
                    config = PlayerCodecConfig()
                    config.player = PlayerCodecConfig.Player.TENCENT_PLAYER
                    if (PlayerCodecConfig.Player.TENCENT_PLAYER == codec.player) {
                        config.mode = codec.mode
                    }
                    config.type = 1
                    //当前不是腾讯播放器时切换为腾讯
                    if (PlayerCodecConfig.Player.NONE != codec.player && PlayerCodecConfig.Player.TENCENT_PLAYER != codec.player) {
                        // Reached when switching from another chosen player to Tencent, so the
                        // state is written and the controller's slots reset.
                        if (liveController != null) {
                            liveController!!.renderState =
                                ResourceConverter.fromCodecConfig(config)
                        }
                        if (liveController != null) liveController!!.resetSlots()
                    }
                }
                // Without a QQ source this is reached only when the current player is NONE, so the
                // strategy picks the config.
                if (config == null) {
                    val vParams = playerContext?.mParams
                    config = strategy.resolveCodecConfig(
                        engineContext,
                        if (playerContext != null) vParams?.videoParams else null
                    )
                }
                if (liveController != null) {
                    liveController!!.renderState = ResourceConverter.fromCodecConfig(
                        config
                    )
                }
            }

            10207, 10209 -> {
                sendSubtitleResolved()
            }

            // The controller is attached to the root view from inflateRootView(null) only when not
            // already attached to it.
            10211 -> {
                // 注册播放器监听
                registerPlayerListener()
                val rootView = playerCore?.playerAdapter?.inflateRootView(null)
                if (liveController != null && !liveController!!.isAttachedTo(rootView)) {
                    liveController!!.attachToView(rootView)
                }
            }
        }
        return false
    }

    /**
     * The init task is cancelled with interrupt, and playerRegistered is cleared so the next 10211
     * registers the listener again.
     */
    override fun stop() {
        mPlayerCompent?.release()
        mPlayerCompent = null
        if (pendingTask != null) {
            pendingTask!!.cancel(true)
            pendingTask = null
        }
        liveController?.removePlayerControllerListener(playerEventListener)
        playerRegistered = false
    }

    /**
     * The old engine is released and its init cancelled before the new one is built; newSession
     * runs after the component is set and before plugin, resolver and extension.
     */
    private fun resolvePlayer() {
        mPlayerCompent?.release()
        if (pendingTask != null) {
            pendingTask!!.cancel(true)
        }

        engineContext = context
        playerContext = playerCore?.contextConfig
        // With no componentFactory this yields null and every setter below is skipped.
        mPlayerCompent = componentFactory?.createEngine(engineContext, playerContext)
        mPlayerCompent?.setComponent(playerFactory?.createComponent(engineContext, playerContext?.mParams?.videoParams))
        mPlayerCompent?.setComponentFactory(playerFactory)
        newSession()
        mPlayerCompent?.setPlugin(pluginFactory?.createPlugin(engineContext, playerContext?.mParams?.videoParams))
        // Throws NullPointerException when an engine exists but no media resolver factory was set
        // at start.
        mPlayerCompent?.setResolverFactory(mMediaResolverFactory!!)
        mPlayerCompent?.setExtension(extensionFactory?.createExtension(engineContext, playerContext?.mParams?.videoParams))

        // The handler, engine, context and page read here are the ones the worker-side init
        // receives, so a later resolve or stop cannot swap them under a running init.
        val mHandler = handler
        val engine = mPlayerCompent
        val initContext = engineContext
        val initPlayerContext = playerContext
        // The Future is kept so the next resolve or stop can cancel this init.
        pendingTask = submitWorkerAction {
            engine?.init(initContext, mHandler, initPlayerContext)
        }
    }

    /**
     * Event 235 marks the listener as unregistered, letting the next 10211 add it again.
     */
    private val playerEventListener: PlayerContext.PlayerControllerListener =
        object : PlayerContext.PlayerControllerListener {
            override fun onPlayerEvent(id: Int, vararg args: Any?) {
                when (id) {
                    235 -> playerRegistered = false
                }
            }
        }

    /**
     * Needs both player params and controller; the guard stops repeated 10211 messages from adding
     * the listener or a new IjkPlayerAdapter twice.
     */
    private fun registerPlayerListener() {
        val params = playerParams
        val liveController = liveController
        if (params == null || liveController == null) return
        // 防止重复注册
        if (playerRegistered) return
        liveController.setPlayerProvider(IjkPlayerAdapter())
        liveController.addPlayerControllerListener(playerEventListener)
        playerRegistered = true
    }

    private fun sendSubtitleResolved() {
        liveController?.setDanmakuOption<Any>(IDanmakuPlayer.DanmakuOptionName.DANMAKU_SUBTITLE_RESOLVED)
    }
}
