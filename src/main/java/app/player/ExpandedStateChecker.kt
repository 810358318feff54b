/*
 * Lets callers ask whether the row at a flat position is expanded.
 */
package app.player

interface ExpandedStateChecker {
    fun isItemExpanded(position: Int): Boolean
}
