/*
 * Random sampling helpers: sampleOneIn is false whenever oneIn is below one, and isWithinPercent
 * is true for about percent calls in 100.
 */
package app.player

import java.util.Random

object NumberUtils {
    private val random = Random()

    fun sampleOneIn(oneIn: Int): Boolean = 0 < oneIn && random.nextInt() % oneIn == 0

    fun isWithinPercent(percent: Int): Boolean = random.nextInt(100) < percent
}
