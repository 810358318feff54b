/*
 * Connects the on-demand player's overlay controllers to this adapter's playback state and
 * actions. The init block builds one callback for the vertical controller and one for the
 * landscape controller. Both forward position, duration, buffering, seeks, play toggles and events
 * back to the adapter, and onMediaControllerChanged hands the matching callback to whichever
 * controller becomes current. The landscape next-request asks the player context for the next
 * resource and sets mSwitchingPage, which blocks further requests until onPrepared clears it. The
 * page-change and video-update events registered in onAttached refresh mMoreEp, as does each
 * prepare.
 */
package com.bilibili.multitypeplayer.player.video.adapters

import android.text.TextUtils
import app.player.OverlayController
import app.player.PlayerContext2
import app.player.EventHub
import com.bilibili.commons.StringUtils
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.context.controller.DemandVerticalController
import tv.danmaku.biliplayer.context.controller.PlayerControllerView
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.util.Locale

class MTPlayerBasicPlayerAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {
    /**
     * Callback for a DemandVerticalController; it is built once in init and reused on every
     * controller change.
     */
    protected var mVerticalPlayerController: DemandVerticalController.PlayerControlCallback
    private val TAG = "MTPlayerBasicPlayerAdapter"
    private val mLandscapeController: DemandLandscapeController.PlayerCallback

    /**
     * Set by the landscape playNext once a next resource index is found, and cleared in
     * onPrepared, so repeated next-requests during a switch return early.
     */
    private var mSwitchingPage = false

    /**
     * Recomputed from hasNextEpisode in onPrepared and on both registered events.
     */
    private var mMoreEp = false


    init {
        mVerticalPlayerController = object : DemandVerticalController.PlayerControlCallback {
            override fun isPlaying(): Boolean {
                return this@MTPlayerBasicPlayerAdapter.isPlaying
            }

            override fun getCurrentPosition(): Int {
                return this@MTPlayerBasicPlayerAdapter.currentPosition
            }

            override fun getDuration(): Int {
                return this@MTPlayerBasicPlayerAdapter.duration
            }


            // Both callbacks share getBufferedPercentage, so the vertical and landscape
            // controllers show the same value.
            override fun getBufferedPercent(): Float {
                return getBufferedPercentage()
            }

            override fun reportEvent(type: String, vararg data: Any) {
                this@MTPlayerBasicPlayerAdapter.postEvent(type, *data)
            }

            override fun seekTo(ms: Int) {
                BLog.i(TAG, "DemandMediaController: seek from gesture $ms")
                seek(ms)
            }

            // The click event is posted before togglePlay runs, in the same order as the landscape
            // callback's togglePlay.
            override fun togglePlayPause() {
                this@MTPlayerBasicPlayerAdapter.postEvent("BasePlayerEventOnPlayerButtonClick")
                this@MTPlayerBasicPlayerAdapter.togglePlay()

            }
        }

        mLandscapeController = object : DemandLandscapeController.PlayerCallback {
            override fun onBackPressed() {
                performBackPressed()
            }

            override fun getTitle(): CharSequence? {
                return this@MTPlayerBasicPlayerAdapter.getTitle()
            }

            override fun isPlaying(): Boolean {
                return this@MTPlayerBasicPlayerAdapter.isPlaying
            }

            override fun getCurrentPosition(): Int {
                return this@MTPlayerBasicPlayerAdapter.currentPosition
            }

            override fun getDuration(): Int {
                return this@MTPlayerBasicPlayerAdapter.duration
            }

            override fun getBufferPercent(): Float {
                return getBufferedPercentage()
            }

            // Reports a next item as available in every case; mMoreEp is not read here.
            override fun hasNext(): Boolean {
                return true
            }

            override fun sendEvent(type: String, vararg data: Any) {
                
                this@MTPlayerBasicPlayerAdapter.postEvent(type, *data)
            }

            override fun onSeekProgress(seekMsec: Int) {
                BLog.i(TAG, "DemandLandscapeMediaController: seek from gesture $seekMsec")
                seek(seekMsec)
            }

            override fun togglePlay() {
                this@MTPlayerBasicPlayerAdapter.postEvent("BasePlayerEventOnPlayerButtonClick")
                this@MTPlayerBasicPlayerAdapter.togglePlay()
            }

            override fun playNext() {
                // While a switch is already in progress, the request is ignored until onPrepared
                // resets the flag.
                if (mSwitchingPage) {
                    return
                }
                // A negative index means there is no next resource, and nothing else happens.
                var nextResourceIndex = playerController.switchToNextResource(false);
                if (nextResourceIndex >= 0) {
                    mSwitchingPage = true
                    val params = playerController.playerContext.params.videoParams
                    val dataSource = params.resolveParamsArray
                    // Index 0 or a missing resolve array skips the buffering view. For example,
                    // with an array of 3 entries, index 2 only shows buffering, while index 3 also
                    // reaches the completion branch.
                    if (dataSource != null && nextResourceIndex > 0) {
                        showBufferingView()
                        if (nextResourceIndex >= dataSource.size) {
                            // Only completion mode 0 feeds extra event 5001 and hides the
                            // controllers; other modes just leave the buffering view shown.
                            if (isCompleteActionNext) {
                                feedExtraEvent(5001)
                                hideMediaControllers()
                            }
                        }
                    }
                }
            }

        }
    }


