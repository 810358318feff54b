/*
 * Shows a fan-medal card as a centered, undimmed dialog and fills it with the medal holder's up
 * card fetched over the network. The medal and an author id arrive through the arguments bundle
 * built by newInstance and are read back in onCreate. Each onStart requests the card by the
 * medal's anchor id; a successful reply is stored and bound to the views, while a failure
 * dismisses the dialog and may show a toast. The viewDestroyed flag and the activity checks stop
 * late callbacks from touching a view that no longer exists. Taps on the bound views can open the
 * up's live room and finish the current activity.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.LiveRoomRoutes
import app.player.ResourceIds6 as R
import app.player.ToastHelper

import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpCard
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.utils.LiveSpanBuilder
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.magicasakura.widgets.TintView
import com.bilibili.okretro.ApiCallback

import java.io.IOException

import kotlin.jvm.JvmStatic

import retrofit2.HttpException
import com.bilibili.norraria.videoliveplayer.ui.requireView

class LiveMedalCardDialog : LiveRoomDialogFragment(), View.OnClickListener, LogTagProvider {

    /**
     * Read from the arguments in onCreate; when null, requestUpCard sends nothing and the card
     * stays unbound.
     */
    private var fansMedal: NorraRiaUserCard.FansMedal? = null
    /**
     * Compared with upUid to decide whether the room shortcut is offered; 0 when no arguments were
     * given.
     */
    private var authorId: Long = 0
    private var upCard: NorraRiaUpCard? = null
    /**
     * Copied from the card in bindUpCard, so it stays 0 until a card has been bound and the
     * room-opening branches in onClick do nothing before then.
     */
    private var upUid: Long = 0

    /**
     * Set in onDestroyView and checked by the API callbacks, because requireView throws once the
     * view is gone.
     */
    private var viewDestroyed = false

    companion object {
        @JvmStatic
        fun newInstance(medal: NorraRiaUserCard.FansMedal?, authorId: Long): LiveMedalCardDialog {
            // The bundle keys here must match the ones onCreate reads back.
            val dialog = LiveMedalCardDialog()
            val bundle = Bundle()
            bundle.putParcelable("card_medal", medal)
            bundle.putLong("card_author_id", authorId)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLogTag(): String = "LiveMedalCardFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fansMedal = arguments?.getParcelable("card_medal")
        authorId = arguments?.getLong("card_author_id", 0L) ?: 0L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.bili_live_medal_card_layout, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TintImageView>(R.id.close).setOnClickListener(this@LiveMedalCardDialog)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning to the dialog issues a fresh request.
        requestUpCard()
        val window = dialog.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            window.setDimAmount(0f)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(R.style.LiveCardDialogBottom)
        }
    }

    /**
     * Called only from the success callback; when the reply holds no card, only the click
     * listeners below are attached.
     */
    private fun bindUpCard() {
        upCard?.let {
            upUid = it.mUid
            requireView().findViewById<TextView>(R.id.medal_name).apply {
                text = LiveSpanBuilder.buildMedalSpan(fansMedal)
            }
            if (!TextUtils.isEmpty(it.mFace)) {
                ImageLoader.getInstance().loadImage(it.mFace, requireView().findViewById<StaticImageView>(R.id.photo))
            }
            showPendant(it)
            updateVerifyIcon(it.mVerifyType, it.mMainVip)
            requireView().findViewById<TintTextView>(R.id.up_name).apply {
                text = it.mUname
            }

            // The divider and room shortcut appear only for a real uid that differs from the
            // author id; for example, upUid 100 with authorId 200 shows them, and upUid 200 leaves
            // them hidden.
            if (upUid > 0 && upUid != authorId) {
                requireView().findViewById<TintView>(R.id.divider_line).visibility = View.VISIBLE
                requireView().findViewById<TintTextView>(R.id.to_new_room).visibility = View.VISIBLE
            }
        }
        // These listeners are attached only after a reply arrives, so until then only the close
        // button, wired in onViewCreated, reacts to taps.
        requireView().findViewById<ConstraintLayout>(R.id.photo_layout).setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.up_name).setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.medal_question).setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.to_new_room).setOnClickListener(this)
    }

    override fun show(manager: FragmentManager?, tag: String) {
        // Showing is skipped when there is no manager or the manager has already saved its state.
        if (manager != null && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        // Dismissing while allowing state loss lets the error callback and click handlers dismiss
        // even after the host has saved its state.
        super.dismissAllowingStateLoss()
    }

    private fun showPendant(data: NorraRiaUpCard) {
        if (!TextUtils.isEmpty(data.mPendant)) {
            // A pendant source of 1 uses frame_zhubo and any other value uses frame_zhuzhan; an
            // empty pendant leaves both frames as the layout set them.
            if (data.mPendantFrom == 1) {
                requireView().findViewById<StaticImageView>(R.id.frame_zhubo).apply {
                    visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImage(data.mPendant,this)
                }
            } else {
                requireView().findViewById<StaticImageView>(R.id.frame_zhuzhan).apply {
                    visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImage(data.mPendant, requireView().findViewById<StaticImageView>(R.id.frame_zhuzhan))
                }
            }
        }
    }

    private fun requestUpCard() {
        fansMedal?.let { medal ->
            LiveApiClient.getInstance().getAuthorCardInfo(medal.anchorId, object : ApiCallback<NorraRiaUpCard>() {
                override fun onSuccess(card: NorraRiaUpCard?) {
                    // The reply can arrive after onDestroyView, when binding would fail inside
                    // requireView.
                    if (viewDestroyed) return
                    upCard = card
                    bindUpCard()
                }

                override fun onError(t: Throwable?) {
                    // The dialog is dismissed before any toast; a throwable of none of the three
                    // types below dismisses it without a message.
                    dismiss()
                    when (t) {
                        is BiliApiException -> {
                            ToastHelper.showShort(BiliContext.getApplication(), t.message);
                        }
                        is HttpException -> {
                            ToastHelper.showShort(BiliContext.getApplication(), R.string.live_medal_operation_network_error)
                        }
                        is IOException -> {
                            ToastHelper.showShort(BiliContext.getApplication(), R.string.no_network)
                        }
                    }
                }

                // Lets the client drop the callback once the view is destroyed or the activity is
                // gone.
                override fun isCancel(): Boolean {
                    return shouldStop()
                }
            })
        }
    }

    private fun shouldStop(): Boolean {
        return (viewDestroyed || isActivityGone())
    }

    private fun isActivityGone(): Boolean {
        // Counts the activity as gone when it is detached, finishing, or its fragment manager has
        // been destroyed.
        return activity == null || activity?.isFinishing == true || fragmentManager?.isDestroyed == true
    }

    private fun updateVerifyIcon(verifyType: Int, vipType: Int) {
        // The verify type takes precedence over VIP status; for example, verifyType 0 with vipType
        // 2 shows the official icon, and only a verify type other than 0 or 1 lets vipType above 0
        // pick the member icon.
        if (verifyType == 0) {
            requireView().findViewById<ImageView>(R.id.verify_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.verify_icon).setImageResource(R.drawable.live_ic_certification_official)
        } else if (verifyType == 1) {
            //认证为机构用户
            requireView().findViewById<ImageView>(R.id.verify_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.verify_icon).setImageResource(R.drawable.live_ic_certification_enterprise)
        } else if (vipType > 0) {
            //是vip
            requireView().findViewById<ImageView>(R.id.verify_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.verify_icon).setImageResource(R.drawable.ic_certification_big_member)
        } else {
            requireView().findViewById<ImageView>(R.id.verify_icon).visibility = View.GONE
        }
    }

    /**
     * Each branch finds the tapped view by comparing it against the views looked up by id.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<TintTextView>(R.id.medal_question)) {
            LiveEventReporter.reportCommonEvent("medalpop_medalintro_click")
            activity?.let {
                val uri = "https://live.example/p/html/live-app-fansmedal/index.html"
                LiveRoomRoutes.openUriInApp(it, uri)
            }
            dismiss()
        } else if ((v == requireView().findViewById<TintTextView>(R.id.up_name))
                || (v == requireView().findViewById<ConstraintLayout>(R.id.photo_layout))) {
            val map = rootViewModel.buildReporterMap()
            LiveEventReporter.reportCommonEvent("medalpop_im_click", map.addParams("up_id", upCard?.mUid
                    ?: 0L))
            // This is the same condition that reveals to_new_room, so tapping the name or photo
            // opens a room only when the shortcut is visible.
            if (upUid > 0 && upUid != authorId) {
                upCard?.let {
                    openRoom(it.mRoomId)
                    dismiss()
                }
            }
        } else if (v == requireView().findViewById<TintTextView>(R.id.to_new_room)) {
            LiveEventReporter.reportCommonEvent("medalpop_liveroom_click")
            // to_new_room is shown only under the upUid check in bindUpCard, so this branch
            // assumes a bound card.
            upCard?.let {
                openRoom(it.mRoomId)
                dismiss()
            }
        } else if (v == requireView().findViewById<TintImageView>(R.id.close)) {
            dismiss()
        }
    }

    private fun openRoom(roomId: Long) {
        activity?.run {
            // The float-window eligibility comes from the player view model; every other argument
            // is fixed.
            val intent = LiveRoomRoutes.createLiveRoomIntentFull(this@LiveMedalCardDialog.context, roomId, null, 28004, -1, 0, null, null, 0, null, 0, null, null, null, -1, this@LiveMedalCardDialog.rootViewModel.getViewModel<LiveRoomPlayerViewModel>().isFloatWindowEligible(), "")
            startActivity(intent)
        }
        // The hosting activity is finished after the new room activity starts; with no activity
        // attached, nothing is started or finished.
        activity?.finish()
    }

    override fun onDestroyView() {
        // Set before super so that callbacks arriving during or after teardown see it.
        viewDestroyed = true
        super.onDestroyView()
    }
}
