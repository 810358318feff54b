/*
 * Eases animation progress along a cubic Bezier curve from (0,0) to (1,1) with two control points.
 * It steps the curve parameter in 4096 samples until the curve's x reaches the input, then returns
 * the y at that parameter.
 */
package app.player

import android.graphics.PointF
import android.view.animation.Interpolator

class CubicBezierInterpolator(x1: Float, y1: Float, x2: Float, y2: Float) : Interpolator {

    private val controlPoint1 = PointF()
    private val controlPoint2 = PointF()
    /**
     * Sample index where the last search stopped, so the next search resumes there; it resets to 0
     * once the output exceeds 0.999.
     */
    private var cachedIndex = 0
    private val sampleCount = 4096

    init {
        controlPoint1.x = x1
        controlPoint1.y = y1
        controlPoint2.x = x2
        controlPoint2.y = y2
    }

    override fun getInterpolation(input: Float): Float {
        var bezierInput = input
        // Search the curve parameter whose x reaches the input, resuming from the last match
        for (i in cachedIndex until sampleCount) {
            bezierInput = i * 1.0f / sampleCount
            if (bezierValue(bezierInput, 0.0f,
                    controlPoint1.x, controlPoint2.x, 1.0f) >= input) {
                cachedIndex = i
                break
            }
        }
        var value = bezierValue(bezierInput, 0.0f,
            controlPoint1.y, controlPoint2.y, 1.0f)
        if (value > 0.999) {
            value = 1.0
            cachedIndex = 0
        }
        return value.toFloat()
    }

    /**
     * Bernstein form of a one-dimensional cubic Bezier at parameter input.
     */
    private fun bezierValue(input: Float, start: Float, c1: Float, c2: Float, end: Float): Double {
        val reverse = 1 - input
        val square = input * input
        val squareReverse = reverse * reverse
        return (reverse * 3.0f * square * c2 +
                (squareReverse * 3.0f * input * c1 +
                squareReverse * reverse * start) +
                square * input * end).toDouble()
    }
}
