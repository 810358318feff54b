/*
 * Base for rows in DiffItemAdapter: type() groups rows for diffing, and isSameItem decides whether
 * their contents are equal.
 */
package app.player

abstract class ListItem {
    abstract fun type(): Int

    abstract fun isSameItem(other: ListItem?): Boolean

    companion object {
        const val TYPE_COMPONENT = 0
        const val TYPE_WAITING = 1
        const val TYPE_ITEM = 2
        const val TYPE_FOOTER = 3
    }
}
