/*
 * Shows a small text view in its own window above other apps through the WindowManager; show adds
 * it and hide removes it, both reusing the layout parameters built once in the constructor.
 */
package com.bilibili.bilibililive.ui.common.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.WindowManager

import app.player.BuildUtils
import app.player.DensityUtils2
import app.player.LogReporter

import tv.danmaku.android.log.BLog

class FloatingTextView(context: Context) : AppCompatTextView(context) {

    private val windowManager: WindowManager
    private var layoutParams: WindowManager.LayoutParams

    private fun initLayoutParams() {
        layoutParams = WindowManager.LayoutParams()
        // Window type follows the API level: 26 and up use the application overlay type, 23 to 25
        // the system alert type, and older releases the toast type.
        if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.width = DensityUtils2.dp(LogReporter.appContext, 10f)
        layoutParams.height = DensityUtils2.dp(LogReporter.appContext, 10f)
    }

    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Kotlin needs the non-null field assigned directly in init; initLayoutParams then
        // replaces it with the configured instance.
        layoutParams = WindowManager.LayoutParams()
        initLayoutParams()
    }

    fun show() {
        try {
            // Any failure, such as adding a view that is already attached, is logged rather than
            // thrown.
            windowManager.addView(this, layoutParams)
        } catch (exception: Exception) {
            BLog.e(exception.toString())
        }

    }

    fun hide() {
        try {
            windowManager.removeView(this)
        } catch (exception: Exception) {
            BLog.e(exception.toString())
        }

    }
}
