/*
 * Extension functions on LiveRoomBasePlayerView that pass player UI actions to the room's shared
 * view model, preferences, fragment manager and event reporter. The shield toggles write the flag
 * to both live data on roomData and default shared preferences, then show a toast and report with
 * an open/close label from shieldStateText. Raw strings are parsed into danmu and posted as events
 * through rootViewModel, and observeViewModels wires view-model live data to showInputPanel and
 * dispatchPlayerEvent. The input panel and feedback dialog open only once the room id is known,
 * and each first looks up its fragment by tag so that only one instance is shown.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import android.arch.lifecycle.Observer
import android.preference.PreferenceManager
import android.text.TextUtils
import app.player.LiveLog
import app.player.ResourceIds2
import app.player.ToastUtils
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.core.ui.toastview.LivePlayerToast
import com.bilibili.norraria.blps.core.ui.toastview.LivePlayerToastView
import com.bilibili.norraria.blps.core.ui.toastview.createTextToast
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.bililive.videoliveplayer.feedback.PlayerFeedbackDialogFragment
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.InteractionMsgEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.LiveRoomInputPanel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.socket.LiveMsgParser
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import tv.danmaku.android.log.BLog

    //调整礼物特效显示开关
    fun LiveRoomBasePlayerView.setGiftShieldEnabled(shouldShield: Boolean) {
        // The live-data value updates observers in this session, while the preference below keeps
        // the choice across launches; apply() writes it asynchronously.
        rootViewModel.roomData.shieldGift.value = (shouldShield)
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putBoolean(activity.getString(ResourceIds2.StringIds.pref_key_shield_prop_effect), shouldShield)
                .apply()
        // shouldShield true means effects are hidden, so the "close" toast is shown, while the
        // reported label for true is "open".
        if (shouldShield) {
            rootViewModel.showToast(ResourceIds2.StringIds.live_shield_close_prop_effect)
        } else {
            rootViewModel.showToast(ResourceIds2.StringIds.live_shield_open_prop_effect)
        }
        LiveEventReporter.reportCommonEvent("set_giftshield_click",
                rootViewModel
                        .buildReporterMap(getScreenStatusParams())
                        .addParams("shield", shieldStateText(shouldShield)),
                false
        )
    }

    fun LiveRoomBasePlayerView.setDanmuShieldEnabled(shouldShield: Boolean) {
        // Uses the same two-step store as the gift shield, but for lottery danmu and under its own
        // preference key.
        rootViewModel.roomData.shieldLotteryDanmu.value = (shouldShield)
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putBoolean(activity.getString(ResourceIds2.StringIds.pref_key_shield_prop_danmu), shouldShield)
                .apply()

        if (shouldShield) {
            rootViewModel.showToast(ResourceIds2.StringIds.live_shield_close_prop_danmu)
        } else {
            rootViewModel.showToast(ResourceIds2.StringIds.live_shield_open_prop_danmu)
        }

        LiveEventReporter.reportCommonEvent("set_danmushield_click",
                rootViewModel.buildReporterMap(getScreenStatusParams())
                        .addParams("shield", shieldStateText(shouldShield)), false)
    }

    fun LiveRoomBasePlayerView.postRawMessage(rawMsg: String) {
        // Without an application context nothing is parsed and the message is dropped silently.
        val context = BiliContext.application
        if (context != null) {
            // The third argument is true only when the viewer is the room's anchor; admin status
            // falls back to false while user info has not loaded.
            val liveMessage = LiveMsgParser.createNativeDanmu(
                    context,
                    rawMsg,
                    rootViewModel.roomData.getAnchorUid() == rootViewModel.roomData.getUid(),
                    rootViewModel.roomData.userInfo.value?.isCurrentUserAdmin ?: false
            )
            // A null result means the string produced no message, so no event is posted; otherwise
            // the local time is stamped before posting.
            if (liveMessage != null) {
                liveMessage.createTime = System.currentTimeMillis()
                rootViewModel.postEvent(InteractionMsgEvent(liveMessage))
            }
        }
    }


    /**
     * The medal observer calls this with "panel_medal" and a medal, and other callers get
     * "panel_input" with no medal; the fragment tag is always "LiveRoomInputPanel" whatever
     * panelTag is.
     */
    fun LiveRoomBasePlayerView.showInputPanel(panelTag: String = "panel_input", medal: NorraRiaRoomNewFansMedal? = null) {
        // A room id of 0 or below means room data has not arrived yet, so nothing is shown.
        if (rootViewModel.roomData.getRoomId() > 0L) {
            val currentRoomPanel = activity.supportFragmentManager.findFragmentByTag("LiveRoomInputPanel")
            (currentRoomPanel as? LiveRoomInputPanel)?.dismissAllowingStateLoss()
            // Running pending transactions makes the dismissal take effect now, so the lookup
            // below sees whether the old panel is really gone.
            activity.supportFragmentManager.executePendingTransactions()

            val panel = LiveRoomInputPanel.create(panelTag)
            panel.setNewFansMedal(medal)
            // only add the panel if no panel with this tag is already added
            val existingPanel = activity.supportFragmentManager.findFragmentByTag("LiveRoomInputPanel")
            // If a panel is still attached, the new panel is discarded, and an info log is written
            // only when log level 3 is enabled.
            if (existingPanel != null && existingPanel.isAdded) {
                if (LiveLog.isLevelEnabled(3)) {
                    val logMessage = try {
                        "showFragmentSafely failed for (fragment != null && fragment.isAdded)"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i("SHOW_FRAGMENT", logMessage ?: "")
                }
            } else {
                // commitAllowingStateLoss lets the add go through even after the activity state
                // has been saved.
                activity.supportFragmentManager.beginTransaction().add(panel, "LiveRoomInputPanel")
                        .commitAllowingStateLoss()
            }
        }
    }

    fun LiveRoomBasePlayerView.observeViewModels() {
        // Both observers are bound to the activity lifecycle and ignore null emissions.
        rootViewModel.getViewModel<LiveRoomUserViewModel>().getShowNewMedalWithPanel().observe(activity, "LiveRoomBasePlayerView", Observer {
            if (it != null) {
                this.showInputPanel("panel_medal", it)
            }
        })

        // Each non-null value is forwarded as a player event rather than opening the panel
        // directly here.
        rootViewModel.getViewModel<LiveRoomPlayerViewModel>().showInputDanmuPanel.observe(activity, "LiveRoomBasePlayerView", Observer {
            if (it != null) {
                this.dispatchPlayerEvent(it)
            }
        })
    }

    /**
     * Maps true to "open" and false to "close" for the "shield" report parameter.
     */
    private fun shieldStateText(boolean: Boolean): String = if (boolean) "open" else "close"

    /**
     * Returns 1 only for an unfollowed item with a non-empty pendentRu; for example, isFocus=false
     * with an empty pendentRu gives 0, and any followed item gives 0.
     */
    fun LiveRoomBasePlayerView.getFocusPendantFlag(item: NorraRiaRecommendListV2.RecommendItem): Int {
        return if (!item.isFocus && !TextUtils.isEmpty(item.pendentRu)) {
            1
        } else 0
    }

    /**
     * The click is reported before the room check, so it is logged even when the dialog cannot
     * open.
     */
    fun LiveRoomBasePlayerView.showFeedbackDialog(mPlayerViewModel: LiveRoomPlayerViewModel) {
        LiveEventReporter.reportCommonEvent(
                "room_feedback_click",
                mPlayerViewModel.buildReporterMap(
                        getScreenStatusParams(),
                        getPkIdParams()
                ),
                false
        )
        val roomData = mPlayerViewModel.roomData
        val info = roomData.roomInitInfo.value
        val roomParams = roomData.roomParam
        // Before room init the user gets a wait toast instead of the dialog.
        if (roomData.getRoomId() <= 0) {
            ToastUtils.showShort(activity, activity.getString(ResourceIds2.StringIds.live_player_feedback_report_wait_room_init))
        } else {
            val fm = activity.supportFragmentManager
            // A fragment found by tag is reused with the arguments it was created with; a new one
            // gets the landscape flag, the quality as text, liveStatus defaulting to 0, the play
            // url and urlPtype.
            var tvFragment = fm.findFragmentByTag("PlayerReportDialogFragment") as PlayerFeedbackDialogFragment?
            if (tvFragment == null) {
                tvFragment = PlayerFeedbackDialogFragment.newInstance(
                        roomData.getRoomId(),
                        mPlayerViewModel.getScreenMode() == PlayerScreenMode.LANDSCAPE,
                        roomParams.currentQuality.toString(),
                        info?.liveStatus ?: 0,
                        roomParams.livePlayUrl,
                        mPlayerViewModel.urlPtype)
            }
            // The isAdded check stops a second show from adding the same fragment twice, and
            // executePendingTransactions attaches it immediately.
            if (tvFragment != null && !tvFragment.isAdded) {
                tvFragment.show(fm, "PlayerReportDialogFragment")
                fm.executePendingTransactions()
            }
        }
    }

    fun LiveRoomBasePlayerView.showToastText(text: String?, mToastView: LivePlayerToastView) {
        // A null text shows nothing; otherwise a text toast is built from it.
        text?.let { toastText -> mToastView.showToast(createTextToast(toastText)) }
    }

    /**
     * Passes a prebuilt toast straight to the view, unlike showToastText, which builds one from
     * text.
     */
    fun LiveRoomBasePlayerView.showToast(toast: LivePlayerToast, mToastView: LivePlayerToastView) {
        mToastView.showToast(toast)
    }
