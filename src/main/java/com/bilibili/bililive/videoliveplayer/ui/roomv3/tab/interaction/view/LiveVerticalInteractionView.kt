/*
 * Puts the live room's interaction message panel into the vertical layout. The init block attaches
 * an InteractionAttachView to the container, sets its click listener and sets the starting state,
 * then subscribes to the interaction view model. Messages arrive through LiveData. Three flags,
 * attachVisibility, verticalDanmu and hiddenDanmaku, are combined into isPanelVisible, which fades
 * the panel in or out and also decides whether gift messages are added. Name clicks open user or
 * host cards through the card view model, and tip clicks are reported as an event.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.view


import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view.InteractionAttachView
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.ViewGroup
import app.player.R
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReport
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.LiveRoomInteractionViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel

class LiveVerticalInteractionView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity), LogTagProvider {
    companion object {
        private const val TAG = "LiveVerticalInteractionView"
    }

    override val logTag: String
        get() = TAG

    private val mContainer: ViewGroup by bindViewFromFactory(this, R.id.interaction_container)

    /**
     * Fetched once at construction from rootViewModel and shared by every observer below.
     */
    private val viewModel = rootViewModel.getViewModel<LiveRoomInteractionViewModel>()

    /**
     * Written only in updateVisibility; it starts false, so gift messages are dropped until an
     * update finds the panel visible.
     */
    private var isPanelVisible: Boolean = false

    private val messageAdapter = InteractionAttachView(0)

    private val messageCallback = object : InteractionAttachView.InteractionListener {
        // A name click in a message opens that user's card, passing the source tag and the clicked
        // message.
        override fun onMsgNameClick2(uid: Long, from: String, msg: BaseClickableMsg) {
            rootViewModel.getViewModel<LiveRoomCardViewModel>()
                .loadUserCardInfo(uid, from, msg)
        }

        override fun onAuthorNameClick2(uid: Long) {
            rootViewModel.getViewModel<LiveRoomCardViewModel>()
                .loadUpCardInfo(uid)
        }

        // A tap on the new-message tip reports room_newmessage_click with the current
        // screen-status parameters.
        override fun onTipClick() {
            val paramsMap = rootViewModel.buildReport(getScreenStatusParams())
            LiveEventReporter.reportCommonEvent("room_newmessage_click", paramsMap, false)
        }
    }

    init {
        // The panel is attached and its listener set before any observer is registered, so no
        // message reaches it before it is attached.
        messageAdapter.attachTo(mContainer)
        messageAdapter.listener = messageCallback
        initInteractionState()

        // Danmaku batches are always added, even while the panel is hidden.
        viewModel.danmakuMsgs.observe(activity, TAG, Observer {
            if (it != null) {
                messageAdapter.addMsgs(it)
            }
        })

        viewModel.ignoreGiftData.observe(activity, TAG, Observer {
            // Gift messages are added only while the panel is visible, so gifts that arrive while
            // it is hidden are lost, not queued.
            if (it != null && isPanelVisible) {
                messageAdapter.addMsg(it)
            }
        })

        // These three observers ignore the value they get, apart from null; updateVisibility reads
        // all three flags again itself.
        viewModel.attachVisibility.observe(activity, TAG, Observer {
            if (it != null) {
                updateVisibility()
            }
        })

        viewModel.hiddenDanmaku.observe(activity, TAG, Observer {
            if (it != null) {
                updateVisibility()
            }
        })

        rootViewModel.roomData.verticalDanmu.observe(activity, TAG, Observer<Boolean> {
            if (it != null) {
                updateVisibility()
            }
        })

        observeLiveData()
    }

    private fun observeLiveData() {
        viewModel.showCloseNotice.observe(activity, TAG, Observer {
            if (it == true) {
                // The confirm button calls fetchCloseNoticeStatus, while cancel just dismisses the
                // dialog.
                AlertDialog.Builder(activity)
                    .setMessage(R.string.live_msg_close_notice)
                    .setPositiveButton(R.string.confirm, DialogInterface.OnClickListener { _, _ ->
                        viewModel.fetchCloseNoticeStatus()
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
            }
        })

        viewModel.removeWelcomeNotice.observe(activity, TAG, Observer {
            if (it == true) {
                // Removes the message whose id equals the current room data's uid.
                messageAdapter.removeMsgById(rootViewModel.roomData.getUid())
            }
        })
    }

    private fun initInteractionState() {
        // The starting state shows the no-danmaku notice, turns attachVisibility on and resumes
        // interaction in the view model.
        messageAdapter.showNoDanmakuNotice()
        viewModel.attachVisibility.setValue(true)
        viewModel.resumeInteraction()
    }

    private fun updateVisibility() {
        // For example, attachVisibility true, verticalDanmu true and hiddenDanmaku false make the
        // panel visible and fade it in; turning any one of them the other way fades it out.
        isPanelVisible = viewModel.attachVisibility.value == true
                && rootViewModel.roomData.verticalDanmu.value!!
                && !viewModel.hiddenDanmaku.value!!
        if (isPanelVisible) {
            messageAdapter.fadeIn()
        } else if (!isPanelVisible) {
            messageAdapter.fadeOut()
        }
    }


}
