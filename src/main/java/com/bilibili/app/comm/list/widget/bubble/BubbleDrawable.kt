/*
 * Draws a speech-bubble shape: a rounded rectangle with a triangular arrow on one edge, filled
 * with the background colour and optionally outlined and shadowed. All geometry and colours live
 * in the mutable LayoutParams. updatePath turns drawableBound, cornerRadius and the arrow settings
 * into bubblePath and, when shadowSize is positive, a slightly inset shadowPath. draw only reads
 * colours, stroke and shadow settings from the params and paints the prebuilt paths, so updatePath
 * must run after any change to geometry or before turning on the shadow. The constructor calls it
 * once.
 */
package com.bilibili.app.comm.list.widget.bubble

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt

/**
 * The arrow side follows arrowDirection as buildPath uses it: UP puts the arrow on the left edge,
 * DOWN on the top, RIGHT on the right and LEFT on the bottom.
 */
class BubbleDrawable(val layoutParams: LayoutParams) : Drawable() {

    /**
     * Serves for both the fill and, when strokeWidth is positive, the outline, so draw resets its
     * style and colour at the start of each call.
     */
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    /**
     * Built by updatePath in coordinates taken from drawableBound; draw does not read the
     * Drawable's own bounds.
     */
    private val bubblePath: Path = Path()

    /**
     * Gets its colour and shadow layer in draw and is only used when shadowSize is positive.
     */
    private val shadowPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    /**
     * Stays empty unless updatePath ran while shadowSize was greater than zero.
     */
    private val shadowPath: Path = Path()

    init {
        fillPaint.style = Paint.Style.FILL
        shadowPaint.style = Paint.Style.FILL
        // Builds the paths at construction so the drawable has a shape even if updatePath is never
        // called again.
        updatePath()
    }

    override fun draw(canvas: Canvas) {
        // The previous draw may have left this paint in STROKE style with strokeColor, so the fill
        // style and background colour are restored first.
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = layoutParams.backgroundColor
        // The shadow is painted first, in the background colour with a blurred layer of radius
        // shadowSize and no offset, so the fill drawn next covers its middle and only the blurred
        // rim shows.
        if (layoutParams.shadowSize > 0) {
            shadowPaint.color = layoutParams.backgroundColor
            shadowPaint.setShadowLayer(layoutParams.shadowSize, 0f, 0f, layoutParams.shadowColor)
            canvas.drawPath(shadowPath, shadowPaint)
        }
        if (layoutParams.strokeWidth > 0) {
            // Shrinks a copy of the bubble by the stroke width relative to the bound size and
            // fills it, then scales that copy up again and strokes it. setScale has no pivot, so
            // both scalings are about (0,0). Example: width 200 and strokeWidth 4 give x factors
            // 0.98 then 1.02, a net 0.9996 of the original width.
            val matrix = Matrix()
            matrix.setScale(
                    1 - layoutParams.strokeWidth / layoutParams.drawableBound.width,
                    1 - layoutParams.strokeWidth / layoutParams.drawableBound.height)
            // work on a copy so repeated draws don't keep rescaling the bubble path
            val strokePath = Path()
            bubblePath.transform(matrix, strokePath)
            canvas.drawPath(strokePath, fillPaint)
            matrix.setScale(
                    1 + layoutParams.strokeWidth / layoutParams.drawableBound.width,
                    1 + layoutParams.strokeWidth / layoutParams.drawableBound.height)
            // The outline is made from the shrunk fill path, not from bubblePath, and is written
            // back into the same Path object.
            strokePath.transform(matrix, strokePath)
            fillPaint.strokeWidth = layoutParams.strokeWidth
            fillPaint.style = Paint.Style.STROKE
            fillPaint.color = layoutParams.strokeColor
            canvas.drawPath(strokePath, fillPaint)
        } else {
            // Without a stroke the prebuilt path is filled as it is.
            canvas.drawPath(bubblePath, fillPaint)
        }
    }

