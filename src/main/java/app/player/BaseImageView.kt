/*
 * Base feed view that wraps a drawee image view of type T and configures it from numeric attribute
 * keys. The setIntAttr, setFloatAttr and setStringAttr overrides first offer each key to the
 * superclass and, if it did not take it, store the value in fields here. applyConfig then pushes
 * those fields onto the view's rounding params and hierarchy and starts the image load. Named
 * colors and drawables are resolved to ids on a background task, and the results are applied on
 * the UI thread after that task succeeds, so they may land after loadImage has already started.
 */
package app.player

import android.graphics.Bitmap
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import bolts.Continuation
import bolts.Task
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import java.util.concurrent.Callable

abstract class BaseImageView<T : StaticImageView>(context: ComponentContext,
                                                  viewCache: ViewCache2) : BaseFeedView(context, viewCache) {

    /**
     * Scale types keyed by the small integer indices that the scale-index attributes carry; the
     * checks in this class only look an index up when it is above 0, so entry 0 is never read
     * here.
     */
    companion object {
        private var scaleTypes = SparseArray<ScalingUtils.ScaleType>()

        init {
            scaleTypes.put(0, ScalingUtils.ScaleType.b_10)
            scaleTypes.put(1, ScalingUtils.ScaleType.c)
            scaleTypes.put(2, ScalingUtils.ScaleType.d_3)
            scaleTypes.put(3, ScalingUtils.ScaleType.e_3)
            scaleTypes.put(4, ScalingUtils.ScaleType.f_3)
            scaleTypes.put(5, ScalingUtils.ScaleType.g_3)
            scaleTypes.put(6, ScalingUtils.ScaleType.h_3)
            scaleTypes.put(7, ScalingUtils.ScaleType.i_3)
        }

        fun getScaleTypeMap(): SparseArray<ScalingUtils.ScaleType> {
            return scaleTypes
        }
    }

    /**
     * The wrapped view is lateinit, so a subclass must assign it before any method here touches
     * it, or access throws UninitializedPropertyAccessException.
     */
    protected lateinit var mNative: T

    /**
     * This is an explicit drawable id; resolveResources only resolves placeholderName when this is
     * 0 or below, so an id set directly takes precedence, and the same rule holds for failureResId
     * and retryResId.
     */
    @DrawableRes
    protected var placeholderResId: Int = 0
    protected var placeholderName: String? = null
        private set

    /**
     * This is an index into the scale type table for the placeholder; 0 means the drawable is set
     * on the hierarchy without a scale type.
     */
    protected var placeholderScaleIndex: Int = 0
        private set

    @DrawableRes
    protected var failureResId: Int = 0
    protected var failureName: String? = null
        private set

    protected var failureScaleIndex: Int = 0
        private set

    @DrawableRes
    protected var retryResId: Int = 0
    protected var retryName: String? = null
        private set

    protected var retryScaleIndex: Int = 0
        private set

    /**
     * setImageUrl stores only non-drawable paths, but setStringAttr stores any non-expression
     * string, so a drawable name can reach this field only through the attribute path.
     */
    protected var imageUrl: String? = null
        private set

    protected var imageResId: Int = 0

    /**
     * Thumbnail sizes are in pixels, converted from dp in setFloatAttr, and the max values clamp
     * the size only when above 0.
     */
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0
    private var thumbMaxWidth: Int = 0
    private var thumbMaxHeight: Int = 0
    private var thumbRatio: Int = 0

    private var fadeDuration: Int = 0
    private var aspectRatio: Float = 0.toFloat()
    private var circle: Boolean = false

    private var borderWidth: Int = 0
    private var borderLeft: Boolean = false
    private var borderTop: Boolean = false
    private var borderRight: Boolean = false
    private var borderBottom: Boolean = false

    private var roundingRadius: Int = 0
    private var padding: Int = 0

    protected var overlayColorName: String? = null
        private set

    /**
     * resolveResources writes this from overlayColorName whenever that name is non-empty.
     */
    protected var overlayColorRes: Int = 0
    protected var borderColorName: String? = null
        private set

    /**
     * The int attribute that shares its key with the border color name string sets this directly,
     * but a non-empty borderColorName overwrites it during resolveResources.
     */
    protected var borderColorRes: Int = 0

    private var scaleTypeIndex: Int = 0

    /**
     * Reuses the params already on the hierarchy, or creates new ones and attaches them; when
     * getHierarchy returns null, a new unattached instance comes back on each call.
     */
    protected val roundingParams: RoundingParams
        get() {
            val hierarchy = mNative.getHierarchy()
            var params = hierarchy?.c()
            if (params == null) {
                params = RoundingParams()
                val hierarchy1 = mNative.getHierarchy()
                hierarchy1?.a(params)
            }
            return params
        }

    /**
     * Every side defaults to bordered, so a border width applies to all four edges unless an int
     * attribute turns a side off.
     */
    init {
        borderLeft = true
        borderRight = true
        borderTop = borderRight
        borderBottom = borderTop
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun setBitmap(bitmap: Bitmap?, ninePatch: Boolean) {
        mNative.setImageBitmap(bitmap)
    }

    override fun setImageUrl(path: String) {
        // A drawable-name path is ignored here and imageUrl keeps its old value; any other path is
        // stored and requested through the feed host at the current measured size.
        if (!hasDrawablePrefix(path)) {
            imageUrl = path
            val host = mContext.feedHost
            host?.request(imageUrl, this,
                comMeasuredWidth, comMeasuredHeight)
        }
    }

    override fun getView(): View? {
        return mNative
    }

    override fun onDetach() {
        super.onDetach()
        // Repeats the host request for this view with a null url and its current measured size.
        val host = mContext.feedHost
        host?.request(null, this,
            comMeasuredWidth, comMeasuredHeight)
    }

    /**
     * The superclass config runs first, then the background resource lookup is started, then the
     * synchronous rounding, hierarchy and size settings are applied, and the load starts last.
     */
    override fun applyConfig() {
        super.applyConfig()

        resolveResources()

        if (scaleTypeId > 0) {
            mNative.setScaleType(scaleTypeMap.get(scaleTypeId))
        }

        val params = roundingParams
        params.a(circle)

        // With borderWidth 4 and borderLeft false, the call becomes a(0, 4, 4, 4).
        if (borderWidth > 0) {
            params.a(if (borderLeft) borderWidth else 0, if (borderTop) borderWidth else 0,
                if (borderRight) borderWidth else 0, if (borderBottom) borderWidth else 0)
        }

        if (roundingRadius > 0) {
            params.c(roundingRadius)
        }

        if (padding > 0) {
            params.d(padding)
        }

        val hierarchy = mNative.getHierarchy()

        if (scaleTypeIndex > 0 && hierarchy != null) {
            hierarchy.a(scaleTypes.get(scaleTypeIndex))
        }

        if (fadeDuration > 0 && hierarchy != null) {
            hierarchy.a(fadeDuration)
        }

        if (aspectRatio > 0) {
            mNative.setAspectRatio(aspectRatio)
        }

        // If thumbWidth is 300 px and thumbMaxWidth is 200, the width set is 200; with
        // thumbMaxWidth 0 it stays 300, and nothing is set unless both width and height are above
        // 0.
        if (thumbWidth > 0 && thumbHeight > 0) {
            mNative.setThumbWidth(if (thumbMaxWidth > 0)
                Math.min(thumbWidth, thumbMaxWidth) else thumbWidth)
            mNative.setThumbHeight(if (thumbMaxHeight > 0)
                Math.min(thumbHeight, thumbMaxHeight) else thumbHeight)
            mNative.setThumbRatio(thumbRatio)
        }

        // The load starts here while the ids requested by resolveResources may still be resolving.
        loadImage()
    }

    // Resolves resource names to ids first, then applies them to the view
    protected fun resolveResources() {
        // The callable runs on a background thread and writes resolved ids into fields, and the
        // onSuccess continuation reads them on the UI thread; it runs only if the callable
        // finished without an exception or cancellation.
        Task.callInBackground(Callable<Unit> {
            if (!TextUtils.isEmpty(overlayColorName)) {
                overlayColorRes = ResourceResolver.resolveColor(mContext.activityContext,
                    overlayColorName)
            }

            if (!TextUtils.isEmpty(borderColorName)) {
                borderColorRes = ResourceResolver.resolveColor(mContext.activityContext,
                    borderColorName)
            }

            // A name is resolved only when no id is set, and a missing name or unmatched prefix
            // leaves the id at 0.
            if (placeholderResId <= 0) {
                placeholderResId = ResourceResolver.resolveDrawable(mContext.activityContext,
                    placeholderName)
            }

            if (failureResId <= 0) {
                failureResId = ResourceResolver.resolveDrawable(mContext.activityContext,
                    failureName)
            }

            if (retryResId <= 0) {
                retryResId = ResourceResolver.resolveDrawable(mContext.activityContext,
                    retryName)
            }

            // This holds only when imageUrl came from setStringAttr, as setImageUrl never stores
            // drawable names.
            if (hasDrawablePrefix(imageUrl)) {
                imageResId = ResourceResolver.resolveDrawable(mContext.activityContext, imageUrl)
            }

        }).onSuccess(Continuation<Unit, Unit> {
            if (imageResId > 0) {
                ImageLoader.getInstance().loadImage("res:///$imageResId", mNative as ImageView)
            }

            val params = roundingParams

            // Overlay and border colors are handed to the params as color values read from
            // resources, not as ids.
            if (overlayColorRes > 0) {
                params.a(mContext.activityContext.resources.getColor(overlayColorRes))
            }

            if (borderColorRes > 0) {
                params.b(mContext.activityContext.resources.getColor(borderColorRes))
            }

            val hierarchy = mNative.getHierarchy()

            // A scale index above 0 sets the drawable together with its mapped scale type,
            // otherwise only the id is set; failure and retry follow the same pattern.
            if (placeholderResId > 0) {
                if (placeholderScaleIndex > 0) {
                    hierarchy.a(placeholderResId, getScaleTypeMap().get(placeholderScaleIndex))
                } else {
                    hierarchy.b(placeholderResId)
                }
            }

            if (failureResId > 0) {
                if (failureScaleIndex > 0) {
                    hierarchy.a(failureResId, getScaleTypeMap().get(failureScaleIndex))
                } else {
                    hierarchy.b(failureResId)
                }
            }

            if (retryResId > 0) {
                if (retryScaleIndex > 0) {
                    hierarchy.a(retryResId, getScaleTypeMap().get(retryScaleIndex))
                } else {
                    hierarchy.b(retryResId)
                }
            }

        }, Task.UI_THREAD_EXECUTOR)
    }

    protected fun loadImage() {
        // Drawable-name urls are skipped because resolveResources loads them through their
        // resolved id.
        if (!hasDrawablePrefix(imageUrl)) {
            ImageLoader.getInstance().loadImage(imageUrl, mNative as ImageView)
        }
    }

    private fun hasDrawablePrefix(url: String?): Boolean {
        // Only the exact prefixes "@drawable/" and "@drawableAttr/" match, and null gives false.
        return url != null && (url.startsWith("@drawable/") ||
                url.startsWith("@drawableAttr/"))
    }

    override fun setIntAttr(key: Int, value: Int): Boolean {
        // Keys the superclass handles are left to it; otherwise known keys update fields here and
        // unknown keys are ignored, and the superclass's answer is returned in both cases. Boolean
        // fields become true only for value 1, so any other value means false.
        val flag = super.setIntAttr(key, value)
        if (!flag) {
            when (key) {
                709193948 -> placeholderScaleIndex = value

                -857125551 -> failureScaleIndex = value

                112371891 -> retryScaleIndex = value

                -828257865 -> scaleTypeIndex = value

                -197243856 -> fadeDuration = value

                387575632 -> circle = value == 1

                2129728768 -> borderBottom = value == 1

                175558030 -> borderLeft = value == 1

                2086868579 -> borderColorRes = value

                1152992629 -> borderTop = value == 1

                1602743363 -> borderRight = value == 1

                -1729010731 -> thumbRatio = value
            }
        }
        return flag
    }

    override fun setFloatAttr(key: Int, value: Float): Boolean {
        // Lengths arrive in dp and are stored as pixels via ValueUtils.dipToPx, while aspectRatio
        // is kept as given.
        val flag = super.setFloatAttr(key, value)
        if (!flag) {
            when (key) {
                -2024905967 -> padding = ValueUtils.dipToPx(value.toDouble())

                2105152710 -> roundingRadius = ValueUtils.dipToPx(value.toDouble())

                1625491118 -> aspectRatio = value

                694764180 -> borderWidth = ValueUtils.dipToPx(value.toDouble())

                -1724169840 -> thumbWidth = ValueUtils.dipToPx(value.toDouble())

                1952315037 -> thumbHeight = ValueUtils.dipToPx(value.toDouble())

                -31362407 -> thumbMaxHeight = ValueUtils.dipToPx(value.toDouble())

                1398429204 -> thumbMaxWidth = ValueUtils.dipToPx(value.toDouble())
            }
        }
        return flag
    }

    override fun setStringAttr(key: Int, stringValue: String): Boolean {
        // Names are stored as raw strings here and are only turned into ids later in
        // resolveResources.
        val flag = super.setStringAttr(key, stringValue)
        if (!flag) {
            when (key) {
                // expression values go to the view cache instead of being stored directly
                1208615359 -> if (ValueUtils.isExpression(stringValue)) {
                    viewCache.put(this, 1208615359, stringValue, 2)
                } else {
                    imageUrl = stringValue
                }

                -1571314776 -> placeholderName = stringValue

                // This shares its key with the int attribute that sets borderColorRes directly.
                2086868579 -> borderColorName = stringValue

                -574205305 -> overlayColorName = stringValue

                -1158348909 -> failureName = stringValue

                -210833935 -> retryName = stringValue
            }
        }
        return flag
    }
}
