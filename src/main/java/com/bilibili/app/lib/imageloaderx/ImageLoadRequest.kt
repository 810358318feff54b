/*
 * Holds a single image load: display settings with private setters, a URI, and a lifecycle
 * observer. When the host is destroyed, that observer clears the target view, marks the request
 * cancelled and unregisters itself. into is the only submit step: it registers the observer and
 * hands the request to display.
 */
package com.bilibili.app.lib.imageloaderx

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.drawable.DrawableFactory
import app.player.AppLog

open class ImageLoadRequest(val context: Context,
               val lifecycle: Lifecycle?) {

    var callback: ImageLoadListener? = null
        private set
    var targetView: ImageView? = null
        private set
    var resizeOptions: ResizeOptions? = null
        private set
    var placeholder: Drawable? = null
        private set
    var placeholderScaleType: ScalingUtils.ScaleType? = null
        private set
    var failureImage: Drawable? = null
        private set
    var failureScaleType: ScalingUtils.ScaleType? = null
        private set
    var actualImageScaleType: ScalingUtils.ScaleType? = null
        private set
    private var cancelled = false
    var isAnimatable = false
        private set
    var customDrawableFactories: Array<DrawableFactory>? = null
        private set

    open var uri: Uri? = null

    fun setUriString(uri: String): ImageLoadRequest {
        this.uri = Uri.parse(uri)
        return this
    }

    val lifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            targetView?.setImageURI(null)
            cancelled = true
            this@ImageLoadRequest.unregister()
        }
    }

    fun into(imageView: ImageView) {
        // targetView also acts as the submitted flag, so a second call to into throws, even if the
        // first call stopped early at the DESTROYED check.
        if (targetView != null) {
            throw IllegalStateException("This request has been submitted !")
        }
        // These early returns leave targetView unset. For example, once setUriString supplies a
        // missing URI, into can still submit the request.
        if (cancelled) {
            AppLog.warn("imageloaderx.image", "This request has been cancelled!")
            return
        }
        val uri = this.uri
        if (uri == null) {
            AppLog.warn("imageloaderx.image", "Cannot request null image uri!")
            return
        }
        targetView = imageView
        // With a null lifecycle this comparison is false, so the request displays without any
        // observer.
        if (lifecycle?.currentState == Lifecycle.State.DESTROYED) {
            AppLog.warn("imageloaderx.image", "Cannot request image on DESTROYED state")
            return
        }
        lifecycle?.addObserver(lifecycleObserver)
        this.display()
    }
}
