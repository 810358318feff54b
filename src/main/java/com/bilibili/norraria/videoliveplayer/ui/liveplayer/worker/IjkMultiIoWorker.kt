/*
 * Supplies replacement media assets to the ijk player item when it asks for one, and shows a
 * metered-network toast when playback runs on mobile data. start registers this worker as the
 * asset-update listener, registers it again whenever the player item changes, and listens for the
 * room-view-ready event. onAssetUpdate then either resolves the play URL again or walks the backup
 * URL list. requestPlayUrl blocks its thread in one-second waits on lock between resolve attempts;
 * stop sets stopped and wakes those waits so the loop ends early. backupUrlIndex and retryCount
 * keep state from one IO-error callback to the next.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.support.annotation.WorkerThread
import android.text.TextUtils
import app.player.EventDispatcher
import app.player.FreeDataUtils
import app.player.NetworkUtils5 as NetworkUtils
import app.player.PlayerItemUtil
import com.bilibili.commons.StringUtils
import com.bilibili.norraria.blps.core.business.AbTestSwitch
import com.bilibili.lib.media.resource.MediaResource
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IjkAssetUpdateReason
import tv.danmaku.ijk.media.player.IjkMediaAsset
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem
import tv.danmaku.ijk.media.player.IjkNetworkUtils

/**
 * Ijkplayer MultiIo Worker
 * 1. choose ijkplayer source to player, support h265, support network change;
 * 2. network change to re request play url;
 * 3. if play url was network error, choose and request backup url;
 *
 */
