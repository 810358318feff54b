/*
 * Drives the wish bottle icon shown during camera streaming and its wish list dialog. bindView
 * must run first, because it binds the lateinit icon that the other icon methods touch; showBottle
 * then sets the switch that later visibility changes respect. Tapping the icon hides it, tells the
 * host, and opens or closes the wish list dialog. Broadcast JSON arrives on a worker thread and is
 * posted to the main thread, where it inserts, removes or replaces wishes in that dialog. The
 * presenter and stream-state callbacks open the publish dialog, reveal the bottle again and redraw
 * its fill level.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera

import android.content.Context
import android.support.annotation.WorkerThread
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView

import app.player.ClickDelay
import app.player.EventReportTask
import app.player.ResourceIds3
import app.player.StreamStateListener
import app.player.WishListDialog
import app.player.WishPublishDialog

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.bilibili.base.MainThread2
import com.bilibili.bilibililive.api.entity.NorraRiaAddWish
import com.bilibili.bilibililive.ui.danmaku.handler.WishBottleMessage
import com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel.CameraStreamingViewModel
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.bilibililive.ui.livestreaming.wishbottle.beans.BiliLiveWishBottleBroadcast

import tv.danmaku.android.log.BLog

/**
 * 许愿瓶工作逻辑
 *
 *
 * 对话框接口返回的数据 -> 更新图标显示
 * 点击展开对话框
 * 对话框被关闭 --> 恢复图标的收起
 */
class WishBottleController(val host: CameraHostActivity?) : BaseCameraPresenter(), StreamStateListener {

    private lateinit var wishBottleIcon: ImageView
    private var wishListDialog: WishListDialog? = null
    /**
     * Stays false until showBottle runs; while false, hideIcon, showIcon, collapseBottle and
     * revealBottle leave the icon's visibility untouched.
     */
    private var iconEnabled = false
    /**
     * Set by the animation listener so a second shake is skipped while one is still running.
     */
    private var isAnimating = false

    /**
     * Resolved once, on the first read of cameraViewModel; an exact class key is tried first, then
     * the first entry whose key is a subtype or supertype of CameraStreamingViewModel.
     */
    private val cameraViewModelLazy = lazy {
        val default = host?.viewModels?.get(CameraStreamingViewModel::class.java)
        val result = default ?: host?.viewModels?.entries
            ?.find { (key, _) -> CameraStreamingViewModel::class.java.isAssignableFrom(key) || key.isAssignableFrom(CameraStreamingViewModel::class.java) }
            ?.let { it.value as CameraStreamingViewModel }
        // When nothing matches, the lookup logs an error and yields null, so callers must handle a
        // missing view model.
        if (result !is CameraStreamingViewModel) {
            BLog.e("IllegalStateException ${CameraStreamingViewModel::class.java.name} was not injected !")
            null
        } else {
            result
        }
    }

    private val cameraViewModel: CameraStreamingViewModel? by cameraViewModelLazy

    fun bindView(viewGroup: ViewGroup) {
        wishBottleIcon = viewGroup.findViewById(ResourceIds3.id.wish_bottle)
        // A tap does not collapse the bottle in place; it runs the full path that ends by toggling
        // the wish list dialog.
        wishBottleIcon.setOnClickListener {
            collapseBottle()
        }
    }

    private fun collapseBottle() {
        if (iconEnabled) {
            wishBottleIcon.visibility = View.INVISIBLE
        }
        host?.onWishBottleCollapse()
        host?.setWishBottleCollapsed(true)
        // Briefly ignores further taps so a quick double tap cannot open and then close the
        // dialog.
        ClickDelay.disableClicksBriefly(wishBottleIcon)
        showWishDialog()
    }

    fun hideIcon() {
        if (iconEnabled) {
            wishBottleIcon.visibility = View.INVISIBLE
        }
    }

    fun showIcon() {
        if (iconEnabled) {
            wishBottleIcon.visibility = View.VISIBLE
        }
    }

    /**
     * Null counts become 0, so showBottle(null, null) shows the empty image.
     */
    fun showBottle(wishRemain: Int?, wishLimit: Int?) {
        iconEnabled = true
        wishBottleIcon.visibility = View.VISIBLE
        updateBottleImage(wishRemain ?: 0, wishLimit ?: 0)
    }

    /**
     * For example, remain 0 gives empty, remain 3 with limit 3 gives full, and remain 1 with limit
     * 3 gives half; any positive remain with limit 0 also counts as full.
     */
    private fun updateBottleImage(wishRemain: Int, wishLimit: Int) {
        if (wishRemain <= 0) {
            wishBottleIcon.setImageResource(ResourceIds3.drawable.ic_wish_bottle_empty)
        } else if (wishRemain >= wishLimit) {
            wishBottleIcon.setImageResource(ResourceIds3.drawable.ic_wish_bottle_full)
        } else {
            wishBottleIcon.setImageResource(ResourceIds3.drawable.ic_wish_bottle_half)
        }
    }

