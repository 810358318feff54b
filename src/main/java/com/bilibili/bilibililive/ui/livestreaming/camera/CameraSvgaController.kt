/*
 * Shows SVGA gift animations on the streaming screen. A GiftAnimationPlayer created at
 * construction reports loaded drawables and completion through the AnimationCallback methods. This
 * controller places each drawable in the bound SVGAImageView. bindSvgaView must run first; before
 * that, loaded drawables and stop requests have no effect. The view becomes visible when playback
 * starts, and is hidden when it finishes, at which point the player's end listener is notified.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera

import android.view.View
import android.view.ViewGroup
import app.player.GiftAnimationPlayer
import app.player.ResourceIds3
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView

/**
 * SVGA 动画播放控制器。
 *
 * 负责：
 * - 显示 SVGA 动画 Drawable，播放完毕后隐藏
 * - 绑定 SVGAImageView
 * - 响应 GiftAnimationPlayer 回调
 *
 * @param mActivity 宿主 Activity
 * @param mIsPortraitLiveData 横竖屏状态
 */
class CameraSvgaController(
    private val mActivity: LiveCameraStreamingActivity,
    private val mIsPortraitLiveData: ObservableValue<Boolean>
) : BaseCameraPresenter(), GiftAnimationPlayer.AnimationCallback {

    private var svgaView: SVGAImageView? = null
    private var svgaAnimator: GiftAnimationPlayer? = null

    /**
     * svgaAnimator is still null here, so the player is always created. It receives the
     * orientation at construction; later changes reach it through setSvgaEnabled.
     */
    init {
        if (svgaAnimator == null) {
            svgaAnimator = GiftAnimationPlayer(this, mIsPortraitLiveData.value)
        }
    }

    // ─── 公开方法 ───────────────────────────────────────────────────────────────────

    /** 绑定 SVGAImageView */
    fun bindSvgaView(viewGroup: ViewGroup) {
        svgaView = viewGroup.findViewById(ResourceIds3.ViewIds.svga_view)
    }

    /** SVGA 资源加载完成后，开始播放（GiftAnimationPlayer.AnimationCallback） */
    override fun onSvgaLoaded(drawable: SVGADrawable?) {
        // A null drawable is dropped and nothing plays.
        if (drawable != null) {
            showSvgaDrawable(drawable)
        }
    }

    /** 动画播放完毕（GiftAnimationPlayer.AnimationCallback） */
    override fun onAnimationCompleted() {
        stopSvga()
    }

    /** 获取内部的 GiftAnimationPlayer */
    fun getSvgaAnimator(): GiftAnimationPlayer? = svgaAnimator

    /** 暂停/恢复 SVGA 播放 */
    fun setPlaybackPaused(paused: Boolean) {
        svgaAnimator?.setPaused(paused)
    }

    /** 横竖屏切换时通知 GiftAnimationPlayer */
    fun setSvgaEnabled(isVertical: Boolean) {
        svgaAnimator?.setVerticalMode(isVertical)
    }

    // ─── 私有实现 ───────────────────────────────────────────────────────────────────

    /** 显示 SVGA 动画 */
    private fun showSvgaDrawable(drawable: SVGADrawable) {
        applySvgaDrawable(drawable)
    }

    /** 停止播放 SVGA */
    private fun stopSvga() {
        // Stops only when the view is bound, animating and visible. Passing true to stopAnimation
        // also clears the frame.
        val view = svgaView ?: return
        if (view.isAnimating) {
            if (view.visibility == View.VISIBLE) {
                view.stopAnimation(true)
                view.clearAnimation()
            }
        }
    }

    private fun applySvgaDrawable(drawable: SVGADrawable) {
        // Clearing to null first matters because ImageView ignores setImageDrawable with the
        // drawable it already holds. Without it, replaying the same drawable would not refresh the
        // view.
        svgaView?.setImageDrawable(null)
        svgaView?.setImageDrawable(drawable)
        // The view is made visible from onStart() and hidden again from onFinished(), which also
        // notifies the player's end listener.
        svgaView?.setCallback(object : SVGACallback {
            override fun onStep(frame: Int, percentage: Double) {}
            override fun onStart() {
                svgaView?.visibility = View.VISIBLE
            }
            override fun onPause() {}
            override fun onFinished() {
                svgaView?.visibility = View.GONE
                svgaAnimator?.animationEndListener?.onAnimationEnded()
            }
            override fun onRepeat() {}
        })
        // Starts playback from frame 0, which fires onStart and makes the view visible.
        svgaView?.stepToFrame(0, true)
    }
}
