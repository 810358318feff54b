/*
 * Wraps a MeasuredImageView as a virtual image component whose picture comes either from the image
 * loader or from local resources named with an @drawable/ or @drawableAttr/ prefix. setAttribute
 * stores the drawable and tint names. After parsing, loadResources resolves them and any prefixed
 * source in the background, then applies the resulting ids to the image view on the UI thread.
 * Plain sources go through setSrc to the loader, and bitmaps come back through setBitmap.
 * Measuring applies an optional aspect ratio before forwarding to the wrapped view, whose measured
 * size this component reports.
 */
package app.player

import android.graphics.Bitmap
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.view.View
import bolts.Continuation
import bolts.Task
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase
import java.util.concurrent.Callable

class ResourceImageView(context: VafContext, viewCache: ViewCache) : ImageBase(context, viewCache) {

    private val imageView: MeasuredImageView
    /**
     * Holds the id resolved from a prefixed mSrc. It is kept apart from drawableResId so that both
     * can be applied in a fixed order.
     */
    private var attrDrawableResId: Int = 0
    @DrawableRes
    private var drawableResId: Int = 0
    @ColorRes
    private var backgroundTintResId: Int = 0
    @ColorRes
    private var imageTintResId: Int = 0
    private var drawableName: String? = null
    private var backgroundTintName: String? = null
    private var imageTintName: String? = null

    init {
        imageView = MeasuredImageView(context.activityContext)
    }

    /**
     * Prefixed sources are neither stored nor requested here, so mSrc keeps its earlier value. The
     * loader is asked only for plain sources, at the wrapped view's current measured size.
     */
    override fun setSrc(source: String?) {
        if (!hasDrawablePrefix(source)) {
            mSrc = source
            mContext.imageLoader?.bindBitmap(mSrc, this, comMeasuredWidth, comMeasuredHeight)
        }
    }

    override fun reset() {
        super.reset()
        mContext.imageLoader?.bindBitmap(null, this, comMeasuredWidth, comMeasuredHeight)
    }

    override fun onParseValueFinished() {
        super.onParseValueFinished()
        // Resources are resolved before the source is re-sent, and setSrc skips prefixed
        // sources, so those never reach the requester.
        loadResources()
        setSrc(mSrc)
    }

    private fun loadResources() {
        Task.callInBackground(Callable<Unit> {
            // Both drawable ids are zeroed on each run, so ids from an earlier binding are not
            // applied once the names lose their prefix. The tint ids are reassigned on every run
            // and need no reset.
            drawableResId = 0
            attrDrawableResId = 0
            if (hasDrawablePrefix(drawableName)) {
                drawableResId = ResourceResolver.resolveDrawable(mContext.activityContext, drawableName)
            }
            backgroundTintResId = ResourceResolver.resolveColor(mContext.activityContext, backgroundTintName)
            imageTintResId = ResourceResolver.resolveColor(mContext.activityContext, imageTintName)

            if (hasDrawablePrefix(mSrc)) {
                attrDrawableResId = ResourceResolver.resolveDrawable(mContext.activityContext, mSrc)
            }
        }).onSuccess(Continuation<Unit, Unit> {
            // Runs on the UI thread, and through onSuccess only when the background task finished
            // without error. An id is applied only when greater than 0, so a failed lookup keeps
            // whatever the view already shows.
            if (attrDrawableResId > 0) {
                imageView.setImageResource(attrDrawableResId)
            }

            // Applied after the source drawable, so when both resolve, the drawable attribute is
            // the one that stays.
            if (drawableResId > 0) {
                imageView.setImageResource(drawableResId)
            }
            if (backgroundTintResId > 0) {
                imageView.setBackgroundTintList(backgroundTintResId)
            }
            if (imageTintResId > 0) {
                imageView.setImageTintList(imageTintResId)
            }
        }, Task.UI_THREAD_EXECUTOR)

    }

    /**
     * Each delivered bitmap goes straight to the wrapped view; noSync is not used.
     */
    override fun setBitmap(bitmap: Bitmap?, noSync: Boolean) {
        imageView.setImageBitmap(bitmap)
    }

    /**
     * Keys are checked only when the parent does not take them. The stored names are read later by
     * loadResources.
     */
    override fun setAttribute(key: Int, stringValue: String): Boolean {
        var found = super.setAttribute(key, stringValue)
        if (!found) {
            when (key) {
                1427494217 -> backgroundTintName = stringValue
                -878163210 -> imageTintName = stringValue
                -894377338 -> drawableName = stringValue
            }
        }
        return found
    }

