/*
 * Builds and keeps up to date the row of small entry icons under the vertical live room's input
 * box, driven by LiveData streams from LiveRoomOperationViewModel that the init block subscribes
 * to. A lolInputBanner update rebuilds the row with vote and guess entrances, and a non-empty
 * normalInputBanner update rebuilds it with generic cover banners. A voiceBanner update adds,
 * rebinds or removes a single voice icon. When icons are added or removed, the parent area's width
 * is usually recomputed from the icon count. Tapping the vote or guess entrance opens a dialog
 * panel, kept in votePanel or guessPanel, and asks the player to lock orientation until that panel
 * releases; later match info, countdown and failure events reach only stored panels that are
 * currently visible.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operation

import android.arch.lifecycle.Observer
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.player.GuessResultDialog
import app.player.LiveLog
import app.player.LplGuessPanel
import app.player.LplVotePanel
import app.player.R
import app.player.Releasable
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityLOLMatchInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.MoneyAmountInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceViewModel
import com.bilibili.norraria.videoliveplayer.ui.widget.VoiceBannerView
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import tv.danmaku.android.log.BLog

/**
 * Takes the room activity; its support fragment manager hosts every dialog shown here, and it is
 * passed to each observe call below.
 */
class LiveVerticalRoomLPLInputBannerView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity) {
    companion object {
        /**
         * Used as the tag of every log line written by this class.
         */
        private const val TAG = "LiveVerticalRoomLPLInputBannerView"
    }

    //输入框右侧区域
    private val mInputBannerLayoutParent by bindViewFromFactory<ViewGroup>(R.id.input_right_layout)
    //输入框下边banner
    private val mInputBannerLayout by bindViewFromFactory<LinearLayout>(R.id.live_input_banner_layout)

    //投票-LPL helper 相关
    private var countdownView: TextView? = null
    /**
     * Last vote panel opened from the vote entrance; it is replaced on each tap and never cleared,
     * so callers check isVisible before forwarding data to it.
     */
    private var votePanel: LplVotePanel? = null
    /**
     * Last guess panel opened from the guess entrance, kept the same way as votePanel.
     */
    private var guessPanel: LplGuessPanel? = null

