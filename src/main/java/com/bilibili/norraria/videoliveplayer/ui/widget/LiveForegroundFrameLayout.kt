/*
 * A FrameLayout that paints an extra drawable over its content and children, set from the
 * foreground attribute or setForeground. The drawable is stretched to fill the view. onLayout and
 * onSizeChanged only mark bounds as dirty, and the next draw recomputes them. Drawable state,
 * hotspot and jump-to-state changes are forwarded so stateful drawables react to touches.
 * verifyDrawable together with the drawable callback lets the foreground invalidate or animate
 * this view.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.view.GravityCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import app.player.ResourceIds2
import com.bilibili.magicasakura.widgets.TintFrameLayout
import java.lang.reflect.Method

class LiveForegroundFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TintFrameLayout(context, attrs, defStyleAttr) {

    private var foreground: Drawable? = null
    /**
     * A dirty flag; bounds are recomputed in drawForeground only after layout or a size change.
     */
    private var boundsChanged: Boolean = false
    /**
     * Reused across draws so that drawing allocates no new rects.
     */
    private val selfRect = Rect()
    private val foregroundRect = Rect()

    init {
        val a = context.obtainStyledAttributes(attrs, ResourceIds2.Styleable.ForegroundLayout, defStyleAttr, 0)
        val d = a.getDrawable(ResourceIds2.Styleable.ForegroundLayout_foreground)
        if (d != null) {
            setForeground(d)
        }
        a.recycle()
    }

    /**
     * layoutDirection exists only from API 17; older devices, or a missing method, fall back to
     * left-to-right.
     */
    private val layoutDirectionCompat: Int
        get() = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutDirection
            } else {
                View.LAYOUT_DIRECTION_LTR
            }
        } catch (error: NoSuchMethodError) {
            View.LAYOUT_DIRECTION_LTR
        }


    /**
     * The old drawable's callback is cleared and its callbacks unscheduled so it can no longer
     * invalidate this view. setWillNotDraw(false) is required, because otherwise a frame without a
     * background would skip draw() and the foreground would never paint.
     */
    override fun setForeground(drawable: Drawable?) {
        if (foreground != drawable) {
            val foreground = this.foreground
            if (foreground != null) {
                foreground.callback = null
                unscheduleDrawable(foreground)
            }
            this.foreground = drawable

            if (drawable != null) {
                setWillNotDraw(false)
                drawable.callback = this
                if (drawable.isStateful) {
                    drawable.state = drawableState
                }
            } else {
                setWillNotDraw(true)
            }
            requestLayout()
            invalidate()
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Without this, invalidate and schedule requests from the foreground would be rejected by
        // View.
        return super.verifyDrawable(who) || who === foreground
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val foreground = this.foreground
        if (foreground != null && foreground.isStateful) {
            foreground.state = drawableState
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        foreground?.jumpToCurrentState()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        boundsChanged = true
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        boundsChanged = true
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawForeground(canvas)
    }

    /**
     * The foreground is drawn after super.draw, so it sits above the children.
     */
    private fun drawForeground(canvas: Canvas) {
        val foreground = this.foreground ?: return
        if (boundsChanged) {
            boundsChanged = false
            selfRect.set(0, 0, right - left, bottom - top)
            val direction = layoutDirectionCompat
            // Gravity.FILL makes foregroundRect equal selfRect whatever the intrinsic size; a
            // 300x200 view gives bounds (0,0,300,200) in local coordinates.
            GravityCompat.apply(Gravity.FILL,
                    foreground.intrinsicWidth, foreground.intrinsicHeight,
                    selfRect, foregroundRect, direction)
            foreground.bounds = foregroundRect
        }
        foreground.draw(canvas)
    }

    /**
     * The foreground area is also applied to the transparent region computed by super.
     */
    override fun gatherTransparentRegion(region: Region?): Boolean {
        val ret = super.gatherTransparentRegion(region)
        val foreground = this.foreground
        if (region != null && foreground != null) {
            applyTransparentRegion(foreground, region)
        }
        return ret
    }

    private fun applyTransparentRegion(foreground: Drawable, region: Region) {
        try {
            // Looks up a hidden View method by reflection once and caches it statically for every
            // instance. Any failure, either at lookup or invoke, is swallowed, leaving the region
            // as super left it.
            if (applyDrawableMethod == null) {
                applyDrawableMethod = View::class.java
                        .getDeclaredMethod("applyDrawableToTransparentRegion", Drawable::class.java, Region::class.java)
            }
            applyDrawableMethod!!.invoke(this, foreground, region)
        } catch (e: Exception) {
        }

    }

    override fun drawableHotspotChanged(x: Float, y: Float) {
        super.drawableHotspotChanged(x, y)
        val foreground = this.foreground
        // setHotspot exists from API 21; it lets effects such as ripples start at the touch point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && foreground != null) {
            foreground.setHotspot(x, y)
        }
    }

    companion object {

        private var applyDrawableMethod: Method? = null
    }

}
