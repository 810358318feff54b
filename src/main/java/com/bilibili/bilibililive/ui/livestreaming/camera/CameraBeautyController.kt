/*
 * Controls the beauty filter level for camera streaming. initBeautyAdjustWindow builds one
 * BeautyLevelPopup, loads the saved level and first-use flag from the view model's camera config,
 * and applies that level to the pusher. It must run before showBeautyWindow, which only shows a
 * popup that already exists. The popup reports slider changes through onLevelChanged, which moves
 * the filter from the old level to the new one, shows a one-time hint, and writes both values back
 * to the view model. Dismissing the popup notifies the host activity.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import app.player.ResourceIds3
import com.bilibili.bilibililive.ui.common.dialog.NorrariaAlertDialog
import com.bilibili.bilibililive.ui.livestreaming.camera.beauty.BeautyLevelAdjustView
import com.bilibili.bilibililive.ui.livestreaming.camera.beauty.BeautyLevelPopup
import com.bilibili.bilibililive.ui.livestreaming.camera.pusher.LivePusherPresenter
import com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel.CameraStreamingViewModel
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel
import tv.danmaku.android.log.BLog

/**
 * 美颜控制器
 * 负责：美颜效果调节、美颜面板显示/隐藏、美颜首次引导。
 */
class CameraBeautyController(
    private val mIsPortraitLiveData: ObservableValue<Boolean>,
    private val activity: CameraHostActivity?
) : BaseCameraPresenter(), BeautyLevelAdjustView.BeautyLevelChangeListener {

    /**
     * Holds the current level and is passed to applyFilter as the previous level. It stays 0 until
     * initBeautyAdjustWindow loads the saved value.
     */
    private var beautyLevel = 0 // 美颜等级
    private var beautyWindow: BeautyLevelPopup? = null
    /**
     * When true, the hint dialog has not yet been shown. It is cleared the first time the level
     * rises above zero.
     */
    private var firstUseBeauty = false
    /**
     * Resolves the pusher presenter on first access. It looks up the exact class key first, then
     * takes the first key that is assignable in either direction. Kotlin lazy caches the result,
     * null included, so a failed lookup is never retried.
     */
    private val livePusherPresenterLazy = lazy<LivePusherPresenter?> {
        val host = getActivity()
        var presenter: BaseCameraPresenter? = host?.getPresenters()?.get(LivePusherPresenter::class.java)
        // 按类型直接找不到时，再查找可互相赋值的类型
        if (presenter == null && host != null) {
            val map = host.getPresenters()
            if (map != null) {
                for ((key, value) in map) {
                    if (LivePusherPresenter::class.java.isAssignableFrom(key) ||
                        key.isAssignableFrom(LivePusherPresenter::class.java)
                    ) {
                        return@lazy value as LivePusherPresenter
                    }
                }
            }
        }
        // An exact-key entry that is not a LivePusherPresenter is logged and treated as absent,
        // the same as a missing entry.
        if (presenter !is LivePusherPresenter) {
            BLog.e("IllegalStateException " + LivePusherPresenter::class.java.name + " was not injected !")
            presenter = null
        }
        presenter as LivePusherPresenter?
    }
    /**
     * Uses the same two-step lookup as the presenter, applied to the host's view-model map. A null
     * result is cached the same way.
     */
    private val viewModelLazy = lazy<CameraStreamingViewModel?> {
        val host = getActivity()
        var model: LiveStreamingBaseViewModel? = host?.getViewModels()?.get(CameraStreamingViewModel::class.java)
        // 按类型直接找不到时，再查找可互相赋值的类型
        if (model == null && host != null) {
            val map = host.getViewModels()
            if (map != null) {
                for ((key, value) in map) {
                    if (CameraStreamingViewModel::class.java.isAssignableFrom(key) ||
                        key.isAssignableFrom(CameraStreamingViewModel::class.java)
                    ) {
                        return@lazy value as CameraStreamingViewModel
                    }
                }
            }
        }
        if (model !is CameraStreamingViewModel) {
            BLog.e("IllegalStateException " + CameraStreamingViewModel::class.java.name + " was not injected !")
            model = null
        }
        model as CameraStreamingViewModel?
    }

    /** 宿主 Activity */
    fun getActivity(): CameraHostActivity? = activity

    // -------------------------------------------------------------------------
    // BeautyLevelAdjustView.BeautyLevelChangeListener
    // -------------------------------------------------------------------------

    override fun onLevelChanged(level: Int) {
        // A repeated callback with an unchanged level is ignored, so the filter is not reapplied
        // and the config is not rewritten.
        if (beautyLevel != level) {
            val last = beautyLevel
            beautyLevel = level
            // The filter gets both old and new levels: moving from 2 to 4 calls applyFilter(2, 4).
            livePusherPresenterLazy.value?.applyFilter(last, beautyLevel)
            // The hint appears only when the new level is above zero while the flag is still set.
            // Sliding back to 0 keeps the flag set.
            if (firstUseBeauty && beautyLevel > 0) {
                showBeautyHintDialog()
                firstUseBeauty = false
            }
            // This runs after the flag is cleared, so the saved config records false once the hint
            // has been shown.
            viewModelLazy.value?.updateCameraConfig(beautyLevel, firstUseBeauty)
        }
    }

    // -------------------------------------------------------------------------
    // 公开方法
    // -------------------------------------------------------------------------

    /** 显示美颜调节面板（底部或右侧，根据竖屏/横屏） */
    fun showBeautyWindow() {
        // Orientation is read again on every show because it may have changed since the popup was
        // built. If the popup was never built, nothing happens.
        beautyWindow?.setPortrait(mIsPortraitLiveData.value)
        if (!mIsPortraitLiveData.value) {
            beautyWindow?.animationStyle = ResourceIds3.StyleRes.LiveStreaming_popupwinowAnimStyleRight
        } else {
            beautyWindow?.animationStyle = ResourceIds3.StyleRes.LiveStreaming_popupwinowAnimStyleBottom
        }
        // Nothing is shown if the activity or the anchor view is missing. Portrait shows the popup
        // at the bottom of the anchor's window; landscape shows it at the END edge of the root
        // view.
        activity?.findViewById<View>(app.player.ResourceIds3.ViewIds.beauty_anchor)?.let {
            if (mIsPortraitLiveData.value) {
                beautyWindow?.showAtLocation(it, Gravity.BOTTOM, 0, 0)
            } else {
                beautyWindow?.showAtLocation(it.rootView, Gravity.END, 0, 0)
            }
        }
    }

    // -------------------------------------------------------------------------
    // 初始化
    // -------------------------------------------------------------------------

    /** 初始化美颜调节面板及监听器 */
    fun initBeautyAdjustWindow() {
        BLog.d("beauty", "LiveCameraStreamingActivity initBeautyAdjustWindow >>>>>> ")
        // This guard makes repeat calls do nothing, so the config is not reloaded and the filter
        // is not applied twice.
        if (beautyWindow == null) {
            BLog.d("beauty", "LiveCameraStreamingActivity initBeautyAdjustWindow >>>>>> ${mIsPortraitLiveData.value}")
            // With no activity, no popup is created and the level remains 0.
            activity?.let {
                beautyWindow = BeautyLevelPopup(it, mIsPortraitLiveData.value)
                beautyWindow?.setLevelChangeListener(this)
                if (!mIsPortraitLiveData.value) {
                    beautyWindow?.animationStyle = ResourceIds3.StyleRes.LiveStreaming_popupwinowAnimStyleRight
                } else {
                    beautyWindow?.animationStyle = ResourceIds3.StyleRes.LiveStreaming_popupwinowAnimStyleBottom
                }
                beautyWindow?.setOnDismissListener(BeautyDismissListener(it))
                // With no view model or config, the level defaults to 0 and the flag to false, so
                // no hint will appear.
                val config = viewModelLazy.value?.cameraConfigModel
                beautyLevel = config?.beautyLevel ?: 0
                firstUseBeauty = config?.firstUseBeauty ?: false
                applyBeautyLevelToPusher()
            }
        }
    }

    // -------------------------------------------------------------------------
    // 私有实现
    // -------------------------------------------------------------------------

    private fun applyBeautyLevel(level: Int) {
        beautyWindow?.setLevel(level)
    }

    private fun applyBeautyLevelToPusher() {
        applyBeautyLevel(beautyLevel)
        // Level 0 skips the pusher. Otherwise the filter starts from off: a saved level of 3 calls
        // applyFilter(0, 3).
        if (beautyLevel > 0) {
            livePusherPresenterLazy.value?.applyFilter(0, beautyLevel)
        }
    }

    private fun showBeautyHintDialog() {
        // Builds the hint dialog on the controller's activity, with a remote image and a
        // string-resource title.
        NorrariaAlertDialog(activity).apply {
            setImageUrl("http://static.example/live-static/live-app/android_image/images/drawable-xhdpi/beauty_hint.png")
            setTitleText(ResourceIds3.StringRes.tip_beauty_open)
        }.show()
    }

    /** 当美颜面板关闭时，通知 Activity */
    private class BeautyDismissListener(
        private val activity: CameraHostActivity
    ) : PopupWindow.OnDismissListener {
        /**
         * Forwards every dismissal of the popup to the activity, whether the user closed it or
         * code did.
         */
        override fun onDismiss() {
            activity.onBeautyDismissed()
        }
    }
}
