/*
 * Stops the loading dialog's Lottie animation when that dialog is cancelled, so the looping
 * animation does not keep running afterwards.
 */
package com.bilibili.bplus.following.publish.draft

import android.content.DialogInterface
import com.airbnb.lottie.LottieAnimationView

internal class CancelLoadingListener(private val animationView: LottieAnimationView) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        animationView.cancelAnimation()
    }
}
