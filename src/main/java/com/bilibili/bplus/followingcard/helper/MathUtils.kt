/*
 * Maps a value from one numeric range onto another by linear interpolation, computing in Float and
 * converting back to the destination's own number type. Both interpolate functions take the same
 * two steps: the fraction of srcNow along src1..src2, then that fraction applied to dst1..dst2.
 * The newer one can also clamp the result to the destination range through the private clamp
 * extension. Any Number type other than Float, Double, Int or Long throws IllegalStateException.
 */
package com.bilibili.bplus.followingcard.helper

object MathUtils {
    val instance: MathUtils get() = this

    /**
     * [srcNow] 位于 [src1]、[src2]之间
     */
    @Deprecated(" 请用下面的 method linear")
    inline fun <T : Number,R : Number> interpolate(
        srcNow: T,
        src1: T, src2: T,
        dst1: R, dst2: R
    ): R = ((when (srcNow) {
        is Float -> (srcNow.toFloat() - src1.toFloat()) / (src2.toFloat() - src1.toFloat())
        is Double -> ((srcNow.toDouble() - src1.toDouble()) / (src2.toDouble() - src1.toDouble())).toFloat()
        is Int -> (srcNow.toInt() - src1.toInt()).toFloat() / (src2.toInt() - src1.toInt())
        is Long -> (srcNow.toLong() - src1.toLong()).toFloat() / (src2.toLong() - src1.toLong())
        else -> throw IllegalStateException("状态异常")
    })).let { process ->
        when (dst1) {
            is Double -> (process * (dst2.toDouble() - dst1.toDouble()) + dst1.toDouble()).toFloat()
            is Float -> process * (dst2.toFloat() - dst1.toFloat()) + dst1.toFloat()
            is Int -> process * (dst2.toInt() - dst1.toInt()) + dst1.toFloat()
            is Long -> process * (dst2.toLong() - dst1.toLong()) + dst1.toFloat()
            else -> throw IllegalStateException("状态异常")
        }
    }.let { e ->
        when (dst1) {
            is Float -> e
            is Double -> e.toDouble()
            is Int -> e.toInt()
            is Long -> e.toLong()
            else -> throw IllegalStateException("状态异常")
        }
    } as R

    /**
     * The runtime type of srcNow picks the arithmetic for all source values, and that of dst1
     * picks the result type. Example: srcNow 5 in 0..10 mapped to 100..200 gives fraction 0.5 and
     * 150f, returned as Int 150; srcNow 15 gives 250, or 200 with OverMax.
     */
    fun <T : Number,R : Number> interpolate(
        srcNow: T,
        src1: T, src2: T,
        dst1: R, dst2: R,
        linear: Linear?
    ): R {
        // Int and Long differences become Float before dividing, so the fraction is not truncated;
        // src1 equal to src2 divides by zero in floating point instead of throwing.
        var mixedValue = ((when (srcNow) {
            is Float -> (srcNow.toFloat() - src1.toFloat()) / (src2.toFloat() - src1.toFloat())
            is Double -> ((srcNow.toDouble() - src1.toDouble()) / (src2.toDouble() - src1.toDouble())).toFloat()
            is Int -> (srcNow.toInt() - src1.toInt()).toFloat() / (src2.toInt() - src1.toInt())
            is Long -> (srcNow.toLong() - src1.toLong()).toFloat() / (src2.toLong() - src1.toLong())
            else -> throw IllegalStateException("状态异常")
        })).let { process ->
            when (dst1) {
                is Double -> (process * (dst2.toDouble() - dst1.toDouble()) + dst1.toDouble()).toFloat()
                is Float -> process * (dst2.toFloat() - dst1.toFloat()) + dst1.toFloat()
                is Int -> process * (dst2.toInt() - dst1.toInt()) + dst1.toFloat()
                is Long -> process * (dst2.toLong() - dst1.toLong()) + dst1.toFloat()
                else -> throw IllegalStateException("状态异常")
            }
        }
        // Only OverMax clamps; OverOver and null let a srcNow outside src1..src2 extrapolate past
        // dst1 or dst2.
        if (linear == Linear.OverMax) {
            // The bounds are ordered first, so a descending destination range such as 200..100 is
            // still clamped to 100..200.
            mixedValue = if (dst2.toFloat()> dst1.toFloat()) {
                mixedValue.clamp(dst1, max = dst2)
            } else {
                mixedValue.clamp(dst2, max = dst1)
            }

        }
        // Int and Long results truncate toward zero, so 149.9f becomes 149.
        return when (dst1) {
            is Float -> mixedValue
            is Double -> mixedValue.toDouble()
            is Int -> mixedValue.toInt()
            is Long -> mixedValue.toLong()
            else -> throw IllegalStateException("状态异常")
        } as R
    }



    private fun <R : Number> Float.clamp(min: R, max: R): Float {
        var newValue = this
        if (this > max.toFloat()) {
            newValue = max.toFloat()
        }
        if (this < min.toFloat()) {
            newValue = min.toFloat()
        }

        return newValue
    }

    enum class Linear{
        OverMax,
        OverOver
    }
}
