/*
 * Routes the live room's operation view model signals to the screen: vote and guess panels, guess
 * result dialogs and a super banner. The init block subscribes to each view model stream. One-shot
 * requests are consumed by writing false or null back after they are handled. The panels opened
 * are kept in fields, so later match data, fetch failures, countdown status and dismiss requests
 * reach them, but only while a panel is visible. Banner clicks go either to the hybrid view
 * model's pay panel or back to the operation view model as a click event.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operation

import android.arch.lifecycle.Observer
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import app.player.GuessResultDialog
import app.player.LiveLog
import app.player.LplGuessPanel
import app.player.LplVotePanel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view.PlayerUnlockOrientationA
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view.PlayerUnlockOrientationB
import app.player.Releasable
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityLOLMatchInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.superbanner.SuperBannerPresenter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.MoneyAmountInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import tv.danmaku.android.log.BLog

class LiveRoomOperationView constructor(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity) {

    /**
     * The latest vote panel shown. Each showVotePanel call replaces it, and nothing here resets
     * it, so every use checks isVisible first.
     */
    private var votePanel: LplVotePanel? = null
    private var guessPanel: LplGuessPanel? = null
    /**
     * Resolved once, at construction, from the root view model's map. If it is absent, an
     * IllegalStateException is thrown, so the operation view model must be registered before this
     * view is built.
     */
    private val viewModel: LiveRoomOperationViewModel =
        rootViewModel.viewModelMap[LiveRoomOperationViewModel::class.java] as? LiveRoomOperationViewModel
            ?: throw IllegalStateException("${LiveRoomOperationViewModel::class.java.name} was not injected !")

    init {
        // Only a true value opens the panel. Writing false straight after consumes the request, so
        // another panel opens only when true is posted again.
        viewModel.showLPLVotePanel.observe(activity, "LiveRoomOperationView",
            Observer<Boolean> { show ->

                if (show == true) {
                    showVotePanel()
                    viewModel.showLPLVotePanel.setValue(false)
                }
            })
        viewModel.showLPLGuessPanel.observe(activity, "LiveRoomOperationView",
            Observer<Boolean> { show ->

                if (show == true) {
                    showGuessPanel()
                    viewModel.showLPLGuessPanel.setValue(false)
                }
            })
        // A null match is ignored. A non-null match is pushed only into panels that are currently
        // visible.
        viewModel.activityLOLMatchInfo.observe(activity, "LiveRoomOperationView",
            Observer<NorraRiaActivityLOLMatchInfo> { match ->

                if (match != null) {
                    updateLolPanels(match)
                }
            })
        // On a failed fetch, visible panels switch to their error state. False or null values do
        // nothing.
        viewModel.fetchLOLMatchInfoFailed.observe(activity, "LiveRoomOperationView",
            Observer<Boolean> { failed ->

                if (failed == true) {
                    refreshPanels()
                }
            })
        // Countdown updates drive the guess panel's empty, waiting or remaining-time display.
        viewModel.lolGuessPanelStatus.observe(activity, "LiveRoomOperationView",
            Observer<OperationCountdown> { panelStatus ->

                if (panelStatus != null) {
                    setupGuessPanelStatus2(panelStatus)
                }
            })
        observeGuessResults()
        observeDismissPanels()
        viewModel.roomSuperBanner.observe(activity, "LiveRoomOperationView",
            Observer<NorraRiaRoomBanner.LiveSuperBanner> { banner ->

                if (banner != null) {
                    showSuperBanner(banner)
                }
            })
    }

    /**
     * Posts the URL as a click event for the view model to handle, unless the activity is
     * finishing. The log line is written at level 3 whether or not the URL gets posted.
     */
    private fun onOperationViewClicked2(url: String) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(
                TAG, logMessage { "onOperationViewClicked() , is activity finishing: ${activity.isFinishing}, url:$url" }
            )
        }
        if (!activity.isFinishing) {
            viewModel.operationViewClickedEvent.setValue(url)
        }
    }

    private fun showSuperBanner(banner: NorraRiaRoomBanner.LiveSuperBanner) {
        // Shared logging pattern: a forced log goes to debug. Otherwise it goes to info, but only
        // when both levels 4 and 3 are enabled.
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, logMessage { "prepareShowRoomSuperBanner(), is finishing:${activity.isFinishing}, jumpUrl:${banner.jumpUrl}" })
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, logMessage { "prepareShowRoomSuperBanner(), is finishing:${activity.isFinishing}, jumpUrl:${banner.jumpUrl}" })
        }
        if (!activity.isFinishing) {
            // A new presenter is built for each banner emission. Its showIfNeeded call, at the
            // end, decides whether anything appears.
            val superBannerPresenter = SuperBannerPresenter(viewModel.roomData.getRoomId(), activity, banner)
            superBannerPresenter.listener = ((object : SuperBannerPresenter.SuperBannerCallback {
                override fun dismiss() {
                    // When the presenter's dismiss callback fires, it asks the view model to run
                    // checkLogin, then logs.
                    viewModel.checkLogin()
                    if (LiveLog.isForceLog()) {
                        BLog.d(TAG, logMessage { "prepareShowRoomSuperBanner() -> LiveRoomSuperBanner.ActionListener() -> requestLogin()" })
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        BLog.i(TAG, logMessage { "prepareShowRoomSuperBanner() -> LiveRoomSuperBanner.ActionListener() -> requestLogin()" })
                    }
                }

                override fun isLoggedIn(): Boolean {
                    // Returns true only if the activity is not finishing and the screen mode is
                    // not LANDSCAPE. For example, a portrait screen on a live activity gives true,
                    // while landscape gives false.
                    return (activity.isFinishing || viewModel.roomData.screenMode.value === PlayerScreenMode.LANDSCAPE).not()
                }

                override fun openUrl(router: String) {
                    // Clicks that arrive while the activity is finishing are dropped after
                    // logging. Neither the pay panel nor the click event is triggered.
                    if (activity.isFinishing) {
                        if (LiveLog.isForceLog()) {
                            BLog.d(TAG, logMessage { "prepareShowRoomSuperBanner() -> ActionListener -> onBannerClicked(), activity is finishing" })
                        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                            BLog.i(TAG, logMessage { "prepareShowRoomSuperBanner() -> ActionListener -> onBannerClicked(), activity is finishing" })
                        }
                        return
                    }
                    // An exact match on the pay panel route opens the pay panel through the hybrid
                    // view model, with MoneyAmountInfo(4), and returns. Every other route falls
                    // through to onOperationViewClicked2.
                    if (TextUtils.equals("bilibili://live/panel/pay", router)) {
                        if (LiveLog.isLevelEnabled(3)) {
                            BLog.i(TAG, logMessage { "prepareShowRoomSuperBanner() -> LiveRoomSuperBanner.ActionListener() -> onBannerClicked(), roomId:${viewModel.roomData.getRoomId()}, url:$router" })
                        }
                        val amountInfo = MoneyAmountInfo(4)
                        // The hybrid view model is looked up only when the pay route is clicked. A
                        // missing one throws at that point, not at construction.
                        val hybridViewModel = rootViewModel.viewModelMap[LiveRoomHybridViewModel::class.java] as? LiveRoomHybridViewModel
                            ?: throw IllegalStateException("${LiveRoomHybridViewModel::class.java.name} was not injected !")
                        hybridViewModel.openPayPanelEvent.value = amountInfo
                        return
                    }
                    onOperationViewClicked2(router)
                }

            }))
            superBannerPresenter.showIfNeeded()
        }
    }

    private fun showVotePanel() {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, logMessage { "showLPLVotePanel()" })
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, logMessage { "showLPLVotePanel()" })
        }

        // The screen mode value is cast to a non-null PlayerScreenMode, so a null mode throws
        // here, before any panel is made. Its ordinal is what the panel receives.
        val newFragment = LplVotePanel.newInstance((rootViewModel.roomData.screenMode.value as PlayerScreenMode).ordinal)
        newFragment.setDismissListener(PlayerUnlockOrientationB(newFragment))
        newFragment.show(activity.supportFragmentManager, "LiveLPLVotePanel")
        // The panel is stored so that later updates can reach it. The lock-orientation event
        // follows on the player view model. If that view model is missing, the throw comes after
        // the panel is already showing.
        votePanel = newFragment
        (rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java] as? LiveRoomPlayerViewModel
            ?: throw IllegalStateException("${LiveRoomPlayerViewModel::class.java.name} was not injected !"))
            .playerEvents.setValue(MessageArgsEvent("BasePlayerEventLockOrientation"))
    }

    private fun showGuessPanel() {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, logMessage { "showLPLGuessPanel()" })
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, logMessage { "showLPLGuessPanel()" })
        }
        // Same cast as the vote panel: a null screen mode throws before the guess panel is
        // created.
        val newFragment = LplGuessPanel.newInstance((rootViewModel.roomData.screenMode.value as PlayerScreenMode).ordinal)
        newFragment.setListener(PlayerUnlockOrientationA(newFragment))
        newFragment.show(activity.supportFragmentManager, "LiveLPLGuessPanel")
        // The panel is stored before the lock-orientation event is sent. Countdown, match and
        // dismiss handlers read this field.
        guessPanel = newFragment
        (rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java] as? LiveRoomPlayerViewModel
            ?: throw IllegalStateException("${LiveRoomPlayerViewModel::class.java.name} was not injected !"))
            .playerEvents.setValue(MessageArgsEvent("BasePlayerEventLockOrientation"))
    }

    private fun updateLolPanels(match: NorraRiaActivityLOLMatchInfo) {
        // Each panel is updated on its own, so a visible guess panel still receives data when the
        // vote panel is hidden or was never opened.
        votePanel?.also {
            if (it.isVisible) {
                (it as LplVotePanel).updateLolData(match)
                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, logMessage { "updateLOLPanels() -> updateLPLData()" })
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, logMessage { "updateLOLPanels() -> updateLPLData()" })
                }
            }
        }
        guessPanel?.also {
            if (it.isVisible) {
                (it as LplGuessPanel).updateLplData(match)
                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, logMessage { "updateLOLPanels() -> updateLPLData()" })
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, logMessage { "updateLOLPanels() -> updateLPLData()" })
                }
            }
        }
    }

    /**
     * Applies the error state to whichever of the two panels is visible. Hidden or never-shown
     * panels are left alone.
     */
    private fun refreshPanels() {
        votePanel?.also { if (it.isVisible) (it as LplVotePanel).showErrorState() }
        guessPanel?.also { if (it.isVisible) (it as LplGuessPanel).showErrorState() }
    }

    private fun setupGuessPanelStatus2(data: OperationCountdown) {
        // Status 1 shows the empty state, 2 shows the wait time and 3 shows the remaining time.
        // For example, status 2 with leftTime 30 calls showWaitTime(30). Any other status changes
        // nothing but is still logged.
        when(data.status) {
            1 -> guessPanel?.also { if (it.isVisible) (it as LplGuessPanel).showEmptyState() }
            2 -> guessPanel?.also { if (it.isVisible) (it as LplGuessPanel).showWaitTime(data.leftTime) }
            3 -> guessPanel?.also { if (it.isVisible) (it as LplGuessPanel).showRemainderTime(data.leftTime) }
        }
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, logMessage { "setupGuessPanelStatus() with data: $data" })
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, logMessage { "setupGuessPanelStatus() with data: $data" })
        }

    }

    companion object {
        private const val TAG = "LiveRoomOperationView"

    }

    private fun observeGuessResults() {
        // The same tag is used to find the previous result dialog and to show the new one, so at
        // most one stays added.
        val tag = "LiveLPLGuessResultDialog"
        viewModel.showGuessResultDialog.observe(activity, TAG , Observer<OperationDialogInfo> {
            dialog ->
            dialog?.also {
                val oldDialog = activity.supportFragmentManager.findFragmentByTag(tag)
                // An already added dialog is dismissed with state loss allowed, so this does not
                // throw if the activity's state has already been saved.
                if (oldDialog is DialogFragment && oldDialog.isAdded) {
                    oldDialog.dismissAllowingStateLoss()
                }
                val newDialog = GuessResultDialog.newInstance(it.title, it.content)
                newDialog.show(activity.supportFragmentManager, tag)
                // Writing null consumes the dialog request, so the same result is not shown a
                // second time.
                viewModel.showGuessResultDialog.setValue(null)
            }
        })
    }

    private fun observeDismissPanels() {
        viewModel.dismissLPLPanel.observe(activity, TAG, Observer<Int> { type ->
            type?.also {
                // Type 1 dismisses the vote panel and 2 the guess panel. Any other value only gets
                // cleared. A panel that was never shown is skipped through the null-safe call.
                when {
                    it == 1 -> votePanel?.dismissAllowingStateLoss()
                    it == 2 -> guessPanel?.dismissAllowingStateLoss()
                }
                // Resetting to null consumes the request, so the dismiss is not repeated.
                viewModel.dismissLPLPanel.value = null
            }
        })
    }

    // Builds a log message; if building it fails, the error is logged and an empty message is used.
    private inline fun logMessage(message: () -> String): String {
        // The builder runs inside the try block, so a failing string template cannot break the
        // caller. The failure is logged under "LiveLog" instead.
        val text = try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
        // text is null only when the builder threw, and in that case the caller receives an empty
        // string.
        return text ?: ""
    }

}