    override fun onAttached() {
        super.onAttached()
        // Both events are handled in onEvent, which refreshes mMoreEp.
        registerEvent(this, "BasePlayerEventPlayingPageChanged", "BasePlayerEventOnVideoUpdate")
    }


    override fun onPrepared(mp: IMediaPlayer?) {
        super.onPrepared(mp)
        // A prepared player ends any page switch started by playNext, so the next request is
        // accepted.
        mSwitchingPage = false
        mMoreEp = hasNextEpisode()
    }


    /**
     * Each controller gets its callback before the superclass handles the change.
     * PlayerControllerView also receives the landscape callback, and any other controller type
     * receives none.
     */
    override fun onMediaControllerChanged(lastCtrl: OverlayController?, currentCtrl: OverlayController?) {
        if (currentCtrl is DemandVerticalController) {
            currentCtrl.setCallback(mVerticalPlayerController)
        } else if (currentCtrl is DemandLandscapeController) {
            currentCtrl.setPlayerCallback(mLandscapeController)
        } else if (currentCtrl is PlayerControllerView) {
            currentCtrl.setPlayerCallback(mLandscapeController)
        }
        super.onMediaControllerChanged(lastCtrl, currentCtrl)
    }

    private fun isLogin(): Boolean {
        val account = BiliAccount.get(context)
        return account.isLoggedIn
    }


    /**
     * Example: an async position of 30000 with a duration of 120000 gives 0.25.
     */
    protected fun getBufferedPercentage(): Float {
        var percent = 0f
        if (mPlayerController != null) {
            // A positive async position gives position over duration. Otherwise, or when there
            // is no controller, the result stays 0.
            val pos = mPlayerController.getOrDefault("GetAsyncPos", 0)
            if (pos > 0) {
                percent = pos / duration.toFloat()
            }
        }
        return percent
    }

    /**
     * 标题格式:
     *
     *
     * 剧集:
     * 第mPageIndex话 - mPageTitle
     * mPageIndex - mPageTitle
     *
     *
     * 其他:
     * mPageTitle-标题
     */
    protected fun getTitle(): String? {
        val paramsHolder = playerParamsHolder
        val params = paramsHolder?.params
        var title: String? = null
        // With no holder or no params, the title stays null.
        if (paramsHolder != null && params != null) {
            val resolveParams = params.videoParams.resolveParams

            // The bundle title is the default result and also the tail of a non-episode title.
            title = ParamsBundle.fromParams(params).getValue("bundle_key_player_params_title", "") as String?
            if (params.isEpisode) {
                // For an episode with an empty page index, the bundle title is returned unchanged.
                if (!TextUtils.isEmpty(resolveParams.mPageIndex)) {
                    title = resolveParams.mPageIndex
                    // Example: index "3" with page title "Intro" gives "第3话 - Intro", while a
                    // non-numeric index "SP" gives "SP - Intro".
                    if (StringUtils.isNumeric(resolveParams.mPageIndex)) {
                        title = String.format(Locale.US, "第%s话", resolveParams.mPageIndex)
                    }
                    if (!TextUtils.isEmpty(resolveParams.mPageTitle)) {
                        title = String.format(Locale.US, "%s - %s", title, resolveParams.mPageTitle)
                    }
                }
            } else {
                // Example: page title "Intro" and bundle title "Movie" give "Intro-Movie".
                val pageTitle = resolveParams?.mPageTitle
                if (pageTitle != null) {
                    title = paramsHolder.params.videoParams.resolveParams.mPageTitle + "-" + title
                }
            }
        }
        return title
    }

    /**
     * Events other than the two registered in onAttached are ignored.
     */
    override fun onEvent(eventType: String, vararg datas: Any?) {
        when (eventType) {
            "BasePlayerEventPlayingPageChanged",
            "BasePlayerEventOnVideoUpdate" -> {
                mMoreEp = hasNextEpisode()
            }
            else -> {}
        }
    }


    /**
     * Returns true whenever a params holder exists; no episode list is read.
     */
    private fun hasNextEpisode(): Boolean {
        val paramsHolder = playerParamsHolder
        return paramsHolder != null
    }

    /**
     * Read only by the landscape playNext, when the next index is at or past the end of the
     * resolve array.
     */
    private val isCompleteActionNext: Boolean
        private get() {
            val params = playerParams
            // Only completion mode 0 (play the next) counts. Missing params give false.
            return params != null && params.videoParams.completionMode == 0
        }


}
