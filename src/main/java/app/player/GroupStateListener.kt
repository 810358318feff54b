/*
 * Callbacks for a group being opened or closed.
 */
package app.player

interface GroupStateListener {
    fun onGroupOpened(group: ExpandableGroup)
    fun onGroupClosed(group: ExpandableGroup)
}
