/*
 * A blind-box card view that inflates its own layout, sizes the avatar, name and goods image from
 * the screen width, and turns between a front and a back face with a 3D rotation. bind fills both
 * faces from a BannerPicVOListBean and picks vip or normal styling by hideType. show resets the
 * faces, fades the card in and reports one exposure per show/hide cycle. flip starts two paired
 * animator sets whose shared listener keeps the animating flag and notifies animCallback. reset
 * and clearState both drop the flags and the callback, but only reset also cancels the animators,
 * restores the faces and hides the card.
 */
package com.mall.ui.blindbox.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import app.player.MallStatisticsReporter
import app.player.ResourceIds
import app.player.ScreenUtils
import app.player.UiUtils

import com.bilibili.lib.image.ScalableImageView
import com.mall.base.ImageLoader
import com.mall.domain.blindbox.bean.BannerPicVOListBean

class MagicCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Called with the bound data and lightRes when the root layout is tapped, and only after bind
     * has set data.
     */
    interface CardClickListener {
        fun onClick(data: BannerPicVOListBean, lightRes: String?)
    }

    interface AnimCallback {
        fun onFlipEnd()
    }

    /**
     * Stays null until bind runs; until then a tap does nothing.
     */
    private var data: BannerPicVOListBean? = null
    private var lightRes: String? = null
    /**
     * shown makes show and hide act once per cycle, flipped records which face the next flip
     * starts from, and animating makes flip ignore calls while a turn is running.
     */
    private var shown = false
    private var flipped = false
    private var animating = false

    var cardClickListener: CardClickListener? = null

    var position: Int = 0
    var animCallback: AnimCallback? = null

    private var layoutRoot: ViewGroup? = null
    private var layoutFront: ViewGroup? = null
    private var layoutBack: ViewGroup? = null
    private var tvUsername: TextView? = null
    private var ivAvatar: ScalableImageView? = null
    private var ivGood: ScalableImageView? = null

    private var frontAnimatorSet = AnimatorSet()
    private var backAnimatorSet = AnimatorSet()

    /**
     * Both animator sets in animateFlip get this listener, so each callback runs once per set, and
     * one flip calls onFlipEnd twice.
     */
    private val flipListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}

        override fun onAnimationEnd(animation: Animator?) {
            animating = false
            animCallback?.onFlipEnd()
        }

        // A cancelled turn clears the flag without calling animCallback.
        override fun onAnimationCancel(animation: Animator?) {
            animating = false
        }

        override fun onAnimationStart(animation: Animator?) {
            animating = true
        }
    }

    init {
        // The layout is inflated without a parent and then added with MATCH_PARENT params, so its
        // root fills this view.
        val view: View =
            LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.mall_blind_box_magic_card, null)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(view, params)
        layoutRoot = view.findViewById(ResourceIds.IdRes.layout_root)
        layoutFront = view.findViewById(ResourceIds.IdRes.layout_front)
        layoutBack = view.findViewById(ResourceIds.IdRes.layout_back)
        tvUsername = view.findViewById(ResourceIds.IdRes.tv_username)
        ivAvatar = view.findViewById(ResourceIds.IdRes.iv_avatar)
        ivGood = view.findViewById(ResourceIds.IdRes.iv_good)
        // Card content is sized proportionally to the screen width
        val screenWidth = ScreenUtils.instance.getScreenWidth(context).toFloat()
        // Worked example: on a 1125 px wide screen, frontWith is 238 and frontHeight reduces to
        // screenWidth * 313 / 1125, which is 313.
        val frontWith = screenWidth * 238f / 1125f
        val frontHeight = screenWidth * 1392f / 1125f * 313f / 1392f
        // Each cast needs the view to exist and to sit in a ConstraintLayout; a null view or any
        // other params type throws here.
        var layoutParams = ivAvatar?.layoutParams as ConstraintLayout.LayoutParams
        // With frontWith 238, the avatar gets left margin 51, top margin 69 and a 138 px square.
        // The top margin is based on the width, not on frontHeight.
        layoutParams.leftMargin = (frontWith * 0.21666667f).toInt()
        layoutParams.topMargin = (frontWith * 0.290625f).toInt()
        layoutParams.width = (frontWith * 0.5833333f).toInt()
        layoutParams.height = (frontWith * 0.5833333f).toInt()
        ivAvatar?.layoutParams = layoutParams
        layoutParams = tvUsername?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = (frontWith * 0.1875f).toInt()
        layoutParams.rightMargin = (frontWith * 0.1875f).toInt()
        // Only the vertical margin uses frontHeight: 313 * 0.1375 gives 43 px.
        layoutParams.bottomMargin = (frontHeight * 0.1375f).toInt()
        tvUsername?.layoutParams = layoutParams
        layoutParams = ivGood?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = (frontWith * 0.09166667f).toInt()
        // With the 1125 px example, the goods image gets top margin 60 from frontHeight and a 195
        // px square from frontWith.
        layoutParams.topMargin = (frontHeight * 0.19375f).toInt()
        layoutParams.width = (frontWith * 0.8208333f).toInt()
        layoutParams.height = (frontWith * 0.8208333f).toInt()
        ivGood?.layoutParams = layoutParams
        // A tap reports a click event tagged with this card's position, then passes the bound data
        // on to cardClickListener.
        layoutRoot?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                if (data != null) {
                    val extends = mapOf("index" to position.toString())
                    MallStatisticsReporter.trackPageClick(
                        ResourceIds.StringRes.mall_statistics_magicpage_card_click,
                        extends,
                        ResourceIds.StringRes.mall_statistics_magicpage_pv
                    )
                    if (cardClickListener != null) {
                        cardClickListener?.onClick(data!!, lightRes)
                    }
                }
            }
        })
        // Runs after the face views are found, because the camera distance is set on them.
        setCameraDistances()
    }

    fun bind(data: BannerPicVOListBean, lightRes: String?) {
        this.data = data
        this.lightRes = lightRes
        ImageLoader.loadImage(data.avatar, ivAvatar)
        ImageLoader.loadImage(data.imageUrl, ivGood)
        tvUsername?.setText(data.nickname)
        // A hideType of exactly 1 selects the vip backgrounds and the hide name colour; any other
        // value selects the normal set.
        val nameColorRes: Int = if (data.hideType == 1) ResourceIds.ColorRes.mall_blind_box_card_good_name_hide
            else ResourceIds.ColorRes.mall_blind_box_card_good_name_normal
        val frontDrawableRes: Int = if (data.hideType == 1) ResourceIds.DrawableRes.mall_magci_card_vip_bg_front
            else ResourceIds.DrawableRes.mall_magci_card_normal_bg_front
        val backDrawableRes: Int = if (data.hideType == 1) ResourceIds.DrawableRes.mall_magci_card_vip_bg_back
            else ResourceIds.DrawableRes.mall_magci_card_normal_bg_back
        tvUsername?.setTextColor(UiUtils.getColor(nameColorRes))
        layoutFront?.setBackgroundDrawable(UiUtils.getDrawable(frontDrawableRes))
        layoutBack?.setBackgroundDrawable(UiUtils.getDrawable(backDrawableRes))
    }

    private fun setCameraDistances() {
        // A large camera distance keeps the rotationY turn from looking stretched in perspective;
        // at density 3 this gives 48000.
        val distance = 16000 * resources.displayMetrics.density
        layoutFront?.cameraDistance = distance
        layoutBack?.cameraDistance = distance
    }

    /**
     * The first call turns the back face into view and the front face away; the next call reverses
     * this. flipped changes as soon as the turn starts, not when it ends.
     */
    fun flip() {
        if (animating) return
        if (!flipped) {
            animateFlip(layoutBack, layoutFront, 2000L, flipListener)
            flipped = true
        } else {
            animateFlip(layoutFront, layoutBack, 2000L, flipListener)
            flipped = false
        }
    }

    /**
     * Puts the front face forward and opaque, and the back face turned 180 degrees and
     * transparent, which is the state before any flip.
     */
    private fun resetFaces() {
        flipped = false
        layoutFront?.rotationY = 0f
        layoutFront?.alpha = 1f
        layoutBack?.rotationY = 180f
        layoutBack?.alpha = 0f
    }

    /**
     * The incoming face turns from -180 to 0 and the outgoing face from 0 to 180. Each alpha
     * change has zero duration and a delay of half the turn, so at 2000 ms the faces swap
     * visibility at 1000 ms, when both stand edge-on. Both sets are replaced on each call, so show
     * and reset always cancel the latest turn.
     */
    private fun animateFlip(
        firstFace: ViewGroup?,
        secondFace: ViewGroup?,
        duration: Long,
        listener: Animator.AnimatorListener) {
        var rotateAnimator = ObjectAnimator.ofFloat(firstFace, "rotationY", -180f, 0f)
        rotateAnimator.duration = duration
        rotateAnimator.startDelay = 0
        var alphaAnimator = ObjectAnimator.ofFloat(firstFace, "alpha", 0f, 1f)
        alphaAnimator.duration = 0
        alphaAnimator.startDelay = duration / 2
        frontAnimatorSet = AnimatorSet()
        frontAnimatorSet.playTogether(rotateAnimator, alphaAnimator)
        frontAnimatorSet.addListener(listener)
        frontAnimatorSet.start()

        rotateAnimator = ObjectAnimator.ofFloat(secondFace, "rotationY", 0f, 180f)
        rotateAnimator.duration = duration
        rotateAnimator.startDelay = 0
        alphaAnimator = ObjectAnimator.ofFloat(secondFace, "alpha", 1f, 0f)
        alphaAnimator.duration = 0
        alphaAnimator.startDelay = duration / 2
        backAnimatorSet = AnimatorSet()
        backAnimatorSet.playTogether(rotateAnimator, alphaAnimator)
        backAnimatorSet.addListener(listener)
        backAnimatorSet.start()
    }

    /**
     * Cancels any running turn and resets the faces before a 250 ms fade-in, so a shown card
     * always starts front side up.
     */
    fun show() {
        if (!shown) {
            shown = true
            val extends = mapOf("index" to position.toString())
            MallStatisticsReporter.trackPageExpose(
                ResourceIds.StringRes.mall_statistics_magicpage_card_show,
                extends,
                ResourceIds.StringRes.mall_statistics_magicpage_pv
            )
            frontAnimatorSet.cancel()
            backAnimatorSet.cancel()
            resetFaces()
            setAlpha(0f)
            setAllVisibility(View.VISIBLE)
            val anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
            anim.duration = 250L
            anim.start()
        }
    }

    /**
     * Only hides the views; running animators and the flipped state are kept.
     */
    fun hide() {
        if (shown) {
            shown = false
            setAllVisibility(View.INVISIBLE)
        }
    }

    /**
     * Unlike clearState, this also cancels both animator sets, restores the faces and hides the
     * card. clearAnimation only stops view Animations, not the Animator sets.
     */
    fun reset() {
        shown = false
        animating = false
        flipped = false
        animCallback = null
        clearAnimation()
        frontAnimatorSet.cancel()
        backAnimatorSet.cancel()
        resetFaces()
        setAllVisibility(View.INVISIBLE)
    }

    fun clearState() {
        shown = false
        animating = false
        flipped = false
        animCallback = null
        clearAnimation()
    }

    /**
     * Sets the card and both faces, so a face hidden on its own is also made visible again by
     * show.
     */
    private fun setAllVisibility(visibility: Int) {
        setVisibility(visibility)
        layoutFront?.visibility = visibility
        layoutBack?.visibility = visibility
    }
}
