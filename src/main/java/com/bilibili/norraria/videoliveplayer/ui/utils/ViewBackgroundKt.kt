package com.bilibili.norraria.videoliveplayer.ui.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.graphics.drawable.BitmapDrawable
import android.support.annotation.ColorInt
import android.view.View

fun View.setBackgroundDrawableWithFade(lifecycleOwner: LifecycleOwner, bg: BitmapDrawable) {
    fadeOutThenRun(lifecycleOwner) {
        setBackgroundDrawable(bg)
    }
}

fun View.setBackgroundColorWithFade(lifecycleOwner: LifecycleOwner, @ColorInt color: Int) {
    fadeOutThenRun(lifecycleOwner) {
        setBackgroundColor(color)
    }
}

/**
 * Fades the view out, runs [task], then fades it back in; both animations are cancelled when the owner is destroyed.
 */
fun View.fadeOutThenRun(lifecycleOwner: LifecycleOwner, task: () -> Unit) {
    // Both fades animate the "alpha" property for 300 ms, so a full swap takes about 600 ms, with
    // task run at the midpoint while the view is invisible.
    val fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f).apply {
        duration = 300
    }
    val fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f).apply {
        duration = 300
    }
    fadeOut.addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
            task()
            fadeIn.start()
        }

        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

    })

    fadeOut.start()
    val observer = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            fadeOut.removeAllListeners()
            // Cancelling a running animator also fires onAnimationEnd; its listeners are removed
            // above so task does not run and fadeIn is not started.
            fadeOut.cancel()
            fadeIn.cancel()
        }
    }
    fadeIn.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    })
    lifecycleOwner.lifecycle.addObserver(observer)
}