class IjkMultiIoWorker() : BasePlayerWorker(),
        IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener {
    private val logTag = "PlayerIjkMultiIOWorker"
    /**
     * Monitor shared by the timed waits in requestPlayUrl and the notifyAll in stop.
     */
    private val lock: Object = Object()
    /**
     * Volatile because stop writes it while requestPlayUrl reads it on the worker thread.
     */
    @Volatile
    private var stopped = false
    /**
     * Position of the next backup URL to try. It persists across IO-error callbacks, so each error
     * moves further down the list, and it wraps to 0 once the list is used up.
     */
    private var backupUrlIndex = 0
    /**
     * Incremented after each backup-list scan; getBackupUrl returns empty while it is negative.
     */
    private var retryCount = 0

    override fun start() {
        playerCore?.setAssetUpdateListener(this)
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any?) {
                when (event) {
                    "LivePlayerEventOnIjkMediaPlayerItemChanged" -> {
                        // Attaches this worker to the new player item, so that item's asset
                        // requests reach onAssetUpdate.
                        playerCore?.setAssetUpdateListener(this@IjkMultiIoWorker)
                    }
                    "LivePlayerEventLiveRoomViewReady" -> {
                        // The toast is posted only when all three hold: the network is mobile, the
                        // network-state adapter reports the resumable state, and the A/B switch
                        // enables the new flow.
                        if (NetworkUtils.isMobileNetwork(context) && NetworkStatePlayerAdapter.getPlayState() == NetworkStatePlayerAdapter.getStateResumable() && AbTestSwitch.instance.isUseNewFfFlow()) {
                            postEvent("LivePlayerEventShowMeteredToast")
                        }
                    }
                }
            }
        },
                "LivePlayerEventOnIjkMediaPlayerItemChanged",
                "LivePlayerEventLiveRoomViewReady"
        )
    }

    override fun stop() {
        stopped = true
        try {
            synchronized(lock) {
                // Wakes a requestPlayUrl call sleeping in lock.wait, so it sees stopped and gives
                // up its remaining attempts.
                lock.notifyAll()
            }
        } catch (e: Exception) {
            BLog.d(logTag, e.message)
        }
    }

    @WorkerThread
    override fun onAssetUpdate(reason: IjkAssetUpdateReason): IjkMediaAsset? {
        // Null means no replacement asset. That is the result for any other reason code, and for
        // the two handled ones when no URL is found.
        when (reason.reason) {
            // 网络切换，重新获取playUrl
            2 -> {
                BLog.i(logTag, "IjkMediaPlayerItem network change, current Network is ${reason.currentNetWork}")
                val pair = requestPlayUrl()
                val newUrl = pair.first
                val h265 = pair.second
                // The mobile toast is posted even when resolving failed, because this check does
                // not depend on newUrl.
                if (reason.currentNetWork == IjkNetworkUtils.NetWorkType.MOBILE) {
                    postEvent("LivePlayerEventShowMeteredToast")
                }
                BLog.i(logTag, "IjkMediaPlayerItem network change , newUrl = $newUrl isH265 = $h265")
                if (null != newUrl) {
                    return PlayerItemUtil.createAsset(newUrl, h265)
                }
            }
            // IO Error 回调，重新获取playUrl
            3 -> {
                BLog.i(logTag, "IjkMediaPlayerItem network error , errorcode = ${reason.errorCode} httpcode = ${reason.httpCode}")
                // Backup URLs are tried first. Only when none is usable does it fall back to a
                // full resolve, which may block for several seconds.
                val backupUrl = getBackupUrl()
                // The H.265 flag is read from the stored media resource, not derived from the
                // backup URL.
                val h265 = isH265Stream()
                BLog.i(logTag, "IjkMediaPlayerItem network error , backupUrl = $backupUrl isH265 = $h265")
                if (!TextUtils.isEmpty(backupUrl)) {
                    return PlayerItemUtil.createAsset(backupUrl, h265)
                }
                val pair = requestPlayUrl()
                val newUrl = pair.first
                val h265Again = pair.second
                BLog.i(logTag, "IjkMediaPlayerItem network error , newUrl = $newUrl isH265 = $h265Again")
                if (null != newUrl) {
                    return PlayerItemUtil.createAsset(newUrl, h265Again)
                }
            }
        }
        return null
    }

    private fun getBackupUrl(): String {
        var backupUrl = ""
        val playerParams = playerParams
        val context = context
        if (null == playerParams || retryCount < 0 || null == context) {
            return backupUrl
        }
        val videoParams = playerParams.videoParams
        val mediaResource = videoParams.mediaResource
        val playIndex = mediaResource.playIndex
        val segments = playIndex?.getSegment(0)
        val backupUrlList = segments?.backupUrls
        if (null == backupUrlList || backupUrlList.isEmpty()) {
            return backupUrl
        }
        // Once every backup has been tried, the index rewinds so the next error starts from the
        // first entry again. This call still returns empty, which makes onAssetUpdate resolve
        // again. Example: 2 backups with index 2 gives index 0 and "".
        if (backupUrlIndex >= backupUrlList.size) {
            backupUrlIndex = 0
            return backupUrl
        }
        // Each visited entry advances backupUrlIndex even when rejected. Example: list [a, b] with
        // index 0, where a fails the free-data check and b passes: the call returns the converted
        // b and leaves the index at 2.
        for (index in backupUrlIndex until backupUrlList.size) {
            backupUrl = backupUrlList[index]
            backupUrlIndex++
            if (!StringUtils.isEmpty(backupUrl)) {
                // If the context is gone, the loop stops with the raw, unconverted URL still in
                // backupUrl, and that URL is returned.
                if (!isContextAlive()) break
                // process free data
                backupUrl = FreeDataUtils.getFreeDataUrl(context, backupUrl)
                // Stops at the first converted URL that is allowed. If none passes, empty is
                // returned.
                if (FreeDataUtils.isFreeDataUrlAllowed(context, backupUrl)) {
                    break
                }
                backupUrl = ""
            }
        }
        retryCount++
        return backupUrl
    }

    private fun isH265Stream(): Boolean {
        // Codec id 2 in the first vod video entry is what this code treats as H.265; a null
        // anywhere in the chain gives false.
        return playerParams?.videoParams?.mediaResource?.vodIndex?.videoList?.get(0)?.videoCodecId == 2
    }

    @WorkerThread
    private fun requestPlayUrl(): Pair<String?, Boolean> {
        val playerParams = playerParams
        var mediaResource: MediaResource? = null
        // Makes up to five resolve attempts with a one-second wait after each failure, so failing
        // resolves can block this thread for about five seconds plus the resolve time.
        for (i in 0 until 5) {// max retry 5
            val resolver = playerCore?.getPlayerDelegate()?.getSettings()?.createResolver(context,
                playerParams?.videoParams)
            mediaResource = resolver?.resolve2(context, playerParams, 3)
            if (null != mediaResource) {
                break
            } else {
                try {
                    synchronized(lock) {
                        BLog.i(logTag, "request play url error,wait 1000 ms")
                        // wait(1000) releases lock, which lets the notifyAll in stop end the wait
                        // early.
                        lock.wait(1000)
                    }
                    if (stopped) {
                        break
                    }
                } catch (e: Exception) {
                    // An interrupt or other exception is only logged, and the loop goes on to the
                    // next attempt.
                    BLog.d(logTag, e.message)
                }
            }
        }
        val isH265Stream = mediaResource?.vodIndex?.videoList?.get(0)?.videoCodecId == 2
        // The result is stored back into the video params, including null when every attempt
        // failed.
        playerParams?.videoParams?.run {
            mMediaResource = mediaResource
        }
        // A null single URL makes onAssetUpdate return no asset for this branch.
        return Pair(mediaResource?.playIndex?.singleUrl, isH265Stream)
    }
}