    init {
        // The operation view model must already be registered in rootViewModel's map; otherwise
        // construction fails with IllegalStateException and no observer is attached.
        val operationViewModel = rootViewModel.viewModelMap.get(LiveRoomOperationViewModel::class.java) as? LiveRoomOperationViewModel
            ?: throw IllegalStateException(LiveRoomOperationViewModel::class.java.name + " was not injected !")
        // Null payloads are ignored, but a payload whose lolActivity is null is still passed on,
        // which clears the row and shows it with no vote or guess entrance.
        operationViewModel.lolInputBanner.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            it?.let {
                if (it.lolActivity == null && LiveLog.isLevelEnabled(3)) BLog.i(TAG, "lolInputBanner.observe, lolActivity is null")
                setupLplInputBanner(it.lolActivity)
            }
        })
        // New match info is forwarded only to whichever stored panels are visible at that moment.
        operationViewModel.activityLOLMatchInfo.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            it?.let {
                updateLolPanels(it)
            }
        })
        // Only an explicit true switches visible panels to their error state; false or null is
        // ignored.
        operationViewModel.fetchLOLMatchInfoFailed.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            if (it == true) {
                hidePanels()
            }
        })
        operationViewModel.lolGuessPanelStatus.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            it?.let {
                setupGuessPanelStatus(it)
            }
        })
        operationViewModel.lplBannerStatus.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            it?.let {
                // Forced logging writes at debug level; otherwise an info line is written only
                // when both level checks pass. The same pattern repeats throughout this class.
                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, "lplBannerStatus receive status:${it.status}, content:${it.content}")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "lplBannerStatus receive status:${it.status}, content:${it.content}")
                }
                // Status 1 shows the countdown text on the guess entrance, 2 clears and hides it,
                // and any other status is ignored. countdownView exists only after a guess
                // entrance has been built, so earlier updates are dropped by the safe calls.
                when (it.status) {
                    1 -> {
                        countdownView?.text = it.content
                        countdownView?.visibility = View.VISIBLE
                    }
                    2 -> {
                        countdownView?.text = ""
                        countdownView?.visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }
        })
        operationViewModel.showGuessResultDialog.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            it?.let {
                (activity.supportFragmentManager.findFragmentByTag("LiveLPLGuessResultDialog") as? DialogFragment)?.let {
                    if (it.isAdded) it.dismissAllowingStateLoss()
                }
                GuessResultDialog.newInstance(it.title, it.content).show(activity.supportFragmentManager, "LiveLPLGuessResultDialog")
            }
        })
        operationViewModel.dismissLPLPanel.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            // 1 dismisses the stored vote panel and 2 the stored guess panel; other values do
            // nothing, and the panel need not be showing.
            when(it){
                1-> votePanel?.dismissAllowingStateLoss()
                2->guessPanel?.dismissAllowingStateLoss()
            }

        })
        // A null or empty list leaves the current row untouched, so such an update never clears
        // banners already shown.
        operationViewModel.normalInputBanner.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            val list = it?.inputBannerList
            if (list != null && list.isNotEmpty()) {
                populateInputBanners(mInputBannerLayout, list)
            }
        })
        operationViewModel.voiceBanner.observe(activity, "LiveVerticalRoomLPLInputBannerView", Observer {
            it?.let {
                // The triple carries the show flag, content and count in that order, matching
                // refreshVoiceIcon's parameters.
                refreshVoiceIcon(it.first, it.second,it.third)
            }

        })
    }

    /**
     * 赛事banner 设置
     */
    private fun setupLplInputBanner(lolBanner: NorraRiaRoomBanner.LolActivity?) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "setupLPLInputBannerView(lolBanner)")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "setupLPLInputBannerView(lolBanner)")
        }
        // Counts the entrances actually added, so the width fits only what was built.
        var count = 0
        val width = ScreenUtils.dpToPx(activity, 34.0f)
        val height = ScreenUtils.dpToPx(activity, 40.0f)
        val margin = ScreenUtils.dpToPx(activity, 12.0f)
        // One LayoutParams instance, 34dp wide, 40dp tall with a 12dp right margin, is shared by
        // both entrances.
        val params = LinearLayout.LayoutParams(width, height)
        params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        params.rightMargin = margin
        // Clearing first makes each call a full rebuild, which also removes any generic banners
        // and the voice icon currently in the row.
        mInputBannerLayout.removeAllViews()
        mInputBannerLayout.visibility = View.VISIBLE
        //vote entrance
        if (!TextUtils.isEmpty(lolBanner?.voteCoverUrl)) {
            val voteLayout = LayoutInflater.from(activity).inflate(R.layout.bili_live_lol_entrance_layout, null) as FrameLayout
            voteLayout.layoutParams = params
            val voteIcon = voteLayout.findViewById<StaticImageView>(R.id.iv_icon)
            // Inserting at index 0 places each entrance ahead of earlier children, so the guess
            // entrance, added second, ends up before the vote entrance.
            mInputBannerLayout.addView(voteLayout, 0)
            ImageLoader.getInstance().loadImage(lolBanner?.voteCoverUrl, voteIcon)
            voteLayout.setOnClickListener {
                showVotePanel()
            }
            count++
        }
        //guess entrance
        if (!TextUtils.isEmpty(lolBanner?.guessCoverUrl)) {
            val guessLayout = LayoutInflater.from(activity).inflate(R.layout.bili_live_lol_entrance_layout, null) as FrameLayout
            guessLayout.layoutParams = params
            val guessIcon = guessLayout.findViewById<StaticImageView>(R.id.iv_icon)
            // Kept so lplBannerStatus updates can show or hide the countdown on this entrance.
            countdownView = guessLayout.findViewById<View>(R.id.tv_countdown) as TextView
            mInputBannerLayout.addView(guessLayout, 0)
            ImageLoader.getInstance().loadImage(lolBanner?.guessCoverUrl, guessIcon)
            guessLayout.setOnClickListener {
                showGuessPanel()
            }
            count++
        }

        // With no entrances the parent width is not recomputed and keeps its previous value.
        if (count > 0) {
            updateLayoutWidth(count, width, margin)
        }
    }

    /**
     * 显示投票面板
     */
    private fun showVotePanel() {

        // screenMode must hold a value or the !! throws; its ordinal is what the panel receives.
        val orientationType = rootViewModel.roomData.screenMode.value!!
        val panel = LplVotePanel.newInstance(orientationType.ordinal)
        panel.apply {
            // When the panel releases, the callback posts an unlock event through the player view
            // model found in the panel's own rootViewModel, pairing with the lock event sent
            // below.
            setDismissListener(object : Releasable {
                override fun release() {
                    //弹窗消失时解锁屏幕方向
                    val playerViewModel = panel.rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java) as? LiveRoomPlayerViewModel
                        ?: throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
                    playerViewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
                }
            })
            show(this@LiveVerticalRoomLPLInputBannerView.activity.supportFragmentManager, "LiveLPLVotePanel")
            // Stored after show so later match info, status and dismiss events reach this
            // instance; the reference to any earlier panel is dropped.
            votePanel = panel
        }
        val playerViewModel = rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java) as? LiveRoomPlayerViewModel
            ?: throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        // Lock is requested after the panel is shown, once per tap, matched by the unlock in the
        // release callback.
        playerViewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventLockOrientation"))

    }

    /**
     * Same flow as showVotePanel for the guess panel: create it from the screen mode ordinal,
     * register a Releasable that unlocks orientation, show it under its own tag, store it, then
     * lock orientation.
     */
    private fun showGuessPanel() {
        val orientationType = rootViewModel.roomData.screenMode.value!!
        val panel = LplGuessPanel.newInstance(orientationType.ordinal)
        panel.apply {
            setListener(object : Releasable {
                override fun release() {
                    //弹窗消失时解锁屏幕方向
                    val playerViewModel = panel.rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java) as? LiveRoomPlayerViewModel
                        ?: throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
                    playerViewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
                }
            })
            show(this@LiveVerticalRoomLPLInputBannerView.activity.supportFragmentManager, "LiveLPLGuessPanel")
            // Inside apply, this is the new panel itself, the same object as panel.
            guessPanel = this
        }
        val playerViewModel = rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java) as? LiveRoomPlayerViewModel
            ?: throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        playerViewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventLockOrientation"))
    }

    /**
     * Pushes match info into each stored panel that is visible; the vote panel takes it through
     * updateLolData and the guess panel through updateLplData, while hidden or never-opened panels
     * skip it.
     */
    private fun updateLolPanels(data: NorraRiaActivityLOLMatchInfo) {
        votePanel?.let {
            if (it.isVisible) {
                it.updateLolData(data)
                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, "updateLOLPanels() -> updateLPLData()")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "updateLOLPanels() -> updateLPLData()")
                }
            }
        }
        guessPanel?.let {
            if (it.isVisible) {
                it.updateLplData(data)
                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, "updateLOLPanels() -> updateLPLData()")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "updateLOLPanels() -> updateLPLData()")
                }
            }
        }
    }

    /**
     * Nothing is hidden here: each visible panel is switched to its error state, and panels not
     * showing are left alone.
     */
    private fun hidePanels() {
        votePanel?.let {
            if (it.isVisible) {
                it.showErrorState()
            }
        }
        guessPanel?.let {
            if (it.isVisible) {
                it.showErrorState()
            }
        }
    }

    //微竞猜面板接口状态关联信息
    private fun setupGuessPanelStatus(guessStatus: OperationCountdown) {
        // Status 2 shows the remaining time and 3 a waiting time, both from leftTime, and 1 shows
        // the empty state; each branch applies only while the guess panel is visible, and the
        // status is logged whatever its value.
        when (guessStatus.status) {
            2 -> {
                if (guessPanel?.isVisible == true) {
                    guessPanel?.showRemainderTime(guessStatus.leftTime)
                }
            }
            3 -> {
                if (guessPanel?.isVisible == true) {
                    guessPanel?.showWaitTime(guessStatus.leftTime)
                }
            }
            1 -> {
                if (guessPanel?.isVisible == true) {
                    guessPanel?.showEmptyState()
                }
            }
            else -> {

            }
        }
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "setupGuessPanelStatus() with data: $guessStatus")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "setupGuessPanelStatus() with data: $guessStatus")
        }
    }

    //******************* 通用Banner *********************
    /**
     * Add banner images to inputBannerLayout
     * @param data Data
     */
    private fun populateInputBanners(inputBannerLayout: LinearLayout, data: List<NorraRiaRoomBanner.BannerItem>) {
        // Generic banners are square, 34dp per side with a 10dp right margin, all sharing one
        // LayoutParams instance.
        val width = ScreenUtils.dpToPx(activity, 34f)
        val margin = ScreenUtils.dpToPx(activity, 10f)
        val params = LinearLayout.LayoutParams(width, width)
        params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        params.rightMargin = margin
        // This rebuild also removes the vote and guess entrances and any voice icon currently in
        // the row.
        inputBannerLayout.removeAllViews()
        inputBannerLayout.visibility = View.VISIBLE
        val roundingParams = RoundingParams.fromCornersRadius(90f)
        data.forEach { item ->
            val bannerView = StaticImageView(activity)
            bannerView.hierarchy = GenericDraweeHierarchyBuilder(activity.resources)
                    .setRoundingParams(roundingParams)
                    .build()
            bannerView.layoutParams = params
            // Each banner is inserted at index 0, so the list's last item ends up first in the row
            // and its first item last.
            inputBannerLayout.addView(bannerView, 0)
            ImageLoader.getInstance().loadImage(item.cover, bannerView)
            bannerView.setOnClickListener {
                handleInputBannerClicked(item)
            }
        }

        // The width is always recomputed here, because the caller passes only non-empty lists.
        updateLayoutWidth(data.size, width, margin)
    }

    /**
     * Update the layout width of mInputBannerLayoutParent
     * @param count The Number of InputBanners
     */
    private fun updateLayoutWidth(count: Int, width: Int, margin: Int) {
        // Only the parent's width is changed; requestLayout is needed so the new width takes
        // effect on the next layout pass.
        val params = mInputBannerLayoutParent.layoutParams
        params.width = calculateBannerWidth(count, width, margin)
        mInputBannerLayoutParent.requestLayout()
    }

    private fun calculateBannerWidth(count: Int, width: Int, margin: Int): Int {
        // One extra icon width is added beyond the icons themselves. For example, 2 icons of 34dp
        // with 10dp margins give (2+1)*34 + 2*10 = 122dp; the inputs are already in pixels, so the
        // result is too.
        return (count + 1) * width + count * margin
    }

    /**
     * Handle the callback for clicking on the input banner
     * @param data Data
     */
    private fun handleInputBannerClicked(data: NorraRiaRoomBanner.BannerItem) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "handleInputBannerClicked(), jumpUrl : ${data.jumpUrl}")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "handleInputBannerClicked(), jumpUrl : ${data.jumpUrl}")
        }
        // The pay-panel URL opens the pay panel through the hybrid view model instead of being
        // routed as a jump; any other non-empty URL is posted to operationViewClickedEvent, and an
        // empty one triggers neither.
        if (TextUtils.equals(data.jumpUrl, "bilibili://live/panel/pay")) {
            val moneyAmountInfo = MoneyAmountInfo(4)
            val hybridViewModel = rootViewModel.viewModelMap.get(LiveRoomHybridViewModel::class.java) as? LiveRoomHybridViewModel
                ?: throw IllegalStateException(LiveRoomHybridViewModel::class.java.name + " was not injected !")
            hybridViewModel.openPayPanelEvent.setValue(moneyAmountInfo)
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(TAG, "handleInputBannerClicked() -> openPayPanel()")
            }
        } else if (!TextUtils.isEmpty(data.jumpUrl)) {
            val operationViewModel = rootViewModel.viewModelMap.get(LiveRoomOperationViewModel::class.java) as? LiveRoomOperationViewModel
                ?: throw IllegalStateException(LiveRoomOperationViewModel::class.java.name + " was not injected !")
            operationViewModel.operationViewClickedEvent
                .setValue(data.jumpUrl)
        }

        // The click is reported whichever branch ran, even for an empty jump URL, with the banner
        // id as operate_id.
        LiveEventReporter.reportCommonEvent(
            "room_operation_click",
            rootViewModel.buildReporterMap(screenStatusParams, roomIdParams).addParams("operate_id", data.id.toString())
        )
    }

    private fun refreshVoiceIcon(show:Boolean,content:String?,count:Int?) {
        // The voice icon is found by view id and type rather than a stored reference, since the
        // other setup methods can rebuild the row and drop it.
        val searchTag: Int = R.id.live_voice_iv_icon
        val sizeOfView = ScreenUtils.dpToPx(activity, 34f)
        val margin = ScreenUtils.dpToPx(activity, 10f)
        // Returning right after the first match means removeViewAt never shifts the indices of a
        // loop still running.
        for (index in 0 until mInputBannerLayout.childCount) {
            val view = mInputBannerLayout.getChildAt(index)
            if (view.id == searchTag && view is VoiceBannerView) {
                // An existing icon is only rebound when shown, with no width change; when hidden
                // it is removed and the width recomputed from the children left.
                if(show){
                    view.bindBanner(content,count)
                }else{
                    mInputBannerLayout.removeViewAt(index)
                    updateLayoutWidth(mInputBannerLayout.childCount, sizeOfView, margin)
                }
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "view is already in layout refresh icon")
                }
                return
            }
        }
        // If hiding is requested and no icon exists, nothing changes. A new icon is appended at
        // the end, unlike entrances and banners which go to the front, and the width is recomputed
        // from every child now in the row.
        if(show){
            val params = LinearLayout.LayoutParams(sizeOfView, sizeOfView)
            params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            params.rightMargin = margin
            mInputBannerLayout.visibility = View.VISIBLE
            val voiceLayout = VoiceBannerView(activity)
            voiceLayout.id = searchTag
            voiceLayout.layoutParams = params
            mInputBannerLayout.addView(voiceLayout)
            voiceLayout.bindBanner(content,count)
            voiceLayout.setOnClickListener {
                // The voice view model is looked up at click time, so a missing registration fails
                // only when the icon is tapped.
                val voiceViewModel = rootViewModel.viewModelMap.get(LiveRoomVoiceViewModel::class.java) as? LiveRoomVoiceViewModel
                    ?: throw IllegalStateException(LiveRoomVoiceViewModel::class.java.name + " was not injected !")
                voiceViewModel.onVoiceIconClick()
            }
            updateLayoutWidth(mInputBannerLayout.childCount, sizeOfView, margin)
        }
    }

}
