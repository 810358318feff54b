/*
 * Shows a dialog for a newly earned fans medal. The medal arrives as a parcelable in the arguments
 * built by newInstance and is read in onCreate. onCreateView inflates the layout, binds the views,
 * sets the click handlers and fills in the medal text. onStart sizes the window, handles the back
 * key and plays the enter animation. Tapping wear sends a wear request, and on success the
 * callback refreshes the user view model, saves the medal in settings and closes the dialog. The
 * views must exist before onStart, because the animations and dismissal all use contentView.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user


import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import app.player.GuardResources
import app.player.ResourceIds6
import app.player.ThemeManager
import app.player.ToastHelper

import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.LiveRoomNoticeViewModel
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.okretro.ApiCallback

import java.util.HashMap

class NewMedalDialog : LiveRoomDialogFragment() {
    private lateinit var contentView: ViewGroup
    private lateinit var closeIcon: ImageView
    private lateinit var titleText: TextView
    private lateinit var contentText: TextView
    private lateinit var medalNameText: TextView
    private lateinit var wearText: TextView

    private var medal: NorraRiaRoomNewFansMedal? = null
    /**
     * Maps each view id to the view found under the fragment's root. It is created on first lookup
     * and cleared in onDestroyView, so it never returns views from an old view hierarchy.
     */
    private var viewCache63: HashMap<Int, View?>? = null

    /**
     * Checks the cache first and falls back to findViewById on the root view, storing the result.
     * A null result is stored too, but it is looked up again on the next call. Before the view
     * exists, it returns null and stores nothing.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache63 == null) {
            viewCache63 = HashMap()
        }

        var view: View? = viewCache63?.get(viewId)

        if (view == null) {
            val rootView = this.view
            if (rootView == null) {
                view = null
            } else {
                view = rootView.findViewById(viewId)
                viewCache63?.put(viewId, view)
            }
        }

        return view
    }

    fun release() {
        viewCache63?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, medal stays null. showMedalInfo then fills nothing, and tapping wear
        // does nothing.
        arguments?.run {
            medal = getParcelable("MEDAL_INFO")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(ResourceIds6.Layout2.bili_app_fragment_live_room_new_medal, container, false) as ViewGroup

        // bindViews has to run first, because setListeners and showMedalInfo read lateinit fields
        // that would otherwise throw on access.
        bindViews(contentView)
        setListeners()
        showMedalInfo()

        return contentView
    }

    private fun bindViews(rootView: ViewGroup) {
        titleText = rootView.findViewById(ResourceIds6.Id.tv_title)
        contentText = rootView.findViewById(ResourceIds6.Id.tv_content)
        medalNameText = rootView.findViewById(ResourceIds6.Id.medal_name)
        closeIcon = rootView.findViewById(ResourceIds6.Id.iv_close)
        wearText = rootView.findViewById(ResourceIds6.Id.tv_wear)
    }

    private fun setListeners() {
        closeIcon.setOnClickListener { dismiss() }

        // Reads medal when the tap happens, so a missing medal id makes requestWear return without
        // sending anything.
        wearText.setOnClickListener { requestWear(medal?.mMedalId) }
    }

    private fun requestWear(medalId: Int?) {
        if (medalId == null) return

        // The server's answer is handled by wearCallback, not here.
        LiveApiClient.getInstance().wearMedal(medalId.toInt(), wearCallback)
    }

    /**
     * On success, it shows a toast, reloads the worn medal for the input area, saves the medal
     * locally and closes the dialog. On error, it only shows a toast and leaves the dialog open.
     */
    private val wearCallback = object : ApiCallback<List<Void>>() {
        override fun onSuccess(list: List<Void>?) {
            ToastHelper.showShort(BiliContext.getApplication(), ResourceIds6.LiveStringIds.live_wear_new_medal_success_toast)
            // The user view model must already be in the root view model's map, or this throws
            // IllegalStateException.
            val userViewModel = rootViewModel.viewModelMap[LiveRoomUserViewModel::class.java]
            if (userViewModel !is LiveRoomUserViewModel) {
                throw IllegalStateException(LiveRoomUserViewModel::class.java.name + " was not injected !")
            }
            userViewModel.loadInputWearedMedal()
            medal?.let {
                // Saves the string form of a seed medal built from the new medal's name, level,
                // color and up uid.
                LiveSettingsUtils.setMedal(BiliContext.getApplication(), NorraRiaUserSeed.Medal(it.mMedalName, it.mMedalLevel, it.mMedalColor, it.mUpUid).toString())
            }
            // If the dialog is showing, it closes with the exit animation. If it is added but not
            // visible, it is dismissed at once. If it is not added, nothing happens.
            if (isVisible) {
                dismissWithAnimation()
            } else if (isAdded) {
                dismiss()
            }
        }

        override fun onError(throwable: Throwable?) {
            ToastHelper.showShort(BiliContext.getApplication(), ResourceIds6.LiveStringIds.live_wear_new_medal_error_toast)
        }
    }

    private fun showMedalInfo() {
        medal?.let { medal ->
            LiveTextFormatter.setSpannedText(medalNameText,
                    medal.mMedalColor,
                    medal.mMedalName,
                    medal.mMedalLevel,
                    GuardResources.paddingSmall,
                    GuardResources.paddingTiny,
                    0L)

            contentText.text = medal.mMsgContent

            // Each color keeps only its RGB bits, so 0xFF12AB34 becomes "#12AB34" before it is
            // parsed for the title's highlight and normal parts.
            titleText.text = NoticeTextUtils.buildColoredText(
                    medal.mMsgTitle,
                    LiveRoomNoticeViewModel.ColorParser.getColorString(medal.mHighlightColor.colorToHex()),
                    LiveRoomNoticeViewModel.ColorParser.getColorString(medal.mNormalColor.colorToHex()))

            // In night mode, the close icon is dimmed to dimAlpha (0.3).
            if (ThemeManager.isNightMode()) {
                closeIcon.alpha = dimAlpha
            }
        }
    }

    // Formats the RGB part of a color int as "#RRGGBB"
    private fun Int.colorToHex() = String.format("#%06X", (0xFFFFFF and this))

    override fun onStart() {
        super.onStart()

        dialog?.let {
            it.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Back is consumed for both key down and key up. The animation guard in
                    // dismissWithAnimation stops the second event from starting the exit animation
                    // again.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissWithAnimation()
                        return true
                    }
                    return false
                }
            })
        }

        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.5f)
            setGravity(Gravity.CENTER)
            // A transparent window background lets the layout's own shape show while the dialog is
            // scaled.
            setBackgroundDrawableResource(android.R.color.transparent)

            // Runs on every onStart, so the enter animation replays when the dialog comes back to
            // the foreground.
            playEnterAnimation()
        }
    }

    /**
     * Has two phases played one after the other. First, the dialog grows from 0.4 to 1.08 and
     * fades in over 500 ms. Then it settles from 1.08 to 1.0 over 400 ms, for 900 ms in total.
     */
    private fun playEnterAnimation() {
        val animatorSet = AnimatorSet()
        val scaleBigX1 = ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0.4f, 1.08f)
        val scaleBigY1 = ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 0.4f, 1.08f)
        animatorSet.setDuration(500)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        val alpha = ObjectAnimator.ofFloat(contentView, View.ALPHA, 0.0f, 1.0f)
        animatorSet.play(scaleBigX1).with(scaleBigY1).with(alpha)
        val animatorSet2 = AnimatorSet()
        val scaleTo1X = ObjectAnimator.ofFloat(contentView, View.SCALE_X, 1.08f, 1.0f)
        val scaleTo1Y = ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 1.08f, 1.0f)
        animatorSet2.setDuration(400)
        animatorSet2.interpolator = AccelerateDecelerateInterpolator()
        animatorSet2.play(scaleTo1X).with(scaleTo1Y)
        val animatorSet3 = AnimatorSet()
        animatorSet3.playSequentially(animatorSet, animatorSet2)
        animatorSet3.start()
    }

    // Plays the exit animation once, then dismisses the dialog
    private fun dismissWithAnimation() {
        // The dialog is dismissed only when the exit animation ends.
        if (contentView.animation == null) {
            val animation = AnimationUtils.loadAnimation(context, ResourceIds6.Anim.live_room_hour_awards_center_out)
            animation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    dismiss()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
            contentView.startAnimation(animation)
        }
    }

    override fun dismiss() {
        // Allowing state loss lets an asynchronous callback dismiss the dialog after the state is
        // saved without an IllegalStateException.
        super.dismissAllowingStateLoss()
    }

    private val dimAlpha = 0.3f

    companion object {
        @JvmStatic
        fun newInstance(newFansMedal: NorraRiaRoomNewFansMedal): NewMedalDialog {
            val dialog = NewMedalDialog()
            val bundle = Bundle()
            // The key must match the one read in onCreate.
            bundle.putParcelable("MEDAL_INFO", newFansMedal)
            dialog.arguments = bundle
            return dialog
        }
    }
}
