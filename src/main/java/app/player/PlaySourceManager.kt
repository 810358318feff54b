/*
 * Builds and drives a player on a two-thread pool that is created on first use. The interceptor,
 * resolver, danmaku and player factories are read once from the delegate at construction. prepare
 * makes a fresh player from those factories and the current PageSelector, then runs its init in
 * the background. The other methods pass handler, seek, stop and availability calls to that
 * player, either queued on the pool or run on the calling thread. release drops the player and
 * shuts down the pool; a later prepare or submit creates a new pool.
 */
package app.player

import android.content.Context
import com.bilibili.lib.media.resource.MediaResource
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import tv.danmaku.android.util.WeakCallbackHandler
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder
import tv.danmaku.biliplayer.basic.context.PageSelector
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer

internal class PlaySourceManager(
    private val mPlayerController: PlayerContext2,
    private var mPlayerParamsHolder: PageSelector,
    private val mHandler: WeakCallbackHandler,
    delegate: PlayerDelegateHolder.Delegate,
) {
    private var player: Player? = null
    private var mExecutor: ExecutorService? = null
    private var prepareTask: Future<*>? = null
    private var danmakuTask: Future<*>? = null

    private val context: Context = mPlayerController.getAppContext()
    private val mediaSourceProvider: MediaResolverFactory2 = delegate.getPlayerSetting()
    private val subtitleProvider: InterceptorFactory? = delegate.getPlayerInfo()
    private val danmakuProvider: ResourceResolverFactory? = delegate.getPlayerUi()
    private val extraProvider: PlayerConfig3? = delegate.getPlayerConfig()
    private val resolverFactory: DanmakuFactoryProvider? = delegate.getPlayerSession()
    private val resourceLoader: PlayerFactory2 = delegate.getPlayerEventHandler()

    fun setPlayerParamsHolder(value: PageSelector) {
        this.mPlayerParamsHolder = value
    }

    fun post(runnable: Runnable?): Future<*>? {
        // Cancels the previously posted task, with interrupt, before starting a new one. A null
        // runnable means a full prepare, whose Future is then tracked both here and as
        // prepareTask.
        danmakuTask?.cancel(true)
        danmakuTask = null
        danmakuTask = if (runnable == null) prepare() else submitTask(runnable)
        return danmakuTask
    }

    fun prepare(): Future<*> {
        mPlayerController.setStatusBits(3, 24)
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2)
        }
        // The old player is reset and its pending init cancelled before it is replaced.
        player?.reset()
        prepareTask?.cancel(true)
        player = resourceLoader.createPlayer(context, mPlayerParamsHolder)
        // videoParams must be null or implement InterceptorConfig, ResolveRequest3 and
        // DanmakuConfig2, because these nullable casts throw ClassCastException otherwise.
        player!!.setInterceptor(
            subtitleProvider?.createInterceptor(
                context,
                mPlayerParamsHolder.params.videoParams as InterceptorConfig?
            )
        )
        player!!.setInterceptorFactory(subtitleProvider)
        player!!.setResourceResolver(
            danmakuProvider?.createResolver(
                context,
                mPlayerParamsHolder.params.videoParams as ResolveRequest3?
            )
        )
        player!!.setMediaResolverFactory(mediaSourceProvider)
        player!!.setDanmakuFactory(
            resolverFactory?.createFactory(
                context,
                mPlayerParamsHolder.params.videoParams as DanmakuConfig2?
            )
        )
        // init runs on the pool, so prepare returns before the player is ready; wait on the
        // returned Future if that matters.
        prepareTask = submitTask(Runnable {
            player?.init(context, mHandler, mPlayerParamsHolder)
        })
        return prepareTask!!
    }

    fun resolveMediaResource(params: PlayerParams): MediaResource? {
        var resource: MediaResource? = null
        // Runs on the caller's thread; any Exception from the cast, createResolver or resolve
        // yields null.
        try {
            resource = mediaSourceProvider.createResolver(
                context,
                params.videoParams as ResolveKeyProvider?
            ).resolve(context, params, 3)
        } catch (e: Exception) {
            // 解析失败时返回 null
        }

        return resource
    }

    fun refreshDanmaku(withHandler: Boolean) {
        if (mPlayerParamsHolder.params == null) return
        val ditem: IDanmakuParams = mPlayerParamsHolder.params.danmakuParams
        // With no subtitle language, the overlay is cleared and the option is set to null.
        // Otherwise the handler is rebound, queued on the pool when withHandler is true.
        if (ditem.subtitleLanguage == null) {
            ditem.overlayConfig = null
            mPlayerController.setDanmakuOption(
                IDanmakuPlayer.DanmakuOptionName.DANMAKU_SUBTITLE_RESOLVED,
                null as Void?
            )
        } else {
            if (withHandler) {
                submitTask(Runnable {
                    player?.setHandler(mHandler)
                })
            } else {
                player?.setHandler(mHandler)
            }
        }
    }

    fun reloadDanmaku() {
        refreshDanmaku(true)
    }

    /**
     * Queued tasks read the player field when they run, so a task that runs after release sees
     * null and does nothing.
     */
    private fun submitTask(task: Runnable): Future<*> {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2)
        }
        val future: Future<*> = mExecutor!!.submit(task)
        return future
    }

    fun updateDanmakuState(playing: Boolean) {
        // While playing, the seek is queued; when not playing, it runs on the caller's thread.
        if (playing) {
            submitTask(Runnable {
                player?.seekTo(3)
            })
        } else {
            player?.seekTo(3)
        }
    }

    fun resetDanmaku() {
        submitTask(Runnable {
            player?.stop()
        })
    }

    fun resumeDanmaku(startPlay: Boolean): Boolean {
        var available = false
        // When startPlay is true, the check is queued and true is returned without waiting.
        // Otherwise the real result is returned, false when no player exists.
        if (startPlay) {
            submitTask(Runnable {
                player?.isAvailable(context)
            })
            available = true
        } else {
            available = player?.isAvailable(context) == true
        }
        return available
    }

    fun startDanmaku() {
        resumeDanmaku(true)
    }

    fun release() {
        player?.start()
        player = null
        prepareTask?.cancel(true)
        prepareTask = null
        // shutdown lets tasks already queued finish; nulling mExecutor makes the next submit
        // create a new pool.
        mExecutor?.shutdown()
        mExecutor = null
    }

    /**
     * Creates a new resolver on every read, using the current holder's videoParams.
     */
    val resolvedSource: MediaResolver4?
        get() = mediaSourceProvider.createResolver(
            context,
            mPlayerParamsHolder.params.videoParams as ResolveKeyProvider?
        )
}
