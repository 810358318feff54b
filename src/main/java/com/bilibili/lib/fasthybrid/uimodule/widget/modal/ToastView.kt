/*
 * Shows a short-lived toast inside a ModalLayout, reuses one inflated view, and hides that view
 * after the toast's duration. show first cancels any pending hide. It then sets the icon or
 * spinner, margins and title from its arguments and queues a delayed hide on handler. hide cancels
 * that queue and hides the view at once. The timed hide only sets the toast view to GONE and
 * leaves the container's visibility as show set it.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.ability.ui.toast.ToastBean
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.mainHandler
import com.bilibili.lib.fasthybrid.utils.getScreenWidth
import com.bilibili.lib.image.ScalableImageView
import kotlin.math.max

class ToastView(private val container: ModalLayout) {
    private val onHidden: () -> Unit = { view?.visibility = View.GONE }
    var view: View? = null
            private set
    /**
     * Handler() binds to the looper of the thread that constructs it, so a ToastView must be
     * created on a thread that has a Looper.
     */
    private val handler = Handler()

    fun show(toast: ToastBean, toastImage: String) {
        // Dropping earlier hide messages stops the first toast's timer from hiding a second toast
        // shown right after it.
        handler.removeCallbacksAndMessages(null)
        container.visibility = View.VISIBLE
        if (view == null) {
            view = LayoutInflater.from(container.context)
                .inflate(AppResources.layout.small_app_widget_float_toast, container, false)
        }
        container.attachView(view!!)
        view?.apply {
            visibility = View.VISIBLE
            val iconIv = findViewById<ScalableImageView>(AppResources.id.toast_image)
            val progressBar = findViewById<ProgressBar>(AppResources.id.toast_progress)
            val llToast = findViewById<LinearLayout>(AppResources.id.toast_parent)
            val commonPadding = 20.dpToPx(context)
            val screenWidth = context.getScreenWidth()
            // Keeps the toast at most 280dp wide with side margins of at least 20dp. On a
            // 360dp-wide screen each margin is (360-280)/2 = 40dp; on a 300dp screen the result,
            // 10dp, is raised to 20dp.
            val padding = max(commonPadding, (screenWidth - 280.dpToPx(context)) / 2)
            (layoutParams as ViewGroup.MarginLayoutParams)
                .setMargins(padding, 0, padding, 0)

            if (toastImage == ToastBean.successImage()) {
                iconIv.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                iconIv.setImageURI(Uri.Builder().scheme("res")
                    .path(AppResources.drawable.smallapp_toast_success.toString()).build())
                llToast.minimumHeight = 120.dpToPx(context)
            } else if (toastImage == ToastBean.loadingImage()) {
                iconIv.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                llToast.minimumHeight = 120.dpToPx(context)
            } else if (toastImage == ToastBean.noneImage()) {
                iconIv.visibility = View.GONE
                progressBar.visibility = View.GONE
                // A text-only toast drops the 120dp minimum height that applies when an icon or
                // spinner is shown.
                llToast.minimumHeight = 0
            } else {
                progressBar.visibility = View.GONE
                iconIv.visibility = View.VISIBLE
                iconIv.setImageURI(Uri.parse("file://" + toastImage))
                llToast.minimumHeight = 120.dpToPx(context)
            }
            val titleTv = findViewById<TextView>(AppResources.id.toast_title)
            // An empty title hides the title line, leaving only the icon or spinner, if one is
            // shown.
            if (toast.title.isEmpty()) {
                titleTv.visibility = View.GONE
            } else {
                titleTv.visibility = View.VISIBLE
                titleTv.text = toast.title
            }
        }

        // Hide the toast once its duration has elapsed
        val msg = Message.obtain(mainHandler, CallbackRunnable(onHidden))
        // toast.duration is in milliseconds. Sending through handler sets the message's target to
        // handler in place of mainHandler, so handler runs onHidden and
        // removeCallbacksAndMessages(null) can cancel it.
        handler.sendMessageDelayed(msg, toast.duration)
        container.setupMaskView(view!!, toast.mask, false, false, false, false, false)
    }

    fun hide() {
        view?.apply { visibility = View.GONE }
        // Only the toast view is hidden; the container stays visible.
        handler.removeCallbacksAndMessages(null)
    }
}
