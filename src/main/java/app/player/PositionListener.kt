/*
 * Receives an integer position; PageHost extends it, so every host offers setPosition.
 */
package app.player

interface PositionListener {
    fun setPosition(position: Int)
}
