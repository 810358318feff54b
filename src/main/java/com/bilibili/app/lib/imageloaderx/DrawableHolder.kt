/*
 * Turns lifecycle changes into loading or dropping a Drawable built from the held image reference.
 * setAttached acts only on a real change of state: it loads when the host reaches CREATED and
 * releases on destroy. Releasing also unregisters the observer and closes the reference, and a
 * host that is already destroyed gets that release straight away in init.
 */
package com.bilibili.app.lib.imageloaderx

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.graphics.drawable.Drawable
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.drawable.DrawableFactory
import com.facebook.imagepipeline.image.CloseableImage
import app.player.AppLog

/**
 * 包装图像并生成相应的Drawable.
 * 此类的实例持有Lifecycle对自身的引用, 当宿主界面销毁时自动将此实例销毁,
 * 但是请注意如果你需要持有此类实例的引用(例如, 在其它界面需要使用该图像),
 * 请使用releaseDrawable()释放资源, 否则将造成泄露!
 */
class DrawableHolder(
        private val lifecycle: Lifecycle,
        private val reference: CloseableReference<CloseableImage>,
        vararg drawableFactories: DrawableFactory?
) : DefaultLifecycleObserver {

    private val drawableFactories: Array<out DrawableFactory?> = drawableFactories
    private var attached: Boolean = false
    private var drawable: Drawable? = null

    private fun setAttached(attached: Boolean) {
        if (this.attached != attached) {
            this.attached = attached
            if (attached) {
                loadDrawable()
            } else {
                releaseDrawable()
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        setAttached(true)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        setAttached(false)
    }

    init {
        lifecycle.addObserver(this)
        // The observer is added before this state check because addObserver replays onCreate for a
        // host already past CREATED. That replay sets attached to true and loads, so this call
        // sees no change and does nothing. For a host still INITIALIZED, nothing is replayed and
        // false matches the current value.
        setAttached(lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED))
        // A host that is already destroyed will send no more callbacks, so the image is released now.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            releaseDrawable()
        }
    }

    fun loadDrawable() {
        val imageResult = reference.get()
        drawable = createDrawable(imageResult)
        if (drawable == null) {
            AppLog.warn("imageloaderx.drawables", "DrawableFactory returns null for $imageResult")
        }
    }

    fun releaseDrawable() {
        lifecycle.removeObserver(this)
        drawable = null
        //close reference, do not hold the image any more.
        reference.close()
    }

    private fun createDrawable(imageResult: CloseableImage): Drawable? {
        // Factories are tried in order. A null entry, an unsupported image type or a null drawable
        // moves on to the next factory, and null comes back only when every factory declines.
        for (factory in drawableFactories) {
            if (factory != null && factory.supportsImageType(imageResult)) {
                val drawable = factory.createDrawable(imageResult)
                if (drawable != null) {
                    return drawable
                }
            }
        }
        return null
    }
}
