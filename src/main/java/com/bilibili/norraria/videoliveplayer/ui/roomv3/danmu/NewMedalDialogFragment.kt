/*
 * Shows a newly gained fan medal in a full-screen transparent dialog, with its name, its rendered
 * badge, intimacy progress and today's feed against the daily limit. The user can wear the medal
 * or cancel wearing it through LiveApiClient. On success the two buttons swap, and the result goes
 * to the MedalWearListener if one is set, or else into LiveSettingsUtils. The medal arrives
 * through newInstance in the arguments. onCreate locks the player orientation and onDismiss
 * unlocks it, and both throw if LiveRoomPlayerViewModel is missing from the root view model map.
 * The destroyed flag and isDismissedOrGone keep late API callbacks from touching a view that is
 * gone.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.LiveLog
import common.R
import app.player.ThemeManager
import app.player.ToastUtils
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.uibase.widget.MeasurableMinWidthTextView
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import com.bilibili.norraria.videoliveplayer.ui.widget.PercentBarTextView
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper
import com.bilibili.norraria.videoliveplayer.utils.LiveSpanBuilder
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.okretro.ApiCallback
import tv.danmaku.android.log.BLog
import com.bilibili.norraria.videoliveplayer.ui.requireView

class NewMedalDialogFragment : LiveRoomDialogFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreate; when it is null the medal fields keep their layout
     * defaults, but the buttons are still wired.
     */
    private var medal: NorraRiaRoomNewFansMedal? = null
    /**
     * When set, it receives wear and unwear results; when null, copyMedalInfo stores the result in
     * settings instead.
     */
    private var listener: MedalWearListener? = null
    /**
     * Null counts like true: only an explicit false keeps the window out of fullscreen in onStart.
     */
    private var immersive: Boolean? = null
    /**
     * Set in onDestroyView and checked by the API success callbacks before they look up views.
     */
    private var destroyed = false

    fun setListener(l: MedalWearListener?) {
        listener = l
    }

    fun getListener(): MedalWearListener? {
        return listener
    }

    fun setImmersive(immersive: Boolean?) {
        this.immersive = immersive
    }

    /**
     * Posts an orientation-lock event that onDismiss later balances with an unlock.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        medal = arguments?.getParcelable("key_medal")
        val viewModel = rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java)
        if (viewModel is LiveRoomPlayerViewModel) {
            viewModel.playerEvents.setValue(MessageArgsEvent(
                    "BasePlayerEventLockOrientation"))
        } else {
            throw IllegalStateException(
                LiveRoomPlayerViewModel::class.java.name + " was not injected !"
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_app_live_room_new_medal_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything that depends on the medal is bound only when the argument was present.
        medal?.also { medal ->
            requireView().findViewById<TextView>(R.id.medal_name).apply {
                text = getString(R.string.live_new_medal_medal_name, medal.mMedalName)
            }
            if (medal.type == 3) {
                requireView().findViewById<ImageView>(R.id.title).apply {
                    setBackgroundResource(R.drawable.bili_live_new_medal_older)
                }
            }
            requireView().findViewById<MeasurableMinWidthTextView>(R.id.medal).apply {
                text = LiveSpanBuilder.buildMedalSpan(medal.getMedalBean())
            }
            requireView().findViewById<PercentBarTextView>(R.id.progress).apply {
                setProgressColor(ColorHelper.toOpaqueColor(medal.mMedalColor))
                setProgress(medal.mIntimacy, medal.mNextIntimacy)
            }
            requireView().findViewById<TintTextView>(R.id.today_current_empirical).apply {
                text = medal.mTodayFeed.toString()
            }
            requireView().findViewById<TextView>(R.id.today_all_empirical).apply {
                text = "/${medal.mDayLimit}"
            }
            requireView().findViewById<TintTextView>(R.id.current_empirical).apply {
                text = medal.mIntimacy.toString()
            }
            // The target is abbreviated only above 10000 and uses integer division, so 25000 shows
            // "/2w" while 10000 shows "/10000".
            if (medal.mIntimacy < medal.mNextIntimacy) {
                if (medal.mNextIntimacy > 10000) {
                    requireView().findViewById<TextView>(R.id.all_empirical).apply {
                        text = "/${medal.mNextIntimacy / 10000}w"
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.all_empirical).apply {
                        text = "/${medal.mNextIntimacy}"
                    }
                }
            } else {
                // Once intimacy reaches or passes the next threshold, the bar is hidden and the
                // max-level text replaces the target.
                requireView().findViewById<PercentBarTextView>(R.id.progress).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.all_empirical).apply {
                    text = getString(R.string.live_medal_level_max)
                }
            }

            requireView().findViewById<TintTextView>(R.id.what_is_medal)?.apply {
                // Underlines the whole existing text so it reads as a link; the text is rebuilt
                // once here.
                SpannableString(this.text).apply {
                    setSpan(
                        UnderlineSpan(),
                        0,
                        length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }.also {
                    text = it
                }
            }
        }

        // In night mode the decorative images and the confirm button are faded.
        if (ThemeManager.isNightMode()) {
            requireView().findViewById<ImageView>(R.id.mark).alpha = 0.8f
            requireView().findViewById<ImageView>(R.id.mark_two).alpha = 0.8f
            requireView().findViewById<ImageView>(R.id.medal_bg).alpha = 0.1f
            requireView().findViewById<TintTextView>(R.id.ok_i_know).alpha = 0.8f
            requireView().findViewById<ImageView>(R.id.latiao_bg).alpha = 0.8f
        }

        // Every control routes to onClick, which tells them apart by comparing against fresh view
        // lookups.
        requireView().findViewById<TintTextView>(R.id.ok_i_know)?.setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.what_is_medal)?.setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.root)?.setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.cancel_button)?.setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.wear_button)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.medal_panel)?.setOnClickListener(this) // hack 吃掉点击

    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window covers the screen with a transparent, undimmed
            // background, and the root takes outside taps.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // No dim is applied, so the dialog's own layout alone covers the content behind it.
            this.setDimAmount(0.0f)
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
            // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
            if (immersive != false) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    override fun onClick(v: View?) {
        when {
            v == requireView().findViewById<ConstraintLayout>(R.id.medal_panel) -> {
                // 点击面板内部不关闭弹窗
            }
            v == requireView().findViewById<FrameLayout>(R.id.root) -> dismiss()
            v == requireView().findViewById<TintTextView>(R.id.ok_i_know) -> dismiss()
            // Opens the in-app page that explains medals, then closes the dialog.
            v == requireView().findViewById<TintTextView>(R.id.what_is_medal) -> {
                context?.also {
                    LiveRoomRoutes.openUriInApp(it, "https://live.example/p/html/live-app-fansmedal/index.html")
                }
                dismiss()
            }
            v == requireView().findViewById<TintTextView>(R.id.cancel_button) -> cancelMedal()
            // Does nothing when no medal was passed in.
            v == requireView().findViewById<TintTextView>(R.id.wear_button) -> medal?.apply {
                wearMedal(mMedalId)
            }
        }
    }

    /**
     * Wearing is async; isCancel lets the client drop the callback once the dialog is destroyed or
     * its host is gone. On success the wear button is replaced by cancel, a toast is shown, and
     * either the listener gets the medal id and the badge view's width, or copyMedalInfo(true)
     * records the medal. On failure the error is logged and a toast is shown.
     */
    private fun wearMedal(medalId: Int) {
        LiveApiClient.getInstance().wearMedal(medalId, object : ApiCallback<List<Void>>() {
            override fun isCancel(): Boolean {
                return this@NewMedalDialogFragment.isDismissedOrGone
            }

            override fun onSuccess(data: List<Void>?) {
                if (!destroyed) {
                    requireView().findViewById<TintTextView>(R.id.wear_button)?.apply {
                        visibility = View.GONE
                    }
                    requireView().findViewById<TintTextView>(R.id.cancel_button)?.apply {
                        visibility = View.VISIBLE
                    }
                    ToastUtils.showShort(BiliContext.application(), R.string.live_wear_new_medal_success_toast)
                    listener?.apply {
                        // Measured from the rendered badge, so it is only meaningful after layout.
                        val w = requireView().findViewById<MeasurableMinWidthTextView>(R.id.medal)
                        onWorn(medalId, w.width)
                    } ?: run {
                        copyMedalInfo(true)
                    }
                }
            }

            override fun onError(t: Throwable?) {
                if (LiveLog.isLevelEnabled(1)) {
                    var logMessage: String? = null
                    try {
                        logMessage = "wearMedal onError"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                    }

                    if (t == null) {
                        BLog.e("LiveNewMedalFragment", logMessage ?: "")
                    } else {
                        BLog.e("LiveNewMedalFragment", logMessage ?: "", t)
                    }
                }
                ToastUtils.showShort(
                    BiliContext.application(),
                    R.string.live_new_medal_wear_error
                )
            }
        })
    }

    /**
     * Unlike wearMedal, it sends no medal id and shows no toast on either outcome; on failure it
     * only logs.
     */
    private fun cancelMedal() {
        LiveApiClient.getInstance().cancelMedal(object : ApiCallback<List<Void>>() {
            override fun isCancel(): Boolean {
                return this@NewMedalDialogFragment.isDismissedOrGone
            }

            override fun onSuccess(data: List<Void>?) {
                if (!destroyed) {
                    requireView().findViewById<TintTextView>(R.id.wear_button)?.apply {
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<TintTextView>(R.id.cancel_button)?.apply {
                        visibility = View.GONE
                    }
                    // Without a listener, the stored medal setting is cleared instead.
                    listener?.also { it.onUnwear() } ?: run {
                        copyMedalInfo(false)
                    }
                }
            }

            override fun onError(t: Throwable?) {
                if (LiveLog.isLevelEnabled(1)) {
                    var logMessage: String? = null
                    try {
                        logMessage = "cancelMedal onError"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                    }

                    if (t == null) {
                        BLog.e("LiveNewMedalFragment", logMessage ?: "")
                    } else {
                        BLog.e("LiveNewMedalFragment", logMessage ?: "", t)
                    }
                }
            }
        })
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // Skipping show once state is saved avoids the exception a fragment transaction commit
        // throws after onSaveInstanceState; a null manager is still passed on to super.
        if (null == manager || !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Pairs with the lock in onCreate, so every dismissal restores orientation.
        val viewModel = rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java)
        if (viewModel is LiveRoomPlayerViewModel) {
            viewModel.playerEvents.setValue(MessageArgsEvent(
                    "BasePlayerEventUnlockOrientation"))
        } else {
            throw IllegalStateException(
                LiveRoomPlayerViewModel::class.java.name + " was not injected !"
            )
        }
    }

    override fun dismiss() {
        // Allows dismissal even after state is saved, which the click handlers and outside taps
        // rely on.
        super.dismissAllowingStateLoss()
    }

    /**
     * Read by isCancel in both API callbacks.
     */
    private val isDismissedOrGone: Boolean
        get() = destroyed || isHostGone

    // 没有宿主 Activity、Activity 正在结束或 FragmentManager 已销毁
    private val isHostGone: Boolean
        get() = if (activity == null || activity!!.isFinishing || fragmentManager != null && fragmentManager!!.isDestroyed) {
            true
        } else false

    /**
     * Wearing stores a seed medal built from the name, level, color and up uid as its string form;
     * unwearing stores null. Nothing is stored when medal is null.
     */
    private fun copyMedalInfo(wear: Boolean) {
        medal?.also { medal ->
            val seedMedal: NorraRiaUserSeed.Medal?
            if (wear) {
                seedMedal = NorraRiaUserSeed.Medal(medal.mMedalName, medal.mMedalLevel, medal.mMedalColor, medal.mUpUid)
                LiveSettingsUtils.setMedal(context, seedMedal.toString())
            } else {
                LiveSettingsUtils.setMedal(context, null)
            }
        }
    }

    override fun onDestroyView() {
        // Set before super so any callback arriving during teardown already sees the view as gone.
        destroyed = true
        super.onDestroyView()
    }

    /**
     * onWorn receives the worn medal id and the pixel width of the rendered badge; onUnwear takes
     * no arguments.
     */
    interface MedalWearListener {
        fun onWorn(medalId: Int, width: Int)
        fun onUnwear()
    }

    companion object {
        /**
         * The medal is kept in the arguments under "key_medal", so onCreate can read it back,
         * including after the fragment is re-created.
         */
        fun newInstance(medal: NorraRiaRoomNewFansMedal?) = NewMedalDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable("key_medal", medal)
            }
        }
    }
}
