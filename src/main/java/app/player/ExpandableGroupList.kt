/*
 * Maps flat row indices onto groups that can each expand. A collapsed group is one header row, and
 * an expanded group adds one row per item. getListPosition turns a flat index into a group or
 * child position, and getFlatIndex maps a position back to the flat index of its group header.
 * Expansion state sits in expandedFlags, one entry per group, all false after construction.
 */
package app.player

class ExpandableGroupList(val groups: List<ExpandableGroup>) {
    val expandedFlags: BooleanArray?

    init {
        val groupCount = groups.size
        expandedFlags = BooleanArray(groupCount)
        for (i in 0 until groupCount) {
            expandedFlags?.set(i, false)
        }
    }

    // An expanded group occupies its header plus one row per item
    private fun getGroupFlatSize(groupPos: Int): Int {
        return if (expandedFlags != null && expandedFlags[groupPos]) groups[groupPos].itemCount + 1 else 1
    }


    val flatCount: Int
        get() {
            val groupCount = groups.size
            var position = 0
            for (i in 0 until groupCount) {
                position += getGroupFlatSize(i)
            }
            return position
        }

    fun getListPosition(flatPosition: Int): ExpandableListPosition? {
        var leftFlatPosition = flatPosition

        val groupCount = groups.size
        for (i in 0 until groupCount) {
            val groupFlatSize = getGroupFlatSize(i)
            // Example with groups of 2 and 3 items, the first expanded: flat 0 is group 0, flat 2
            // is child 1 of group 0, and flat 3 is group 1.
            if (leftFlatPosition == 0) {

                return ExpandableListPosition.obtain(ExpandableListPosition.typeGroup, i, -1,
                        flatPosition)
            } else if (leftFlatPosition < groupFlatSize) {
                return ExpandableListPosition.obtain(ExpandableListPosition.typeChild, i, leftFlatPosition - 1,
                        flatPosition)
            }

            leftFlatPosition -= groupFlatSize
        }

        // Reached when flatPosition is at or past flatCount, and for any position when there are
        // no groups.
        throw RuntimeException("Unknown state")
    }

    fun getFlatIndex(position: ExpandableListPosition): Int {
        val groupPos = position.groupPos
        var flatPosition = 0
        for (i in 0 until groupPos) {
            flatPosition += getGroupFlatSize(i)
        }

        // Returns the flat index of the group header; childPos is ignored.
        return flatPosition
    }

    fun getGroup(position: ExpandableListPosition): ExpandableGroup {
        val groupPos = position.groupPos
        return groups[groupPos]
    }

}
