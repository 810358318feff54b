/*
 * Sets up a fan-medal guide panel view and handles its buttons. bindView styles the view for
 * vertical fullscreen and night theme, fills in a pink-highlighted guide text and the anchor's
 * medal, and adds click handlers. The get-medal handler reads room data through the held dialog
 * fragment's root view model, posts either a SourceMasterInfo or a GiftSendInfo event, and then
 * notifies the listener. After release() clears the fragment, that handler posts no events but
 * still calls the listener.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.danmu


import com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.MedalPanel
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.LiveLog
import app.player.R
import app.player.TeenagerModeManager
import app.player.ThemeManager
import app.player.ThemeUtils
import app.player.ToastUtils
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveUserMedalInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GiftSendInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SourceMasterInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.utils.LiveSpanBuilder
import tv.danmaku.android.log.BLog

/**
 * All three constructor values may be null. A null userMedal passes a null upMedal to
 * LiveSpanBuilder.buildMedalSpan.
 */
class FansMedalGuidePanel(
    private var roomView: LiveRoomDialogFragment?,
    private val userMedal: BiliLiveUserMedalInfo?,
    private val callback: MedalPanel.MedalPanelListener?
) {

    /**
     * Call this once per inflated view, because each call adds fresh click listeners.
     */
    fun bindView(view: View, screenMode: PlayerScreenMode) {
        val `is`: Boolean
        if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            `is` = true
        }else{
            `is` = false
        }
        // Vertical fullscreen counts as night mode here, so the left image gets its night
        // background even under a day theme.
        val isNightMode = `is` || ThemeManager.isNightMode()
        if (isNightMode) {
            view.findViewById<ImageView>(R.id.left).setBackgroundResource(R.drawable.bili_live_guide_panel_left_night)
        }
        // Only vertical fullscreen gets the white text, the 84%-alpha black background and the
        // vertical gradient.
        if (`is`) {
            view.findViewById<TextView>(R.id.toast_bkela).setTextColor(ContextCompat.getColor(view.context, R.color.white))
            view.findViewById<FrameLayout>(R.id.guide_panel).setBackgroundResource(R.color.black_alpha84)
            view.findViewById<View>(R.id.gradient).setBackgroundResource(R.drawable.live_shape_gradent_medal_panel_vertical)
        }

        // The right image is dimmed by the theme alone; vertical fullscreen does not affect it.
        if (ThemeManager.isNightMode()) {
            val right = view.findViewById<ImageView>(R.id.right)
            right.setAlpha(0.8f)
        }

        val toast = view.findViewById<TextView>(R.id.toast_bkela)
        val context = view.context
        toast.setText(buildGuideText(context))
        val upMedal = view.findViewById<TextView>(R.id.up_medal)
        upMedal.setText(LiveSpanBuilder.buildMedalSpan(userMedal?.upMedal))
        val fansMedal = view.findViewById<TextView>(R.id.fans_medal)
        fansMedal.setOnClickListener {
            LiveRoomRoutes.openUriInApp(it.context, "https://live.video.example/p/html/live-app-fansmedal/index.html")
        }

        val getMedal = view.findViewById<TextView>(R.id.get_medal)
        getMedal.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A limited module stops the click here, before any event is posted and before the
                // listener is called.
                if (TeenagerModeManager.getInstance().isModuleLimited("live")) {
                    ToastUtils.showShort(roomView?.getContext(), R.string.live_teenagers_mode_limit_tips)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i("LiveInputPanelGuideMedalAttach", "get_medal click but live_teenagers_mode_limit")
                    }
                    return
                }
                val roomInfo = roomView?.rootViewModel?.roomData?.roomInfo

                val studioInfo = roomInfo?.studioInfo
                var isUpMaster = false
                val roomOwnerUid: Long? = roomInfo?.essentialInfo?.uid
                // The master check runs only for a studio room with status 1. The loop has no
                // break, so a repeated owner uid just sets the flag again.
                if (studioInfo != null && studioInfo.status == 1) {
                    val masterList = studioInfo.masterList
                    if (masterList != null) {
                        for (master in masterList) {
                            if (roomOwnerUid != null && master.uid == roomOwnerUid) {
                                isUpMaster = true

                            }
                        }
                    }
                    if (isUpMaster) {
                        // If the owner is one of the studio masters, a source-master event
                        // carrying the owner uid is posted instead of a gift.
                        roomView?.rootViewModel?.postEvent(SourceMasterInfo("get_medal", roomOwnerUid))
                    } else {
                        roomView?.rootViewModel?.let {
                            val config = GiftPropsCache.getGiftConfig(3L)
                            val roomOwnerName: String? = roomInfo?.anchorInfo?.baseInfo?.uName
                            // In a studio room where the owner is not a master, the gift is aimed
                            // at the owner's uid and name. A null view model means nothing is
                            // posted.
                            it.postEvent(GiftSendInfo(config, 1, sendRuid = roomOwnerUid, sendName = roomOwnerName))
                        }
                    }
                } else {
                    // not a studio room: send the gift without a target anchor
                    roomView?.rootViewModel?.let {
                        val config = GiftPropsCache.getGiftConfig(3L)
                        it.postEvent(GiftSendInfo(config, 1))
                    }
                }

                // The listener is called on every click that passes the teenager check, even when
                // no event was posted.
                if (callback != null) {
                    callback.onMedalAction()
                }
            }

            })

    }

    private fun buildGuideText(context: Context): SpannableStringBuilder {
        val guideSpanBuilder = SpannableStringBuilder()
        guideSpanBuilder.append(context.getString(R.string.live_medal_up_guide_medal_Bkela))
        val span = ForegroundColorSpan(ThemeUtils.getColorById(context, R.color.live_daynight_bg_color_pink))
        // The span colours characters 6 to 10 (the end index 11 is exclusive). A string shorter
        // than 11 characters makes setSpan throw. SPAN_INCLUSIVE_INCLUSIVE also colours text later
        // inserted at either edge of the span.
        guideSpanBuilder.setSpan(span, 6, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return guideSpanBuilder
    }

    /**
     * Clearing the fragment reference stops listeners that outlive the dialog from reaching its
     * view model.
     */
    fun release() {
        roomView = null
    }

    companion object
}
