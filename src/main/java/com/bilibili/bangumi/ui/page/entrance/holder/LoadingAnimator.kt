/*
 * Starts or stops an endless spin on an image view, used as a loading indicator.
 */
@file:JvmName("LoadingAnimator")

package com.bilibili.bangumi.ui.page.entrance.holder

import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView

fun  setRotating( view: ImageView,  rotating: Boolean) {
    if (rotating) {
        // Rotates from 360 to 0 degrees about the view's centre, one full turn every 500 ms.
        val rotate = RotateAnimation(360f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.repeatCount = Animation.INFINITE
        rotate.duration = 500
        rotate.repeatMode = Animation.RESTART
        view.startAnimation(rotate)
    } else {
        view.clearAnimation()
    }
}
