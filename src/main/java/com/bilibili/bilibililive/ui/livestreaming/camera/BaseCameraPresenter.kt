/*
 * Shared base for camera presenters: an empty onDetach hook to override, and a short toast that is
 * skipped for a null context.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera

import android.content.Context
import android.widget.Toast
import app.player.ToastHelper

abstract class BaseCameraPresenter {

    open fun onDetach() {

    }

    fun showToast(context: Context?, textRes: Int) {
        context?.run {
            ToastHelper.show(this, textRes, Toast.LENGTH_SHORT)
        }
    }
}
