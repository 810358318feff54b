/*
 * Receives the flat-list row ranges that GroupExpandController reports when a group expands or
 * collapses.
 */
package app.player

interface GroupExpandListener {
    fun notifyItemsInserted(position: Int, count: Int)
    fun notifyItemsRemoved(position: Int, count: Int)
}
