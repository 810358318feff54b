/*
 * Plays a one-shot pop-in: the TextView slides from its layout position by translationY while
 * scaling from 0 to full size, the three animators sharing one duration and a decelerating curve.
 * The view is made visible when the set starts and GONE when it ends, so it shows only while
 * animating.
 */
package app.player

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

fun playSlideScaleAnimation(tv: TextView?, translationY: Float, duration: Long) {
    val animationSet = AnimatorSet()

    val translationAnimator = ObjectAnimator.ofFloat(tv, View.TRANSLATION_Y, 0f, translationY)
    val scaleXAnimator = ObjectAnimator.ofFloat(tv, View.SCALE_X, 0f, 1f)
    val scaleYAnimator = ObjectAnimator.ofFloat(tv, View.SCALE_Y, 0f, 1f)

    animationSet.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
            tv?.visibility = View.VISIBLE
        }

        // Android also calls onAnimationEnd after a cancel, so a cancelled set hides the view too.
        override fun onAnimationEnd(animation: Animator?) {
            tv?.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationRepeat(animation: Animator?) {}
    })

    animationSet.duration = duration
    animationSet.interpolator = DecelerateInterpolator()
    animationSet.playTogether(translationAnimator, scaleXAnimator, scaleYAnimator)
    animationSet.start()
}
