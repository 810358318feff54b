/*
 * Builds a speech-bubble outline with a triangular arrow on one edge and paints it as a Drawable.
 * The outline is traced once, in the constructor, from mRect and the arrow and corner sizes. It is
 * not rebuilt when bounds change. addArrowPath picks a square or rounded builder for the chosen
 * edge, and each builder walks the outline clockwise before closing it. When a stroke width is
 * given, the outline is traced twice: at full size into mStrokePath, and inset by the stroke width
 * into mBubblePath. draw paints the full-size copy first, so a band of stroke colour is left
 * showing around the fill.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Arrow bubble drawable.
 * e.g
 * ---------------------------------+
 * |                                |
 * |                                |
 * |                                /
 * |                                \
 * |                                |
 * |                                |
 * |                                |
 * ---------------------------------+
 */
class ArrowBubbleDrawable(
        private val mRect: RectF,
        private val mArrowWidth: Float,
        private val mCornersRadius: Float,
        private val mArrowHeight: Float,
        private val mArrowPosition: Float,
        private val mStrokeWidth: Float,
        strokeColor: Int,
        bubbleColor: Int,
        arrowDirection: ArrowDirection
) : Drawable() {

    /**
     * 气泡的填充路径
     */
    private val mBubblePath = Path()
    /**
     * Fills mBubblePath with bubbleColor. It is the only paint that setAlpha and setColorFilter
     * change; the stroke paint keeps its own colour and alpha.
     */
    private val mFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** 气泡边框 */
    private var mStrokePaint: Paint? = null
    /** 气泡边框路径 */
    private var mStrokePath: Path? = null

    /**
     * The stroke objects are created only when a border is wanted. Otherwise they stay null and
     * only mBubblePath is traced.
     */
    init {
        mFillPaint.color = bubbleColor

        // draw tests the same condition before using the two non-null assertions, so both stroke
        // fields are set whenever that branch runs.
        if (mStrokeWidth > 0f) {
            mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mStrokePaint?.color = strokeColor
            mStrokePath = Path()
            // The fill is inset by the stroke width. For example, with a width of 3 the fill edge
            // sits 3px inside the full outline, so 3px of the stroke path stays visible around it.
            addArrowPath(arrowDirection, mBubblePath, mStrokeWidth)
            // The stroke path uses no inset, so it traces the full-size outline that the fill sits
            // on top of.
            addArrowPath(arrowDirection, mStrokePath!!, 0f)
        } else {
            addArrowPath(arrowDirection, mBubblePath, 0f)
        }
    }

    /**
     * Only delegates to the superclass. The paths keep the coordinates of mRect whatever bounds
     * are set.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
    }

    /**
     * The stroke path is drawn first so that the inset fill covers everything except the border
     * band.
     */
    override fun draw(canvas: Canvas) {
        if (mStrokeWidth > 0f) {
            canvas.drawPath(mStrokePath!!, mStrokePaint!!)
        }
        canvas.drawPath(mBubblePath, mFillPaint)
    }

    /**
     * Reported as translucent because the corners and the space beside the arrow are left
     * unpainted.
     */
    override fun getOpacity()= PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        mFillPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        mFillPaint.colorFilter = cf
    }

    /**
     * Intrinsic size comes from mRect, truncated toward zero; for example, a width of 120.7 gives
     * 120.
     */
    override fun getIntrinsicWidth(): Int {
        return mRect.width().toInt()
    }

    override fun getIntrinsicHeight(): Int {
        return mRect.height().toInt()
    }

    /**
     * Uses the square builder when the radius is 0 or less, or when the inset exceeds the radius.
     * Otherwise it uses the rounded builder. For example, with radius 4 and stroke width 6, the
     * stroke path (inset 0) is rounded and the fill (inset 6) is square. A direction outside these
     * four groups adds nothing, so the path stays empty and draws nothing.
     */
    private fun addArrowPath(direction: ArrowDirection, path: Path, margin: Float) {
        when (direction) {
            ArrowDirection.LEFT_CENTER, ArrowDirection.LEFT -> {
                if (mCornersRadius <= 0) {
                    addLeftArrow(mRect, path, margin)
                } else if (margin > 0f && margin > mCornersRadius) {
                    addLeftArrow(mRect, path, margin)
                } else {
                    addRoundedLeftArrow(mRect, path, margin)
                }
            }

            ArrowDirection.TOP_CENTER, ArrowDirection.TOP -> {
                if (mCornersRadius <= 0) {
                    addTopArrow(mRect, path, margin)
                } else if (margin > 0f && margin > mCornersRadius) {
                    addTopArrow(mRect, path, margin)
                } else {
                    addRoundedTopArrow(mRect, path, margin)
                }
            }

            ArrowDirection.RIGHT_CENTER, ArrowDirection.RIGHT -> {
                if (mCornersRadius <= 0) {
                    addRightArrow(mRect, path, margin)
                } else if (margin > 0f && margin > mCornersRadius) {
                    addRightArrow(mRect, path, margin)
                } else {
                    addRoundedRightArrow(mRect, path, margin)
                }
            }

            ArrowDirection.BOTTOM_CENTER, ArrowDirection.BOTTOM -> {
                if (mCornersRadius <= 0) {
                    addBottomArrow(mRect, path, margin)
                } else if (margin > 0f && margin > mCornersRadius) {
                    addBottomArrow(mRect, path, margin)
                } else {
                    addRoundedBottomArrow(mRect, path, margin)
                }
            }
            else-> {}
        }
    }

    /**
     * 圆角左箭头
     * Rounded bubble with the arrow on the left edge.
     * */
    private fun addRoundedLeftArrow(box: RectF, path: Path, margin: Float) {
        // The body starts mArrowWidth to the right of box.left, leaving that strip for the arrow.
        // The arrow's y values use mArrowPosition directly rather than an offset from box.top, so
        // it is given in the same coordinates as mRect.
        path.moveTo(margin + box.left + mArrowWidth + mCornersRadius, margin + box.top)
        // The end x is taken from box.width(), so it meets the arc at box.right only when mRect
        // starts at x = 0.
        path.lineTo(box.width() - mCornersRadius - margin, margin + box.top)

        //right top
        path.arcTo(RectF(box.right - mCornersRadius,
                margin + box.top,
                box.right - margin,
                box.top + mCornersRadius),
                270f, 90f)

        // arcTo joins the current point to the arc start with a straight segment. Each oval is
        // mCornersRadius wide, so with inset 0 and radius 20 the visible corner curve has radius
        // 10.
        path.lineTo(box.right - margin, box.bottom - mCornersRadius - margin)

        //right bottom
        path.arcTo(RectF(box.right - mCornersRadius,
                box.bottom - mCornersRadius,
                box.right - margin,
                box.bottom - margin),
                0f, 90f)

        // The bottom edge runs left to where the bottom-left corner of the body begins, just right
        // of the arrow strip.
        path.lineTo(box.left + mCornersRadius + mArrowWidth + margin, box.bottom - margin)

        //left bottom
        path.arcTo(RectF(box.left + mArrowWidth + margin,
                box.bottom - mCornersRadius,
                box.left + mArrowWidth + mCornersRadius,
                box.bottom - margin),
                90f, 90f)

        //arrow
        path.lineTo(box.left + mArrowWidth + margin, mArrowPosition + mArrowHeight - margin / 2)
        // Tip of the arrow, at the vertical middle of the arrow span. For example, with position
        // 30 and height 20 (inset 0), the base runs from y 30 to 50 and the tip is at y 40 on
        // box.left.
        path.lineTo(box.left + margin + margin, mArrowPosition + mArrowHeight / 2)
        path.lineTo(margin + box.left + mArrowWidth, mArrowPosition + margin / 2)
        // After the arrow, the left side of the body climbs to the top-left corner.
        path.lineTo(margin + box.left + mArrowWidth, margin + box.top + mCornersRadius)

        //left top
        path.arcTo(RectF(margin + box.left + mArrowWidth,
                margin + box.top,
                box.left + mArrowWidth + mCornersRadius,
                box.top + mCornersRadius),
                180f, 90f)
        // Closes from the end of the last arc back to the starting point after the top-left
        // corner.
        path.close()
    }

    /**
     * Square bubble with the arrow on the left edge.
     * */
    private fun addLeftArrow(box: RectF, path: Path, margin: Float) {
        // Square form of the left-arrow outline: the same points without arcs, starting at the
        // body's top-left corner.
        path.moveTo(margin + box.left + mArrowWidth, margin + box.top)
        path.lineTo(box.width() - margin, margin + box.top)
        path.lineTo(box.right - margin, box.bottom - margin)
        path.lineTo(margin + box.left + mArrowWidth, box.bottom - margin)
        path.lineTo(margin + box.left + mArrowWidth, mArrowPosition + mArrowHeight - margin / 2)
        path.lineTo(box.left + margin + margin, mArrowPosition + mArrowHeight / 2)
        path.lineTo(margin + box.left + mArrowWidth, mArrowPosition + margin / 2)
        path.lineTo(margin + box.left + mArrowWidth, margin + box.top)
        path.close()
    }

    /**
     * Rounded bubble with the arrow on the top edge,
     * starting mArrowPosition from the left.
     */
    private fun addRoundedTopArrow(box: RectF, path: Path, margin: Float) {
        // Here mArrowPosition is a horizontal offset from box.left. The start x is clamped to at
        // most the corner radius so that it stays left of the arrow base. The body's top edge sits
        // mArrowHeight below box.top.
        val cx = margin + Math.min(mArrowPosition , mCornersRadius)
        //left
        path.moveTo(box.left + cx, margin + mArrowHeight + box.top)
        //left-bottom-l
        path.lineTo(box.left + mArrowPosition + margin / 2, margin + mArrowHeight + box.top)
        // Arrow tip, centred over the base. For example, with position 40, width 16 and height 8
        // (inset 0), the base runs from x 40 to 56 at y 8 and the tip is at (48, 0).
        path.lineTo(box.left + mArrowWidth / 2 + mArrowPosition, margin + box.top + margin)
        //left-bottom-r
        path.lineTo(box.left + mArrowPosition + mArrowWidth - margin / 2, margin + mArrowHeight + box.top)

        //top edge
        path.lineTo(box.right - mCornersRadius - margin, margin + mArrowHeight + box.top)

        //right top
        path.arcTo(RectF(box.right - mCornersRadius,
                margin + mArrowHeight + box.top,
                box.right - margin,
                box.top + mCornersRadius + mArrowHeight),
                270f, 90f)

        // Right side of the body down to the bottom-right corner, which is not shifted by the
        // arrow height.
        path.lineTo(box.right - margin, box.bottom - margin - mCornersRadius)

        path.arcTo(RectF(box.right - mCornersRadius,
                box.bottom - mCornersRadius,
                box.right - margin,
                box.bottom - margin),
                0f, 90f)

        // Bottom edge back toward the bottom-left corner.
        path.lineTo(box.left + margin + mCornersRadius, box.bottom - margin)

        path.arcTo(RectF(box.left + margin,
                box.bottom - mCornersRadius,
                box.left + mCornersRadius,
                box.bottom - margin),
                90f, 90f)

        // The left side climbs to the top-left corner, which is lowered by mArrowHeight like the
        // rest of the top edge.
        path.lineTo(box.left + margin, box.top + mArrowHeight + mCornersRadius + margin)

        path.arcTo(RectF(box.left + margin,
                margin + mArrowHeight + box.top,
                box.left + mCornersRadius,
                box.top + mCornersRadius + mArrowHeight),
                180f, 90f)

        // Closes from the top-left arc back to the start point beside the arrow.
        path.close()
    }
    /**
     * Square top-arrow outline. The start and the final point are both at the arrow's left base,
     * so close() adds no extra edge.
     */
    private fun addTopArrow(box: RectF, path: Path, margin: Float) {
        //left
        path.moveTo(box.left + margin + mArrowPosition, margin + mArrowHeight + box.top)
        //left-bottom-l
        path.lineTo(box.left + mArrowPosition + margin / 2, margin + mArrowHeight + box.top)
        path.lineTo(box.left + mArrowWidth / 2 + mArrowPosition, margin + box.top + margin)
        //left-bottom-r
        path.lineTo(box.left + mArrowPosition + mArrowWidth - margin / 2, margin + mArrowHeight + box.top)

        path.lineTo(box.right - margin, margin + mArrowHeight + box.top)
        path.lineTo(box.right - margin, box.bottom - margin)
        path.lineTo(box.left + margin, box.bottom - margin)
        path.lineTo(box.left + margin, margin + mArrowHeight + box.top)
        // Returns to the arrow's left base, the same point the outline started from.
        path.lineTo(box.left + mArrowPosition + margin, margin + mArrowHeight + box.top)
        path.close()
    }

    /**
     *           ___________________
     *           |
     *           |                  \
     *           |                  <    mArrowPosition + mArrowHeight
     *           |                  /    mArrowPosition
     *           |__________________/
     *
     */
    private fun addRoundedRightArrow(box: RectF, path: Path, margin: Float) {
        //left top
        path.moveTo(margin + box.left + mCornersRadius, margin + box.top)
        //right top
        path.lineTo(box.width() - mCornersRadius - mArrowWidth - margin, margin + box.top)
        // The right corners are shifted left by mArrowWidth, leaving that strip on the right for
        // the arrow.
        path.arcTo(RectF(box.right - mCornersRadius - mArrowWidth,
                margin + box.top,
                box.right - margin - mArrowWidth,
                box.top + mCornersRadius),
                270f, 90f)

        // The arrow's y values use mArrowPosition as an absolute coordinate, as on the left side.
        path.lineTo(box.right - margin - mArrowWidth, mArrowPosition + margin / 2)
        //right
        path.lineTo(box.right - margin - margin, mArrowPosition + mArrowHeight / 2)
        // Back on the body edge at the lower end of the arrow base; from here the right side
        // continues down.
        path.lineTo(box.right - margin - mArrowWidth, mArrowPosition + mArrowHeight - margin / 2)

        //right bottom
        path.lineTo(box.right - margin - mArrowWidth, box.bottom - mCornersRadius - margin)
        path.arcTo(RectF(box.right - mCornersRadius - mArrowWidth,
                box.bottom - mCornersRadius,
                box.right - margin - mArrowWidth,
                box.bottom - margin),
                0f, 90f)

        // There is no explicit left-edge segment. The straight piece that arcTo adds between the
        // two left corner arcs forms it.
        path.lineTo(box.left + margin + mArrowWidth, box.bottom - margin)

        //left bottom
        path.arcTo(RectF(box.left + margin,
                box.bottom - mCornersRadius,
                box.left + mCornersRadius,
                box.bottom - margin),
                90f, 90f)

        //left top
        path.arcTo(RectF(box.left + margin,
                margin + box.top,
                box.left + mCornersRadius,
                box.top + mCornersRadius),
                180f, 90f)

        // Closes from the top-left arc end back to the start of the top edge.
        path.close()
    }

    /**
     * Square right-arrow outline. The arrow is cut into the right side at the y range given by
     * mArrowPosition.
     */
    private fun addRightArrow(box: RectF, path: Path, margin: Float) {
        //left top
        path.moveTo(margin + box.left, margin + box.top)
        //right top
        path.lineTo(box.width() - mArrowWidth - margin, margin + box.top)

        path.lineTo(box.right - margin - mArrowWidth, mArrowPosition + margin / 2)
        //right
        path.lineTo(box.right - margin - margin, mArrowPosition + mArrowHeight / 2)
        path.lineTo(box.right - margin - mArrowWidth, mArrowPosition + mArrowHeight - margin / 2)

        //right bottom
        path.lineTo(box.right - margin - mArrowWidth, box.bottom - margin)

        path.lineTo(box.left + margin, box.bottom - margin)

        //left top
        path.lineTo(box.left + margin, margin + box.top)

        // Closes back at the top-left corner where the outline began.
        path.close()
    }
    /**
     *  _________________
     * |      |          |
     * |                 |
     * |                 |
     * |______/_\_______  |
     *       /   \
     *
     *
     */

    private fun addRoundedBottomArrow(box: RectF, path: Path, margin: Float) {
        // The body bottom is raised by mArrowHeight so that the arrow hangs beneath it.
        // mArrowPosition is measured from box.left.
        path.moveTo(margin + box.left + mCornersRadius, margin + box.top)
        path.lineTo(box.width() - mCornersRadius - margin, margin + box.top)
        path.arcTo(RectF(box.right - mCornersRadius,
                margin + box.top,
                box.right - margin,
                box.top + mCornersRadius),
                270f, 90f)

        // Right side down to the raised bottom-right corner.
        path.lineTo(box.right - margin, box.bottom - mArrowHeight - mCornersRadius - margin)

        path.arcTo(RectF(box.right - mCornersRadius,
                box.bottom - mCornersRadius - mArrowHeight,
                box.right - margin,
                box.bottom - mArrowHeight - margin),
                0f, 90f)

        // Bottom edge from the right, reaching the right end of the arrow base first.
        path.lineTo(box.left + mArrowPosition + mArrowWidth - margin / 2, box.bottom - mArrowHeight - margin)
        //bottom-top
        path.lineTo(box.left + mArrowPosition + mArrowWidth / 2, box.bottom - margin - margin)
        //bottom-left
        path.lineTo(box.left + mArrowPosition + margin / 2, box.bottom - mArrowHeight - margin)
        // Clamped like the top arrow's start so that the bottom edge does not run past the arrow's
        // left base into the corner.
        path.lineTo(box.left + margin + Math.min(mCornersRadius , mArrowPosition), box.bottom - mArrowHeight - margin)

        path.arcTo(RectF(box.left + margin,
                box.bottom - mCornersRadius - mArrowHeight,
                box.left + mCornersRadius,
                box.bottom - mArrowHeight - margin),
                90f, 90f)

        // Left side up to the top-left corner.
        path.lineTo(margin + box.left, margin + box.top + mCornersRadius)

        path.arcTo(RectF(box.left + margin,
                margin + box.top,
                box.left + mCornersRadius,
                box.top + mCornersRadius),
                180f, 90f)

        // Closes from the top-left arc back to the start of the top edge.
        path.close()
    }

    /**
     * Square bottom-arrow outline with the arrow cut into the raised bottom edge.
     */
    private fun addBottomArrow(box: RectF, path: Path, margin: Float) {
        //left top
        path.moveTo(margin + box.left, margin + box.top)
        //right top
        path.lineTo(box.right - margin, margin + box.top)
        //right
        path.lineTo(box.right - margin, box.bottom - mArrowHeight - margin)
        //right bottom
        path.lineTo(box.left + mArrowPosition + mArrowWidth - margin / 2, box.bottom - mArrowHeight - margin)
        //bottom-top
        path.lineTo(box.left + mArrowPosition + mArrowWidth / 2, box.bottom - margin - margin)
        //bottom-left
        path.lineTo(box.left + mArrowPosition + margin / 2, box.bottom - mArrowHeight - margin)

        // Steps along the bottom edge before running on to the bottom-left corner.
        path.lineTo(box.left + mArrowPosition + margin, box.bottom - mArrowHeight - margin)
        path.lineTo(box.left + margin, box.bottom - mArrowHeight - margin)

        path.lineTo(margin + box.left, margin + box.top)
        // Closes the outline at the top-left corner where it began.
        path.close()
    }
}
