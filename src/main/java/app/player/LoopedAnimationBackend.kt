/*
 * Wraps a Fresco animation backend and delegates every call except getLoopCount, which returns the
 * count fixed at construction.
 */
package app.player

import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate

class LoopedAnimationBackend<T:AnimationBackend> (animationBackend: T, private val loopCount: Int) :
    AnimationBackendDelegate<T>(animationBackend) {

    override fun getLoopCount(): Int {
        return loopCount
    }


}
