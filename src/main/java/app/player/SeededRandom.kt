/*
 * Returns bounded random ints from one shared Random, reseeding it with the current time on every
 * 100th call.
 */
package app.player

import java.util.Random

object SeededRandom {

    private var callCount: Int = 0
    private var reseedInterval: Int = 100

    private var random: Random = Random()
    
    @JvmStatic
    fun nextRandomInt(bound: Int): Int {
        callCount++
        if (callCount >= reseedInterval) {
            random.setSeed(System.currentTimeMillis())
            callCount = 0
        }
        return random.nextInt(bound)
    }
}
