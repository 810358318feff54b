/*
 * Draws a three-stop slider for the beauty level: a track between two points inset by the thumb
 * radius, stop dots at progress 0, 0.5 and 1, and a thumb at the current progress. Dragging moves
 * progress by the total offset from the touch-down point along the track axis. On release,
 * progress snaps to a tapped stop or else to the nearest stop, animating long jumps, and the
 * listener gets the stop index. The track geometry is computed inside onDraw from the canvas size,
 * so stopPoints and trackLength are only set after the first draw.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera.beauty

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.player.DensityUtils2
import app.player.ResourceIds3
import app.player.ThemeManager

/**
 * attrs must be non-null because readAttributes reads the direction from it during construction.
 */
class BeautyLevelAdjustView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    @ColorInt
    private var inactiveColor: Int = 0

    @ColorInt
    private var activeColor: Int = 0
    /**
     * One Paint is shared by every line and circle; its color is switched before each draw call,
     * while the stroke width is set once in init.
     */
    private val paint: Paint
    /**
     * 0-1
     */
    private var progress: Float = 0.toFloat()
    /**
     * Track thickness, 8dp in pixels, used as the Paint stroke width.
     */
    private var strokeWidth: Int = 0
    /**
     * 停靠点的半径
     */
    private var stopRadius: Int = 0
    /**
     * 拖动器的半径
     */
    private var thumbRadius: Int = 0
    /**
     * 触摸区域半径
     */
    private var touchRadius: Int = 0
    /**
     * Taken by index from the styleable attribute, so 0 to 3 map to TO_RIGHT, TO_BOTTOM, TO_LEFT
     * and TO_TOP in declaration order.
     */
    private lateinit var direction: Direction
    /**
     * Last size seen by updateLayout; both start at 0, so the first draw with a nonzero size
     * builds the geometry.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var startPoint: Point = Point()
    private var endPoint: Point = Point()
    /**
     * Main-axis size minus the thumb diameter; dragging this many pixels changes progress by 1.
     */
    private var trackLength: Int = 0
    /**
     * Assigned only in updateLayout, so touch handling before the first draw would hit an
     * uninitialized lateinit.
     */
    private lateinit var stopPoints: Array<Point?>

    /**
     * Down position and the progress at that moment; moves are measured as total offset from here,
     * not step by step.
     */
    private var touchDownPoint = PointF(0f, 0f)
    private var dragStartProgress: Float = 0.toFloat()

    private var changeListener: BeautyLevelChangeListener? = null
    private enum class Direction{
        TO_RIGHT, TO_BOTTOM, TO_LEFT, TO_TOP;

        val isHorizontal: Boolean
            get() = this == TO_RIGHT || this == TO_LEFT

        /**
         * Reverse directions put progress 0 at the right or bottom end.
         */
        val isReverse: Boolean
            get() = this == TO_LEFT || this == TO_TOP
    }

    init {
        // Must run before the Paint setup because it assigns strokeWidth.
        readAttributes(attrs)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = strokeWidth.toFloat()
    }

    private fun readAttributes(attrs: AttributeSet) {
        strokeWidth = DensityUtils2.dp(context, 8f)
        stopRadius = DensityUtils2.dp(context, 6f)
        thumbRadius = DensityUtils2.dp(context, 11f)
        touchRadius = DensityUtils2.dp(context, 15f)
        inactiveColor = ContextCompat.getColor(context, ResourceIds3.ColorRes2.gray_light)
        activeColor = ThemeManager.getStyleId()
        val a = context.obtainStyledAttributes(attrs, ResourceIds3.StyleableRes.BeautyLevelAdjustView)
        direction = Direction.values()[a.getInt(ResourceIds3.StyleableRes.BeautyLevelAdjustView_direction, 0)]
        // Releases the TypedArray once the direction has been read.
        a.recycle()
    }


    fun setBeautyLevelChangeListener(listener: BeautyLevelChangeListener) {
        changeListener = listener
    }

    /**
     * 设置美颜等级，范围 0~2，表示美颜强度。在0-1初选取一个位置
     */
    fun setLevel(level: Int) {
        // Jumps to 0, 0.5 or 1 without animation and without notifying the listener.
        setProgress(stopProgress(level))
    }

    /**
     * 设置拖动器位置，0-1
     */
    fun setProgress(progress: Float) {
        // Clamps to 0..1; ObjectAnimator also reaches this setter through the "progress" property
        // name, so animated frames are clamped and redrawn too.
        var p = progress
        if (p < 0) p = 0f
        else if (p > 1) p = 1f
        this.progress = p
        invalidate()
    }

    /**
     * progress到最近的停靠点的索引
     */
    private fun nearestStopIndex(progress: Float): Int {
        var nearestStopIndex = 0
        var minDistance = java.lang.Float.MAX_VALUE
        // Checks the three stops with strict less-than, so a tie keeps the lower index, e.g. 0.25
        // resolves to stop 0.
        for (i in 0..2) {
            val distance = Math.abs(stopProgress(i) - progress)
            if (distance < minDistance) {
                minDistance = distance
                nearestStopIndex = i
            }
        }
        return nearestStopIndex
    }

    /**
     * 根据progress需求移动的当前位置的距离，判断动画还是直接设定位置
     */
    private fun updateProgress(progress: Float) {
        // Moves shorter than 0.05 of the track are set directly; e.g. 0.48 to 0.5 jumps, while 0.3
        // to 0.5 animates.
        if (Math.abs(progress - this.progress) < 0.05f) {
            this.setProgress(progress)
        } else {
            animateProgress(progress)
        }
    }

    private fun animateProgress(progress: Float) {
        // 1000 ms per full track, capped at 333 ms: a 0.2 jump takes 200 ms and a 0.5 jump takes
        // 333 ms.
        val duration = Math.min((1000 * Math.abs(progress - this.progress)).toLong(), 333)
        val animator = ObjectAnimator.ofFloat(this, "progress", this.progress, progress)
        animator.duration = duration
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Runs on every draw but rebuilds geometry only when the canvas size changes.
        updateLayout(canvas.width, canvas.height)

        val progressPoint = pointForProgress(progress)

        // The grey part runs from the thumb to the end, and the colored part runs from the start
        // to the thumb.
        paint.color = inactiveColor
        canvas.drawLine(progressPoint.x.toFloat(), progressPoint.y.toFloat(), endPoint.x.toFloat(), endPoint.y.toFloat(), paint)
        paint.color = activeColor
        canvas.drawLine(startPoint.x.toFloat(), startPoint.y.toFloat(), progressPoint.x.toFloat(), progressPoint.y.toFloat(), paint)

        for (i in 0..2) {
            // A stop turns active once progress reaches its value.
            paint.color = if (progress < stopProgress(i)) inactiveColor else activeColor
            val stopPoint = stopPoints[i]
            canvas.drawCircle(stopPoint?.x?.toFloat() ?: 0f, stopPoint?.y?.toFloat() ?: 0f, stopRadius.toFloat(), paint)
        }

        // The thumb is drawn last so it covers the line and any stop beneath it.
        paint.color = activeColor
        canvas.drawCircle(progressPoint.x.toFloat(), progressPoint.y.toFloat(), thumbRadius.toFloat(), paint)
    }

    /**
     * Returns true for every event so this view keeps receiving the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownPoint = PointF(event.x, event.y)
                dragStartProgress = progress
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Applies the final drag first so the nearest-stop lookup uses the release
                // position.
                dragBy(event.x - touchDownPoint.x, event.y - touchDownPoint.y)

                // Counts as a tap on a stop only if both down and up fall within touchRadius of
                // the same stop; otherwise the nearest stop is used.
                val touchedStopIndex = findTouchedStop(touchDownPoint, PointF(event.x, event.y))
                val index = touchedStopIndex ?: nearestStopIndex(progress)
                updateProgress(stopProgress(index))
                // The listener is told at once, before any snap animation ends, and also on
                // ACTION_CANCEL.
                if (changeListener != null) {
                    changeListener!!.onLevelChanged(index)
                }
            }
            MotionEvent.ACTION_MOVE -> dragBy(event.x - touchDownPoint.x, event.y - touchDownPoint.y)
        }
        return true
    }

    private fun dragBy(dx: Float, dy: Float) {
        var s = if (direction.isHorizontal) dx else dy
        // Example: TO_LEFT with dx -50 and trackLength 200 gives s = 50, so progress rises by
        // 0.25.
        if (direction.isReverse) s = -s
        setProgress(dragStartProgress + s / trackLength)
    }

    private fun findTouchedStop(down: PointF, up: PointF): Int? {
        for (i in stopPoints.indices) {
            if (distance(stopPoints[i], down) < touchRadius) {
                if (distance(stopPoints[i], up) < touchRadius) {
                    return i
                }
            }
        }
        return null
    }

    private fun distance(point: Point?, p: PointF?): Float {
        var dx = 0f
        var dy = 0f
        // If either point is null, the result is 0.
        if (point != null && p != null) {
            dx = point.x - p.x
            dy = point.y - p.y
        }
        return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
    }

    /**
     * 根据实际宽高更新程内部数据
     */
    private fun updateLayout(w: Int, h: Int) {
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w
            viewHeight = h

            if (direction.isHorizontal) {
                // Endpoints are inset by thumbRadius so the thumb stays inside the view at 0 and
                // 1.
                startPoint = Point(thumbRadius, h / 2)
                endPoint = Point(w - thumbRadius, h / 2)
                trackLength = w - thumbRadius * 2
            } else {
                startPoint = Point(w / 2, thumbRadius)
                endPoint = Point(w / 2, h - thumbRadius)
                trackLength = h - thumbRadius * 2
            }

            // 如果是逆向运动，则交换头尾坐标
            if (direction.isReverse) {
                val t = startPoint
                startPoint = endPoint
                endPoint = t
            }

            // Stops are placed after the swap so they follow the direction.
            stopPoints = arrayOfNulls(3)
            for (i in stopPoints.indices) {
                stopPoints[i] = pointForProgress(stopProgress(i))
            }
        }
    }

    /**
     * 0, 1, 2得到对应的progress值
     */
    private fun stopProgress(level: Int): Float {
        // Level 1 gives 0.5; a value outside 0..2 gives level * 0.5, e.g. 3 gives 1.5, which
        // setProgress clamps to 1.
        return when (level) {
            0 -> 0f
            2 -> 1f
            else -> level * .5f
        }
    }

    private fun pointForProgress(progress: Float): Point {
        // Exactly 0 and 1 return the stored endpoint objects; other values interpolate and
        // truncate, e.g. (11,20) to (189,20) at 0.5 gives (100,20).
        if (progress == 0f) {
            return startPoint
        }
        return if (progress == 1f) {
            endPoint
        } else Point((startPoint.x + (endPoint.x - startPoint.x) * progress).toInt(), (startPoint.y + (endPoint.y - startPoint.y) * progress).toInt())

    }

    /**
     * Receives the stop index 0, 1 or 2 on release.
     */
    interface BeautyLevelChangeListener {
        /**
         * 0 , 1, 2
         */
        fun onLevelChanged(level: Int)
    }

    companion object
}