    private fun revealBottle() {
        host?.onWishBottleReveal()
        if (iconEnabled) {
            wishBottleIcon.visibility = View.VISIBLE
        }
        host?.setWishBottleRevealed(true)
    }

    fun showWishDialog() {
        // Reuses a dialog already registered under this tag so that repeated calls do not stack
        // copies.
        wishListDialog = host?.fragmentManager?.findFragmentByTag("WishListDialogFragment") as? WishListDialog
        if (wishListDialog == null) {
            wishListDialog = WishListDialog.newInstance()
            // The callback is attached only to a newly created dialog; one found by tag keeps
            // whatever callback it already had.
            wishListDialog?.setCallback(this)
        }
        try {
            // Acts as a toggle: the dialog is shown when it is not added and dismissed when it
            // already is.
            if (wishListDialog != null && !wishListDialog!!.isAdded) {
                wishListDialog?.show(host?.fragmentManager, "WishListDialogFragment")
            } else {
                wishListDialog?.dismissAllowingStateLoss()
            }
        } catch (ex: IllegalStateException) {
        }

        // 许愿瓶
        LiveReportHelper.reportEvent(EventReportTask.EventReportTaskBuilder()
                .setFirstArg("wish_bottle_click")
                .setSecondArg("start_live").build()
        )
    }

    /**
     * 来自广播的实时消息
     */
    @WorkerThread
    fun onBroadcastReceived(data: WishBottleMessage?) {
        var wishBottleBroadcast: BiliLiveWishBottleBroadcast? = null
        try {
            val jsonStr = data?.json ?: ""
            // A JSONException leaves the broadcast null, which dispatchBroadcast then ignores.
            wishBottleBroadcast = JSON.parseObject(jsonStr, BiliLiveWishBottleBroadcast::class.java)
        } catch (jsonException: JSONException) {
        }

        //实时返回来的数据
        dispatchBroadcast(wishBottleBroadcast)
    }


    private fun shakeIconAnimation() {
        if (!isAnimating) {
            // Rocks the icon between -10 and 10 degrees around its centre.
            val rotateAnimation = RotateAnimation(-10F, 10F, Animation.RELATIVE_TO_SELF,
                    0.5F, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.interpolator = AccelerateDecelerateInterpolator()
            rotateAnimation.duration = 100
            // Three repeats with REVERSE mode give four 100 ms swings, about 400 ms in all.
            rotateAnimation.repeatCount = 3
            rotateAnimation.fillAfter = false
            rotateAnimation.repeatMode = Animation.REVERSE
            rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    isAnimating = true
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    isAnimating = false
                }

            })
            wishBottleIcon.startAnimation(rotateAnimation)
        }
    }

    private fun dispatchBroadcast(broadcast: BiliLiveWishBottleBroadcast?) {
        // Hops to the main thread because the dialog's list is changed here, while the broadcasts
        // arrive on a worker thread.
        MainThread2.runOnMainThreadOrPost {
            // Broadcasts are dropped until showWishDialog has created or found a dialog at least
            // once.
            if (wishListDialog != null && broadcast != null) {
                val action = broadcast.mAction
                if (action != null) {//没有动作则忽略
                    when (action) {
                        "create" -> {
                            //新建
                            wishListDialog?.insertWish(broadcast.mWish)
                        }
                        "delete", "finish" -> {
                            //删除
                            wishListDialog?.removeWishFromList(broadcast.mWish)
                        }
                        "update", "full" -> {
                            //更新
                            wishListDialog?.replaceWish(broadcast.mWish)
                            // Only "update" and "full" shake the icon; "create", "delete" and
                            // "finish" just edit the list.
                            shakeIconAnimation()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        val context = host as Context
        val fullscreen = cameraViewModel?.streamingEnabled?.value
        // Mode 0 is chosen only when streamingEnabled is exactly true; false, null or a missing
        // view model all give 1.
        WishPublishDialog(context, if (fullscreen != null && fullscreen == true) 0 else 1).apply {
            setListener(object : WishPublishDialog.PublishListener {
                override fun onPublished(result: NorraRiaAddWish) {
                }

                override fun onPublishFailed() {

                }

                // Closing the publish dialog reopens the wish list, or closes it if it is already
                // showing.
                override fun onDismissed() {
                    showWishDialog()
                }

            })
        }.show()
    }

    override fun onStop() {
        revealBottle()
    }

    override fun onStateChanged(completed: Int, limit: Int) {
        // The completed count fills the remain slot of updateBottleImage.
        updateBottleImage(completed, limit)
    }
}
