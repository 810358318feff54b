/*
 * Lets the player move between the episodes of a UGC season and pick one from a popup list. The
 * adapter listens on the player event hub for next/previous, popup-dismiss and load-failure
 * events, and it passes a provider object to the landscape or controller view so their buttons can
 * trigger the same actions. Every episode change goes through changePlayingEpisode, which posts a
 * "switch_video" bus event with the part's startTime and records the index in
 * PlayerUgcVideoViewModel. The current index is read back from that view model, and
 * initCurrentEpisodePlayIndex sets it when playback is prepared.
 */
package tv.danmaku.biliplayer.features.ugcseason

import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import app.AppResources
import app.player.EventHub
import app.player.NeuronsEventReporter
import app.player.OverlayController
import app.player.PlayerContext2
import com.bilibili.api.BiliApiException
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.context.controller.PlayerControllerView
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory
import tv.danmaku.biliplayer.viewmodel.EventBusModel
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel
import tv.danmaku.ijk.media.player.IMediaPlayer

class UgcSeasonPageSelectorPlayerAdapter(playerController: PlayerContext2) :
    PlayerAdapter(playerController), EventHub.EventListener {

    /**
     * Created on first use and then kept, so the dismiss listener is attached only once.
     */
    private var pagePanel: PageListPopup? = null
    /**
     * True between show and dismiss; it keeps dismiss calls from running on a panel that is not
     * visible.
     */
    private var pageListPanelShown = false

    override fun onAttached() {
        super.onAttached()
        // Each name listed here must match a case in onEvent, or that event is never handled.
        registerEvent(
            this,
            "DemandPlayerEventUgcSeasonPlayNext",
            "DemandPlayerEventUgcSeasonPlayPrevious",
            "DemandPlayerEventDismissAllPopupWindow",
            "BasePlayerEventPopupWindow",
            "DemandPlayerEventUgcEpisodeLoadFailed"
        )
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        super.onPrepared(mp)
        // The selected page is set again each time a video is prepared, so the index follows the
        // aid/cid now playing.
        initCurrentEpisodePlayIndex()
    }

    override fun onMediaControllerChanged(oldController: OverlayController?, newController: OverlayController?) {
        super.onMediaControllerChanged(oldController, newController)
        // Watch-later playback gets no season provider, so its controllers show no season buttons.
        if (!UgcSeasonUtils.isWatchLater(getPlayerParams())) {
            if (newController is DemandLandscapeController) {
                newController.setUgcSeasonProvider(pageSelectorActionCallback)
            } else if (newController is PlayerControllerView) {
                newController.setUgcSeasonProvider(pageSelectorActionCallback)
            }
        }
        // A controller swap always closes the list, because its anchor belonged to the old
        // controller.
        hidePagePanel()
    }

    override fun onEvent(event: String?, vararg args: Any) {
        when (event) {
            "DemandPlayerEventUgcSeasonPlayNext" -> changePlayingEpisode(
                if (args.isNotEmpty() && args[0] is Boolean) {
                    // A Boolean first argument picks the index: true jumps to the view model's
                    // season index, and false or no argument steps from the current index; for
                    // example, current 2 with no argument gives 3.
                    if ((args[0] as Boolean)) getNotificationPlayIndex() else getCurrentPlayIndex() + 1
                } else getCurrentPlayIndex() + 1,
                if (args.isNotEmpty() && args[0] is Boolean) {
                    // The same Boolean also sets whether an out-of-range index wraps; without it,
                    // wrapping follows whether the video is season type.
                    args[0] as Boolean
                } else UgcSeasonUtils.isSeasonType(getPlayerParams())
            )

            "DemandPlayerEventUgcSeasonPlayPrevious" -> changePlayingEpisode(
                if (args.isNotEmpty() && args[0] is Boolean) {
                    if ((args[0] as Boolean)) getNotificationPlayIndex() else getCurrentPlayIndex() - 1
                } else getCurrentPlayIndex() - 1,
                if (args.isNotEmpty() && args[0] is Boolean) {
                    args[0] as Boolean
                } else UgcSeasonUtils.isSeasonType(getPlayerParams())
            )


            "DemandPlayerEventDismissAllPopupWindow", "BasePlayerEventPopupWindow" -> hidePagePanel()
            "DemandPlayerEventUgcEpisodeLoadFailed" -> {
                // A BiliApiException message replaces the default string resource; if it turns out
                // empty, the resource-based toast is used instead.
                var message = activity?.resources?.getString(AppResources.Strings.player_ugc_season_episode_load_failed)
                if (args.isNotEmpty() && args[0] is BiliApiException) {
                    message = (args[0] as BiliApiException).message
                }
                val toast = if (TextUtils.isEmpty(message)) {
                    PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.player_ugc_season_episode_load_failed)
                } else {
                    PlayerToastFactory.createLeftToast(message!!)
                }
                PlayerToastFactory.postShow(this, toast)
            }
        }
    }

    private val pageSelectorActionCallback = object : DemandLandscapeController.UgcSeasonProvider {
        override fun hasSeasonEpisodes(): Boolean {
            // For season-type videos this is always true, so the next button stays on even at the
            // last part.
            return hasNextEpisode()
        }

        override fun playNextEpisode() {
            // Next from the controller wraps only for season-type videos, which is the same rule
            // as a next event with no argument.
            changePlayingEpisode(getCurrentPlayIndex() + 1, UgcSeasonUtils.isSeasonType(playerParams))
        }

        override fun onSeasonSelectorClick(v: View?) {
            showPagePanel()
        }

        override fun isSeasonActive(): Boolean {
            return isEnablePagePanel()
        }

    }

    /**
     * Tapping the item already playing does nothing; other taps pass false, and no wrap is needed
     * because list positions are always in range.
     */
    private val pageItemClickListener = PageListAdapter.OnItemClickListener { _, position ->
        if (getCurrentPlayIndex() != position) {
            changePlayingEpisode(position, false)
        }
    }

    private fun showPagePanel() {
        // The dismiss listener hides the controllers 100 ms later and clears the shown flag, so a
        // dismiss by any path keeps that flag correct.
        if (pagePanel == null) {
            pagePanel = PageListPopup(this)
            pagePanel!!.setDismissListener(PopupWindow.OnDismissListener {
                // delay hide
                postDelay(Runnable { this.hideMediaControllers() }, 100L)
                pageListPanelShown = false
            })
        }
        // This adapter also handles this event through hidePagePanel, which only acts while
        // pageListPanelShown is true.
        postEvent("BasePlayerEventPopupWindow")
        pagePanel!!.show(currentScreenMode, getCurrentPlayIndex(), pageItemClickListener)
        pageListPanelShown = true
    }

    private fun hidePagePanel() {
        if (pageListPanelShown) {
            pagePanel?.dismiss()
        }
    }

    private fun isEnablePagePanel(): Boolean {
        val videoParts: List<PlayerUgcVideo.VideoPart>? =
            PlayerUgcVideoViewModel.getSeasonEpisodes(activity)
        // The panel is available only when the view model has at least one season episode.
        return videoParts != null && videoParts.isNotEmpty()
    }

    private fun initCurrentEpisodePlayIndex() {
        var index = 0
        if (isEnablePagePanel()) {
            // Missing params become -1, so the aid check below fails and index stays 0.
            val aid = playerParams?.avid ?: -1L
            val cid = playerParams?.cid ?: -1L
            // video part index of current playing episode
            if (aid > 0) {
                val videoParts = PlayerUgcVideoViewModel.getSeasonEpisodes(activity)
                videoParts?.let {
                    // playingPart may be null
                    val playingPart: PlayerUgcVideo.VideoPart? = videoParts.find {
                        (it.startTime == aid) && (it.endTime == cid)
                    }
                    // indexOf(null) returns -1 when nothing matched, so playback falls back to the
                    // first part.
                    index = videoParts.indexOf(playingPart)
                    if (index < 0) {
                        index = 0
                    }
                }
            }
            PlayerUgcVideoViewModel.selectPage(activity, index)

            // dramaDetailShow
            val seasonId = PlayerUgcVideoViewModel.getSeasonDuration(activity)
            // The reported position is one-based, so index 0 is sent as "1".
            NeuronsEventReporter.reportDramaDetailShow(seasonId.toString(), (index + 1).toString())
        }
    }

    private fun getCurrentPlayIndex(): Int {
        val currentPage = PlayerUgcVideoViewModel.getCurrentPage(activity)
        // A negative stored page is treated as 0.
        return if (currentPage < 0) 0 else currentPage
    }

    private fun getNotificationPlayIndex(): Int {
        val notificationPage = PlayerUgcVideoViewModel.getSeasonIndex(activity)
        // Clamped to 0 the same way, so a notification jump to an unset index opens the first
        // part.
        return if (notificationPage < 0) 0 else notificationPage
    }

    private fun hasNextEpisode(): Boolean {
        // season类型时一直返回true
        if (UgcSeasonUtils.isSeasonType(playerParams)) {
            return true
        }
        val videoParts = PlayerUgcVideoViewModel.getSeasonEpisodes(activity)
        val count = videoParts?.size ?: 0
        val curIndex = getCurrentPlayIndex()
        // Outside season type, there is a next part only before the last one: with 3 parts, index
        // 1 gives true and index 2 gives false.
        return curIndex >= 0 && curIndex < (count - 1)
    }

    private fun changePlayingEpisode(playIndex: Int, nextFromSeason: Boolean) {
        // Without an episode list, or with an empty one, nothing changes.
        val videoPartList = PlayerUgcVideoViewModel.getSeasonEpisodes(activity) ?: return
        val size = videoPartList.size
        if (size == 0) {
            return
        }
        // An in-range index always switches, whether or not wrapping is allowed.
        if (playIndex in 0..<size) {
            if (pageListPanelShown) {
                pagePanel?.dismiss()
            }
            feedRefreshEvent(videoPartList[playIndex])
            PlayerUgcVideoViewModel.selectPage(activity, playIndex)
        } else if (playIndex >= size) {
            // 当前是最后一集，点击下一集 回到第一集
            if (nextFromSeason) {
                if (pageListPanelShown) {
                    pagePanel?.dismiss()
                }
                // Past the end it wraps with modulo: with size 5, index 5 becomes 0.
                val index = playIndex % size
                feedRefreshEvent(videoPartList[index])
                PlayerUgcVideoViewModel.selectPage(activity, index)
            }
        } else if (playIndex <= 0) {
            // Only negative indexes reach this branch, because 0 is already in range; with
            // wrapping on, going back from the first part lands on the last, index size-1.
            if (nextFromSeason) {
                if (pageListPanelShown) {
                    pagePanel?.dismiss()
                }
                feedRefreshEvent(videoPartList[size - 1])
                PlayerUgcVideoViewModel.selectPage(activity, size - 1)
            }
        }
    }

    private fun feedRefreshEvent(videoPart: PlayerUgcVideo.VideoPart) {
        // Consumers of "switch_video" get the part's startTime as a string, the same value
        // initCurrentEpisodePlayIndex compares against the aid.
        EventBusModel.post(
            activity, "switch_video",
            PlayerViewModel.EventBusPayload(videoPart.startTime.toString())
        )
    }
}
