/*
 * Tracks whether the current video is recommended or disliked and exposes that state to the
 * landscape controller through LikeOrDislikeCallback. The flags are loaded from player params when
 * the activity is created and on each video-update event, and change when MediaObserverManager
 * reports a change. Like and dislike clicks are allowed only for a logged-in account and are fed
 * as extra event 20004 with true or false. The observer is registered in onActivityCreate and
 * removed in onActivityDestroy, so the two must stay paired.
 */
package com.bilibili.multitypeplayer.player.video.adapters

import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View
import android.widget.TextView
import player.AppResources
import app.player.EventHub
import app.player.OverlayController
import app.player.PlayerContext2
import player.PlayerResources
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.multitypeplayer.player.BooleanExtras
import com.bilibili.multitypeplayer.utils.MediaObserverManager
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.context.controller.PlayerControllerView
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory

class MTMediaControllerAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController),
        EventHub.EventListener, MediaObserverManager.MediaObserver {
    /**
     * In onChange, setting one of these two flags to true clears the other; readFromParams copies
     * both from the bundle without that rule.
     */
    private var mRecommend: Boolean = false
    private var mDisliked: Boolean = false
    /**
     * One provider instance is shared by both controller types that accept it.
     */
    private val mPageSelectActionCallback = PageSelectCallback()
    private val mLikeOrDislike = LikeOrDislikeCallback()
    private val TAG = "MTMediaControllerAdapter"

    override fun onAttached() {
        super.onAttached()
        registerEvent(this, "BasePlayerEventOnVideoUpdate")
    }

    override fun onMediaControllerChanged(oldController: OverlayController?, newController: OverlayController?) {
        super.onMediaControllerChanged(oldController, newController)
        // Only DemandLandscapeController gets the like/dislike handler; PlayerControllerView gets
        // just the page list provider.
        if (newController is DemandLandscapeController) {
            newController.setLikeDislikeHandler(mLikeOrDislike)
            newController.setPageListProvider(mPageSelectActionCallback)
        }
        if (newController is PlayerControllerView) {
            newController.setPageListProvider(mPageSelectActionCallback)
        }

    }

    override fun onMediaControllersShow() {
        super.onMediaControllersShow()
        // The view may be absent from the current layout, so the lookup result is null-checked
        // before use.
        val nextPlay = rootView.findViewById<View>(PlayerResources.Ids.play_next)
        nextPlay?.visibility = View.VISIBLE
    }

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        // State is loaded before the observer is registered, so a later change callback overwrites
        // the loaded value rather than the reverse.
        readFromParams()
        MediaObserverManager.INSTANCE.registerObserver(this)
    }

    override fun onEvent(event: String?, vararg args: Any?) {
        if ("BasePlayerEventOnVideoUpdate" == event) {
            readFromParams()
        }
    }

    /**
     * Event 1 carries a recommend state and event 3 a dislike state; controllerData index 0 is the
     * new state and index 1 says whether to toast. For example, event 1 with (true, true) for the
     * current avid sets mRecommend, clears mDisliked and shows the recommend-success toast; any
     * other event code is ignored.
     */
    override fun onChange(event: Int, mediaId: Long, vararg controllerData: Any) {
        when (event) {
            1 -> {
                val recommend = BooleanExtras.getBooleanExtra(
                        0,
                        *controllerData
                )
                val showToast = BooleanExtras.getBooleanExtra(
                        1, *controllerData
                )
                mRecommend = recommend
                if (mRecommend) {
                    mDisliked = false
                }
                // The toast appears only for the video on screen; when params are missing avid is
                // 0.
                if (avid == mediaId && showToast) {
                    showToast(
                            if (recommend) AppResources.Strings.endpage_recommend_suc else AppResources.Strings.endpage_recommend_cancel
                    )
                }
            }
            3 -> {
                val bad = BooleanExtras.getBooleanExtra(
                        0, *controllerData
                )
                val showToast = BooleanExtras.getBooleanExtra(
                        1, *controllerData
                )
                mDisliked = bad
                if (mDisliked) {
                    mRecommend = false
                }
                if (avid == mediaId && showToast) {
                    showToast(
                            if (bad) AppResources.Strings.endpage_recommend_bad_suc else AppResources.Strings.endpage_recommend_bad_cancel
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * Always reports a single page that exists, and page-selector clicks do nothing.
     */
    class PageSelectCallback : DemandLandscapeController.PageListProvider {
        override fun isMultiPage(): Boolean {
            return false
        }

        override fun hasPages(): Boolean {
            return true
        }

        override fun onPageSelectorClick(actionView: View) {

        }
    }

    /**
     * Missing keys default to false, and the stored values are cast to Boolean; without player
     * params both flags keep their previous values.
     */
    private fun readFromParams() {
        val playerParams = playerParams
        if (playerParams != null) {
            val paramsBundle = ParamsBundle.fromParams(playerParams)
            mRecommend = paramsBundle.getValue<Any>("bundle_key_player_params_favorite_recommend",
                    false) as Boolean
            mDisliked = paramsBundle.getValue<Any>("bundle_key_player_params_disliked",
                    false) as Boolean
        }
    }

    /**
     * Falls back to 0 when player params, video params or resolve params are absent.
     */
    private val avid: Long
        get() {
            val playerParams = playerParams
            if (playerParams != null) {
                val videoParams = playerParams.videoParams
                val resolveParams = videoParams?.resolveParams
                if (resolveParams != null) {
                    return resolveParams.mAvid
                }
            }
            return 0
        }

    /**
     * Only feeds the like request; the flags are changed later, through onChange. Nothing is sent
     * without params, context or a logged-in account.
     */
    private fun likeMedia() {
        val params = playerParams
        val context = context
        if (params == null || context == null) {
            return
        }
        if (!checkStatus()) {
            return
        }
        feedExtraEvent(20004, true)
    }

    /**
     * Mirrors likeMedia but feeds false with the same event code 20004.
     */
    private fun dislikeMedia() {
        val params = playerParams
        val context = context
        if (params == null || context == null) {
            return
        }
        if (!checkStatus()) {
            return
        }
        feedExtraEvent(20004, false)
    }

    inner class LikeOrDislikeCallback : DemandLandscapeController.LikeDislikeHandler {
        /**
         * Each query also hides the page-list selector view as a side effect before returning the
         * recommend flag.
         */
        override fun isLiked(): Boolean {
            val rootView = rootView
            val pageView = rootView.findViewById<TextView>(PlayerResources.Ids.page_list_selector)
            if (pageView != null) {
                pageView.visibility = View.GONE
            }
            return this@MTMediaControllerAdapter.mRecommend
        }

        override fun isDisliked(): Boolean {
            return mDisliked
        }

        override fun onLike() {
            this@MTMediaControllerAdapter.likeMedia()
        }

        override fun onDislike() {
            this@MTMediaControllerAdapter.dislikeMedia()
        }
    }

    /**
     * True only with a context, account info and a logged-in account; with a context but no login
     * it posts a login request with code 2351, and with no context it returns false silently.
     */
    private fun checkStatus(): Boolean {
        val context = context
        if (context != null) {
            val account = BiliAccount.get(context)
            if (account.accountInfo2 != null && account.isLoggedIn) {
                return true
            }
            postEvent("DemandPlayerEventRequestLogin", 2351)
        }
        return false
    }

    private fun showToast(@StringRes textOrRes: Int) {
        // Uses the application context, so this throws if BiliContext has no application.
        val context = BiliContext.application()!!
        showToast(context.getString(textOrRes))
    }

    private fun showToast(text: String) {
        // A top toast is used once playback is complete; otherwise a left toast is used.
        if (isPlayingComplete) {
            PlayerToastFactory.postShow(this, PlayerToastFactory.createTopToast(text))
        } else {
            PlayerToastFactory.postShow(this,
                    PlayerToastFactory.createLeftToast(text))
        }
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        MediaObserverManager.INSTANCE.unregisterObserver(this)
    }

}
