/*
 * Submits an ImageLoadRequest to its target view and reports progress back through the request's
 * callback. The host Lifecycle is found by walking the context's wrapper chain. The request's
 * lifecycle observer is removed once the final image is set or loading fails. showImage first
 * applies placeholder, failure and scale settings to any drawee hierarchy, then picks a loading
 * path by view type.
 */
package com.bilibili.app.lib.imageloaderx

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Animatable
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.common.internal.ImmutableList
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import app.player.AppLog
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo

internal val Context.lifecycle: Lifecycle?
    get() = findLifecycle(this)

internal fun ImageLoadRequest.display() {
    showImage(this)
}

internal fun ImageLoadRequest.unregister() {
    lifecycle?.removeObserver(lifecycleObserver)
}

private fun findLifecycle(context: Context): Lifecycle? {
    // Follows baseContext links until a LifecycleOwner appears. For example, a wrapper around an
    // activity that owns a lifecycle yields that activity's lifecycle. A context that is not a
    // wrapper, or reaching the end of the chain, gives null.
    var wrapper = context as? ContextWrapper
    while (wrapper != null) {
        if (wrapper is LifecycleOwner) {
            return wrapper.lifecycle
        }
        wrapper = wrapper.baseContext as? ContextWrapper
    }
    return null
}


private fun showImage(e: ImageLoadRequest) {

    val listener = object : BaseControllerListener<ImageInfo>() {

        override fun onSubmit(id: String?, callerContext: Any?) {
            // On the drawee path below, callerContext is set to the URI path, so this reports that
            // path, or null when the value is not a String.
            e.callback?.onUrlReady(callerContext as? String)
        }

        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            e.callback?.onResourceReady(imageInfo as? CloseableImage)
            e.unregister()
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
            e.callback?.onLoadFailed(throwable)
            e.unregister()
        }
    }
    AppLog.info("imageloaderx.image", "display image ${e.uri}")
    when (val imageView = e.targetView) {
        is GenericDraweeView -> {
            val hierarchy = imageView.hierarchy
            if (e.failureImage != null) {
                hierarchy.setFailureImage(e.failureImage, e.failureScaleType)
            }
            if (e.actualImageScaleType != null) {
                hierarchy.setActualImageScaleType(e.actualImageScaleType)
            }
            if (e.placeholder != null) {
                hierarchy.setPlaceholderImage(e.placeholder, e.placeholderScaleType)
            }
        }
    }
    // StaticImageView is matched before GenericDraweeView, so a StaticImageView that is also a
    // GenericDraweeView takes the first branch here, after its hierarchy was already configured
    // above.
    when (val imageView = e.targetView) {
        is StaticImageView -> {
            if (e.isAnimatable) {
                AppLog.warn("imageloaderx.image", "Try loading animatable image into StaticImageView!")
            }
            e.customDrawableFactories?.let {
                imageView.setCustomDrawableFactories(ImmutableList.of(*it))
            }
            imageView.setImageWithListener(e.uri, e.uri?.path, listener)
        }
        is GenericDraweeView -> {
            val builder = ImageRequestBuilder2.newDraweeControllerBuilder()
            builder.oldController = imageView.controller
            builder.setAutoPlayAnimations(e.isAnimatable)
            builder.callerContext = e.uri?.path
            e.customDrawableFactories?.let {
                builder.setCustomDrawableFactories(ImmutableList.of(*it))
            }
            // Disk caching is turned off for every request built here, and the resize options are
            // passed through as given, including null.
            val request = ImageRequestBuilder
                    .newBuilderWithSource(e.uri)
                    .setResizeOptions(e.resizeOptions)
                    .disableDiskCache()
                    .build()
            builder.imageRequest = request
            builder.setControllerListener(listener)
            imageView.controller = builder.build()
        }
        else -> {
            AppLog.warn("imageloaderx.image", "Try loading image into unknown ImageView type! " +
                    "Expecting StaticImageView, SimpleDraweeView, or other GenericDraweeViews")
            imageView?.setImageURI(e.uri)
            // No controller listener is attached on this path. Success is reported at once with a
            // null image, and the lifecycle observer stays registered until the host is destroyed.
            e.callback?.onResourceReady(null)
        }
    }
}