    private fun hasDrawablePrefix(src: String?): Boolean {
        return src != null && (src.startsWith("@drawable/") || src.startsWith("@drawableAttr/"))
    }

    override fun getNativeView(): View? {
        return imageView
    }

    override fun measureComponent(widthMeasureSize: Int, heightMeasureSize: Int) {
        var newWidthMeasureSize = widthMeasureSize
        var newHeightMeasureSize = heightMeasureSize
        // The ratio replaces the other dimension only when the driving one is EXACTLY. Direction 1
        // with an exact width of 300, mAutoDimX 4 and mAutoDimY 3 gives an exact height of 300 * 3
        // / 4 = 225. Direction 2 with an exact height of 180, mAutoDimX 16 and mAutoDimY 9 gives
        // an exact width of 180 * 16 / 9 = 320. Other modes or directions pass both specs through
        // unchanged.
        if (mAutoDimDirection > 0) {
            when (mAutoDimDirection) {
                1 -> {
                    if (View.MeasureSpec.getMode(newWidthMeasureSize) === View.MeasureSpec.EXACTLY) {
                        val calculatedHeight = (View.MeasureSpec.getSize(newWidthMeasureSize) * mAutoDimY / mAutoDimX).toFloat()
                        newHeightMeasureSize = View.MeasureSpec.makeMeasureSpec(calculatedHeight.toInt(), View.MeasureSpec.EXACTLY)
                    }
                }
                2 -> {
                    if (View.MeasureSpec.getMode(newHeightMeasureSize) === View.MeasureSpec.EXACTLY) {
                        val calculatedWidth = (View.MeasureSpec.getSize(newHeightMeasureSize) * mAutoDimX / mAutoDimY).toFloat()
                        newWidthMeasureSize = View.MeasureSpec.makeMeasureSpec(calculatedWidth.toInt(), View.MeasureSpec.EXACTLY)
                    }
                }
            }
        }
        imageView.measureComponent(newWidthMeasureSize, newHeightMeasureSize)
    }

    /**
     * Same ratio rules as measureComponent, but this calls onComMeasure, so both methods must change
     * together.
     */
    override fun onComMeasure(widthMeasureSize: Int, heightMeasureSize: Int) {
        var newWidthMeasureSize = widthMeasureSize
        var newHeightMeasureSize = heightMeasureSize
        if (mAutoDimDirection > 0) {
            when (mAutoDimDirection) {
                1 -> {
                    if (View.MeasureSpec.getMode(newWidthMeasureSize) === View.MeasureSpec.EXACTLY) {
                        val calculatedHeight = (View.MeasureSpec.getSize(newWidthMeasureSize) * mAutoDimY / mAutoDimX).toFloat()
                        newHeightMeasureSize = View.MeasureSpec.makeMeasureSpec(calculatedHeight.toInt(), View.MeasureSpec.EXACTLY)
                    }
                }
                2 -> {
                    if (View.MeasureSpec.getMode(newHeightMeasureSize) === View.MeasureSpec.EXACTLY) {
                        val calculatedWidth = (View.MeasureSpec.getSize(newHeightMeasureSize) * mAutoDimX / mAutoDimY).toFloat()
                        newWidthMeasureSize = View.MeasureSpec.makeMeasureSpec(calculatedWidth.toInt(), View.MeasureSpec.EXACTLY)
                    }
                }
            }
        }
        imageView.onComMeasure(newWidthMeasureSize, newHeightMeasureSize)
    }

    override fun onComLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        imageView.onComLayout(changed, left, top, right, bottom)
    }

    /**
     * The reported size is the wrapped view's, which is the size setSrc and reset
     * pass to the requester.
     */
    override fun getComMeasuredWidth(): Int {
        return imageView.comMeasuredWidth
    }

    override fun getComMeasuredHeight(): Int {
        return imageView.comMeasuredHeight
    }

    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        // The parent's comLayout runs first, then the wrapped view is laid out with the same
        // frame.
        super.comLayout(left, top, right, bottom)
        imageView.comLayout(left, top, right, bottom)
    }

    class Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase {
            return ResourceImageView(context, viewCache)
        }
    }

    companion object

}
