/*
 * Stops the loading dialog's Lottie animation when the dialog is dismissed, which ends the
 * infinite loop started when the dialog was shown.
 */
package com.bilibili.bplus.following.publish.draft

import android.content.DialogInterface
import com.airbnb.lottie.LottieAnimationView

internal class DismissLoadingListener(private val animationView: LottieAnimationView) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        animationView.cancelAnimation()
    }
}
