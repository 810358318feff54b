/*
 * Immutable pair of a level and a count, both defaulting to zero.
 */
package app.player

class LevelCount(
    val level: Int = 0,
    val count: Int = 0
)
