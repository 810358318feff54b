/*
 * Plays the live room's gift and guard effects by observing view-model LiveData, with every
 * observer registered in `init`. Gift-fly events become flying icons on the root layout,
 * positioned by screen mode. SVGA effects go to the owner view when the effect is the viewer's
 * own, otherwise to the common view. Each SVGA playback locks player orientation when it starts
 * and unlocks it when it finishes, then notifies the anim view model. Guard events open
 * `BuyGuardEffectDialogFragment`, at most one at a time. Screen-mode changes stop whichever SVGA
 * view is visibly animating.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation

import android.arch.lifecycle.Observer
import android.support.v4.app.FragmentActivity
import android.view.View
import app.player.DensityUtil
import app.player.LiveLog
import app.player.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.widget.BlowViewLayoutV3
import com.bilibili.norraria.videoliveplayer.ui.widget.LotteryAwardView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import tv.danmaku.android.log.BLog

class LiveRoomAnimationView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity), LogTagProvider {

    /**
     * These lookups run during construction and throw `IllegalStateException` unless the view
     * models are already in `viewModelMap`.
     */
    private val sendGiftViewModel: LiveRoomSendGiftViewModel = rootViewModel.viewModelMap[LiveRoomSendGiftViewModel::class.java]
            as? LiveRoomSendGiftViewModel ?: throw IllegalStateException("${LiveRoomSendGiftViewModel::class.java.name} was not injected !")
    private val giftViewModel: LiveRoomGiftViewModel = rootViewModel.viewModelMap[LiveRoomGiftViewModel::class.java]
            as? LiveRoomGiftViewModel ?: throw IllegalStateException("${LiveRoomGiftViewModel::class.java.name} was not injected !")
    val animViewModel: LiveRoomAnimViewModel = rootViewModel.viewModelMap[LiveRoomAnimViewModel::class.java]
            as? LiveRoomAnimViewModel ?: throw IllegalStateException("${LiveRoomAnimViewModel::class.java.name} was not injected !")

    private val mSvgaCommonView: SVGAImageView by bindViewFromFactory(R.id.lottie_common)
    private val mSvgaOwnerView: SVGAImageView by bindViewFromFactory(R.id.lottie_owner)
    private val mRootView: BlowViewLayoutV3 by bindViewFromFactory(R.id.root_layout)
    private val mLotteryAwardView: LotteryAwardView by bindViewFromFactory(R.id.lottery_award_view)

    /**
     * Extra distance added only in the vertical-thumb flying-icon case; it is set from outside
     * through `setOffset`.
     */
    private var offset = 0

    init {
        sendGiftViewModel.giftFlyAnimation.observe(activity, "LiveRoomAnimationView", Observer {
            if (it != null) {
                showBlowAnimation(it.currentGiftId, it.location)
            }
        })
        // `first` is the drawable and `second` says whether the effect belongs to the current
        // viewer.
        animViewModel.showAnimationData.observe(activity, "LiveRoomAnimationView", Observer {
            if (it != null) {
                playSvgaEffect(it.first, it.second)
            }
        })
        animViewModel.cancelCommonAnimation.observe(activity, "LiveRoomAnimationView", Observer {
            if (it == true) {
                stopCommonAnimation()
            }
        })
        animViewModel.guardAnimationData.observe(activity, "LiveRoomAnimationView", Observer {
            if (it != null) {
                showBuyGuardDialog(it)
            }
        })
        // Any non-null screen mode stops a visible, running SVGA effect on either view.
        rootViewModel.roomData.screenMode.observe(activity, "LiveRoomAnimationView", Observer {
            if (it == null) return@Observer

            if (mSvgaCommonView.isAnimating
                    && mSvgaCommonView.visibility == View.VISIBLE) {
                mSvgaCommonView.stopAnimation(true)
                mSvgaCommonView.clearAnimation()
            }
            if (mSvgaOwnerView.isAnimating
                    && mSvgaOwnerView.visibility == View.VISIBLE) {
                mSvgaOwnerView.stopAnimation(true)
                mSvgaOwnerView.clearAnimation()
            }

        })
        giftViewModel.giftIconAnimation.observe(activity, "LiveRoomAnimationView", Observer {
            if (it == null) return@Observer
            // Only sets the flag; nothing in this view resets it.
            mLotteryAwardView.showGiftAnimation = true
        })
    }


    override fun getLogTag(): String {
        return "LiveRoomAnimationView"
    }

    fun setOffset(j: Int) {
        offset = j
    }

    private fun showBuyGuardDialog(type: Int) {
        val fragmentActivity = activity as FragmentActivity
        // The tag matches the one used in `add` below, which is how a dialog that is already shown
        // gets detected.
        val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag("LiveBuyGuardEffectDialogFragmentV3")
        // the guard effect dialog is shown only once at a time
        if (fragment != null && fragment.isAdded) {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i("SHOW_FRAGMENT", "showFragmentSafely failed for (fragment != null && fragment.isAdded)")
            }
        } else {
            fragmentActivity.supportFragmentManager.beginTransaction()
                    .add(BuyGuardEffectDialogFragment.newInstance(type), "LiveBuyGuardEffectDialogFragmentV3")
                    .commitAllowingStateLoss()
        }
    }

    private fun stopCommonAnimation() {
        // The same check as the screen-mode observer, applied only to the common view.
        if (mSvgaCommonView.isAnimating && mSvgaCommonView.visibility == View.VISIBLE) {
            mSvgaCommonView.stopAnimation(true)
            mSvgaCommonView.clearAnimation()
            val logTag = getLogTag()
            if (LiveLog.isForceLog()) {
                BLog.d(logTag, "mSvgaCommonView isAnimating cancel")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "mSvgaCommonView isAnimating cancel")
            }
        }
    }

    /**
     * Own effects and others' effects use separate views, so one can play without replacing the
     * other.
     */
    private fun playSvgaEffect(svg: SVGADrawable?, ownByMe: Boolean) {
        if (ownByMe) {
            bindSvgaView(mSvgaOwnerView, svg)
        } else {
            bindSvgaView(mSvgaCommonView, svg)
        }
    }

    private fun bindSvgaView(imageView: SVGAImageView, svg: SVGADrawable?) {
        imageView.setImageDrawable(null)
        imageView.setImageDrawable(svg)
        // Each bind replaces the previous callback. The orientation lock set in onStart() is released
        // only in onFinished(), so the two must stay paired.
        imageView.setCallback(object : SVGACallback {
            override fun onPause() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onFinished() {
                imageView.visibility = View.GONE
                // On finish, the view hides itself, releases the orientation lock and reports
                // completion to `animViewModel`. The player view model is looked up on each
                // callback and throws if it is missing.
                val playerViewModel = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java] as? LiveRoomPlayerViewModel
                        ?: throw IllegalStateException("${LiveRoomPlayerViewModel::class.java.name} was not injected !")
                playerViewModel.playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
                animViewModel.onSvgaAnimationFinish()

            }

            override fun onRepeat() {
            }

            override fun onStart() {
                imageView.visibility = View.VISIBLE
                val playerViewModel = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java] as? LiveRoomPlayerViewModel
                        ?: throw IllegalStateException("${LiveRoomPlayerViewModel::class.java.name} was not injected !")
                playerViewModel.playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventLockOrientation"))
            }

        })
        // Starts playback from frame 0 with play enabled, which leads to the `onStart` callback
        // above.
        imageView.stepToFrame(0, true)
    }

    private fun showBlowAnimation(currentGiftId: Long, location: IntArray) {
        // The owner SVGA view's child index is passed so the flying icon is added relative to that
        // position in the root layout.
        val index = mRootView.indexOfChild(mSvgaOwnerView)
        val sceneMode = getScreenMode(this)
        // Landscape uses 100 dp and a third of the width (e.g. 1080 px wide gives 360). Vertical
        // thumb uses 30 dp plus `offset` and half the width. Vertical fullscreen uses 300 dp and
        // half the width. Other modes show nothing.
        when (sceneMode) {
            PlayerScreenMode.LANDSCAPE -> mRootView.addFlyingIcon(currentGiftId, location,
                    DensityUtil.dp2px(activity, 100.0f).toInt(), mRootView.width / 3, index)
            PlayerScreenMode.VERTICAL_THUMB -> mRootView.addFlyingIcon(currentGiftId, location,
                    (DensityUtil.dp2px(activity, 30.0f) + offset.toFloat()).toInt(), mRootView.width / 2, index)
            PlayerScreenMode.VERTICAL_FULLSCREEN -> mRootView.addFlyingIcon(currentGiftId, location,
                    DensityUtil.dp2px(activity, 300.0f).toInt(), mRootView.width / 2, index)
            else -> Unit
        }
    }
}