    /**
     * Only fillPaint takes the alpha; shadowPaint is left unchanged.
     */
    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        invalidateSelf()
    }

    /**
     * Reported as TRANSLUCENT because everything outside the bubble outline and around the arrow
     * is left transparent.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * The filter applies to the fill and the stroke but not to the shadow paint.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /* ============================== builder function ========================================================== */

    fun updatePath() {
        // Both paths are cleared first, so a zero width or height leaves nothing to draw.
        bubblePath.reset()
        shadowPath.reset()
        val bound = layoutParams.drawableBound
        if (bound.width != 0f && bound.height != 0f) {
            // offsetBeforeCorner means the arrow starts inside the first corner's radius.
            // offsetAfterCorner compares the arrow's far end with the far corner of its edge: the
            // vertical edge for UP and RIGHT, the horizontal one otherwise. Example: for UP with
            // bound 0..200 by 0..100, cornerRadius 10, arrowOffset 30 and arrowWidth 20, both 30 <
            // 10 and 50 > 90 are false, so the arrow sits mid-edge from y 30 to y 50.
            val offsetBeforeCorner = layoutParams.arrowOffset < layoutParams.cornerRadius
            val offsetAfterCorner: Boolean
            if (layoutParams.arrowDirection == UP || layoutParams.arrowDirection == RIGHT) {
                offsetAfterCorner = layoutParams.arrowOffset + layoutParams.arrowWidth > bound.bottom - layoutParams.cornerRadius
            } else {
                offsetAfterCorner = layoutParams.arrowOffset + layoutParams.arrowWidth > bound.right - layoutParams.cornerRadius
            }
            // buildPath insets the bound it receives, so each call gets a copy and drawableBound
            // itself stays unchanged.
            buildPath(layoutParams, bubblePath, bound.copy(), offsetBeforeCorner, offsetAfterCorner)
            if (layoutParams.shadowSize > 0) {
                buildPath(layoutParams, shadowPath, bound.copy(), offsetBeforeCorner, offsetAfterCorner)
            }
        }
    }

    /**
     * Insets the bound to make room for the arrow, then walks the outline clockwise on screen from
     * the top-left, adding arcs for the corners and three arrow points where the two flags say.
     * The arrow points use arrowOffset as an absolute coordinate, not one relative to bound.left
     * or bound.top.
     */
    private fun buildPath(params: LayoutParams,
                          path: Path,
                          bound: DrawableBound,
                          offsetBeforeCorner: Boolean,
                          offsetAfterCorner: Boolean
    ) {
        // For shadowPath the shape is pulled in by a third of shadowSize on the top and side
        // edges, while the bottom corners are drawn back out at the uninset left and right edges.
        // Example: shadowSize 9 gives offset 3.
        val offset: Float = if (path === shadowPath) params.shadowSize / 3 else 0f
        // Only the edge that faces the arrow is inset by arrowHeight; an arrowDirection other than
        // the four constants returns and leaves the path empty.
        when (params.arrowDirection) {
            UP -> bound.inset(params.arrowHeight + offset, offset, offset, 0f)
            DOWN -> bound.inset(offset, params.arrowHeight + offset, offset, 0f)
            RIGHT -> bound.inset(offset, offset, params.arrowHeight + offset, 0f)
            LEFT -> bound.inset(offset, offset, offset, params.arrowHeight)
            else -> return
        }
        when (params.arrowDirection) {
            UP -> {
                // When the arrow overlaps the top-left corner, that corner is replaced by a
                // triangle whose tip is at (left - arrowHeight, top), outside the rounded
                // rectangle.
                if (offsetBeforeCorner) {
                    path.moveTo(bound.left, params.arrowWidth / 2)
                    path.lineTo(bound.left - params.arrowHeight, bound.top)
                    path.lineTo(bound.left, bound.top)
                } else {
                    path.moveTo(bound.left, bound.top + params.cornerRadius)
                    addTopLeftCorner(params, path, bound)
                }
                path.lineTo(bound.right - params.cornerRadius, bound.top)
                addTopRightCorner(params, path, bound)
                path.lineTo(bound.right, bound.bottom - params.cornerRadius)
                addBottomRightCorner(params, path, bound, offset)
                // Near the bottom corner the arrow tip goes to (left - arrowHeight, bottom)
                // instead of the bottom-left arc.
                if (offsetAfterCorner) {
                    path.lineTo(bound.left - params.arrowHeight, bound.bottom)
                    path.lineTo(bound.left, bound.bottom - params.arrowWidth / 2)
                } else {
                    addBottomLeftCorner(params, path, bound, offset)
                }
                // The mid-edge arrow is added last, from arrowOffset + arrowWidth up to
                // arrowOffset with the tip halfway, because the outline runs up the left edge back
                // to its start; close() joins the rest.
                if (!offsetBeforeCorner && !offsetAfterCorner) {
                    path.lineTo(bound.left, params.arrowOffset + params.arrowWidth)
                    path.lineTo(bound.left - params.arrowHeight, params.arrowOffset + params.arrowWidth / 2)
                    path.lineTo(bound.left, params.arrowOffset)
                }
                path.close()
            }
            DOWN -> {
                path.moveTo(bound.left, bound.top + params.cornerRadius)
                // For DOWN the arrow is on the top edge, and an arrow that overlaps a corner takes
                // the place of the top-left or top-right arc.
                if (offsetBeforeCorner) {
                    path.lineTo(bound.left, bound.top - params.arrowHeight)
                    path.lineTo(params.arrowWidth / 2, bound.top)
                } else {
                    addTopLeftCorner(params, path, bound)
                }
                // The mid-edge arrow sits between the top-left arc and the top-right segment, with
                // its tip at (arrowOffset + arrowWidth / 2, top - arrowHeight).
                if (!offsetBeforeCorner && !offsetAfterCorner) {
                    path.lineTo(params.arrowOffset, bound.top)
                    path.lineTo(params.arrowOffset + params.arrowWidth / 2, bound.top - params.arrowHeight)
                    path.lineTo(params.arrowOffset + params.arrowWidth, bound.top)
                }
                if (offsetAfterCorner) {
                    // bound.right + offset reaches back out to the uninset right edge for the
                    // arrow base.
                    path.lineTo(bound.right + offset - params.arrowWidth / 2, bound.top)
                    path.lineTo(bound.right, bound.top - params.arrowHeight)
                    path.lineTo(bound.right, bound.top)
                } else {
                    path.lineTo(bound.right - params.cornerRadius, bound.top)
                    addTopRightCorner(params, path, bound)
                }
                path.lineTo(bound.right, bound.bottom - params.cornerRadius)
                addBottomRightCorner(params, path, bound, offset)
                addBottomLeftCorner(params, path, bound, offset)
                path.close()
            }
            // For RIGHT the arrow is on the right edge and is added between the top-right and
            // bottom-right corners, in top-to-bottom order.
            RIGHT -> {
                path.moveTo(bound.left, bound.top + params.cornerRadius)
                addTopLeftCorner(params, path, bound)
                path.lineTo(bound.right - params.cornerRadius, bound.top)
                if (offsetBeforeCorner) {
                    path.lineTo(bound.right + params.arrowHeight, bound.top)
                    path.lineTo(bound.right, params.arrowWidth / 2)
                } else {
                    addTopRightCorner(params, path, bound)
                }
                if (!offsetBeforeCorner && !offsetAfterCorner) {
                    path.lineTo(bound.right, params.arrowOffset)
                    path.lineTo(bound.right + params.arrowHeight, params.arrowOffset + params.arrowWidth / 2)
                    path.lineTo(bound.right, params.arrowOffset + params.arrowWidth)
                }
                if (offsetAfterCorner) {
                    path.lineTo(bound.right, bound.bottom - params.arrowWidth / 2)
                    path.lineTo(bound.right + params.arrowHeight, bound.bottom)
                    path.lineTo(bound.right, bound.bottom)
                } else {
                    path.lineTo(bound.right, bound.bottom - params.cornerRadius)
                    addBottomRightCorner(params, path, bound, offset)
                }
                addBottomLeftCorner(params, path, bound, offset)
                path.close()
            }
            // For LEFT the bottom edge is inset by arrowHeight without the shadow offset, and the
            // arrow is added while the outline runs right to left along the bottom.
            LEFT -> {
                path.moveTo(bound.left, bound.top + params.cornerRadius)
                addTopLeftCorner(params, path, bound)
                path.lineTo(bound.right - params.cornerRadius, bound.top)
                addTopRightCorner(params, path, bound)
                path.lineTo(bound.right, bound.bottom - params.cornerRadius)
                if (offsetAfterCorner) {
                    // A far-corner arrow has its tip at (right + offset, bottom + arrowHeight) in
                    // place of the bottom-right arc.
                    path.lineTo(bound.right + offset, bound.bottom + params.arrowHeight)
                    path.lineTo(bound.right + offset - params.arrowWidth / 2, bound.bottom)
                } else {
                    addBottomRightCorner(params, path, bound, offset)
                }
                if (!offsetBeforeCorner && !offsetAfterCorner) {
                    path.lineTo(params.arrowOffset + params.arrowWidth, bound.bottom)
                    path.lineTo(params.arrowOffset + params.arrowWidth / 2, bound.bottom + params.arrowHeight)
                    path.lineTo(params.arrowOffset, bound.bottom)
                }
                if (offsetBeforeCorner) {
                    path.lineTo(bound.left - offset + params.arrowWidth / 2, bound.bottom)
                    path.lineTo(bound.left - offset, bound.bottom + params.arrowHeight)
                    path.lineTo(bound.left, bound.bottom)
                } else {
                    addBottomLeftCorner(params, path, bound, offset)
                }
                path.close()
            }
            else -> {
            }
        }
    }

    /**
     * arcTo without forceMoveTo first adds a straight line from the current point to the arc
     * start, so callers need no lineTo before each corner. The oval is a cornerDiameter square at
     * the top-left; start 180° and sweep 90° trace from its left side to its top.
     */
    private fun addTopLeftCorner(params: LayoutParams, path: Path, bound: DrawableBound) {
        path.arcTo(
                RectF(
                        bound.left,
                        bound.top,
                        bound.left + params.cornerDiameter,
                        bound.top + params.cornerDiameter
                ),
                180f,
                90f
        )
    }

    /**
     * Starting at 270°, the arc runs from the top of the oval to its right side.
     */
    private fun addTopRightCorner(params: LayoutParams, path: Path, bound: DrawableBound) {
        path.arcTo(
                RectF(
                        bound.right - params.cornerDiameter,
                        bound.top,
                        bound.right,
                        bound.top + params.cornerDiameter
                ),
                270f,
                90f
        )
    }

    /**
     * Draws the bottom edge up to the arc, then the arc from bottom (90°) to left (180°), shifted
     * out by offset; for the shadow path it then steps back in to the inset left edge.
     */
    private fun addBottomLeftCorner(params: LayoutParams,
                                    path: Path,
                                    bound: DrawableBound,
                                    offset: Float) {
        path.lineTo(bound.left - offset + params.cornerRadius, bound.bottom)
        path.arcTo(
                RectF(
                        bound.left - offset,
                        bound.bottom - params.cornerDiameter,
                        bound.left - offset + params.cornerDiameter,
                        bound.bottom
                ),
                90f,
                90f
        )
        if (offset > 0) {
            path.lineTo(bound.left, bound.bottom - params.cornerRadius)
        }
    }

    /**
     * For the shadow path this first steps out to right + offset, so the arc, from right (0°) to
     * bottom (90°), sits at the uninset right edge.
     */
    private fun addBottomRightCorner(params: LayoutParams,
                                     path: Path,
                                     bound: DrawableBound,
                                     offset: Float) {
        if (offset > 0) {
            path.lineTo(bound.right + offset, bound.bottom - params.cornerRadius)
        }
        path.arcTo(
                RectF(
                        bound.right + offset - params.cornerDiameter,
                        bound.bottom - params.cornerDiameter,
                        bound.right + offset,
                        bound.bottom
                ),
                0f,
                90f
        )
    }

    /* ============================== drawable size ========================================================== */

    override fun getIntrinsicWidth(): Int {
        // toInt truncates toward zero, so a width of 120.7 reports 120.
        return layoutParams.drawableBound.width.toInt()
    }

    override fun getIntrinsicHeight(): Int {
        return layoutParams.drawableBound.height.toInt()
    }

    /* ============================== params data class ========================================================== */

    data class LayoutParams(

            /* drawable bounds */
            var drawableBound: DrawableBound = DrawableBound(),

            /* corner radius */
            var cornerRadius: Float = 0F,

            /* background property */
            @ColorInt var backgroundColor: Int = 0,
            var strokeWidth: Float = 0f,
            @ColorInt var strokeColor: Int = 0,

            /* arrow property */
            var arrowDirection: Int = LEFT,
            var arrowOffset: Float = 0f,
            var arrowWidth: Float = 0f,
            var arrowHeight: Float = 0f,

            /* shadow property */
            var shadowSize: Float = 0f,
            @ColorInt var shadowColor: Int = 0

    ) {
        /**
         * This is computed from the current cornerRadius on every read, so it follows later
         * assignments to cornerRadius.
         */
        val cornerDiameter: Float
            get() = cornerRadius * 2
    }

    /**
     * Mutable float rectangle; width and height are computed on each read from the current edges.
     */
    data class DrawableBound(
            var left: Float = 0f,
            var top: Float = 0f,
            var right: Float = 0f,
            var bottom: Float = 0f) {
        val width: Float
            get() = right - left

        val height: Float
            get() = bottom - top

        /**
         * Replaces all four edges at once; the paths are not rebuilt until updatePath runs.
         */
        fun setBounds(l: Float, t: Float, r: Float, b: Float) {
            left = l
            top = t
            right = r
            bottom = b
        }

        /**
         * Moves each edge inward by its amount: left and top grow, right and bottom shrink.
         * Example: (0, 0, 100, 50) inset by (10, 0, 0, 0) gives left 10 and width 90.
         */
        fun inset(dl: Float, dt: Float, dr: Float, db: Float) {
            left += dl
            top += dt
            right -= dr
            bottom -= db
        }
    }

    /* ============================== arrow direction constants ========================================================== */

    companion object {

        /**
         * Values for arrowDirection; buildPath draws no path for any other value.
         */
        const val UP: Int = 1

        const val DOWN: Int = 2

        const val RIGHT: Int = 3

        const val LEFT: Int = 4
    }
}
