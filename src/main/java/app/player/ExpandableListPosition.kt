/*
 * Mutable position record for an expandable list. It holds a group index, a child index within
 * that group, the flat row index, and a type marking a group or child row. Instances come from
 * obtain. acquire takes the first pooled instance and resets it when the pool is non-empty, and
 * otherwise allocates a new one. equals and hashCode use all four fields.
 */
package app.player

import java.util.ArrayList

class ExpandableListPosition private constructor() {

    var groupPos: Int = 0

    /**
     * ExpandableGroupList sets this to -1 for group rows.
     */
    var childPos: Int = 0

    var flatPos: Int = 0

    /**
     * Holds typeGroup (1) or typeChild (2); 0 after reset matches neither.
     */
    var type: Int = 0

    private fun reset() {
        this.groupPos = 0
        this.childPos = 0
        this.flatPos = 0
        this.type = 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as ExpandableListPosition

        if (groupPos != that.groupPos) return false
        if (childPos != that.childPos) return false
        return flatPos == that.flatPos && type == that.type

    }

    override fun hashCode(): Int {
        var result = groupPos
        result = 31 * result + childPos
        result = 31 * result + flatPos
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "LiveExpandableListPosition{" +
                "groupPos=" + groupPos +
                ", childPos=" + childPos +
                ", flatListPos=" + flatPos +
                ", type=" + type +
                '}'.toString()
    }

    companion object {

        val typeGroup: Int = 1
        val typeChild: Int = 2
        /**
         * Used only as the pool list's initial capacity; it does not cap how many entries the list
         * holds.
         */
        private var poolSize = 5

        private val pooledPositions = ArrayList<ExpandableListPosition>(poolSize)

        fun obtain(type: Int, groupPos: Int, childPos: Int, flatListPos: Int): ExpandableListPosition? {
            val elp = acquire()
            // acquire returns a non-null instance on both paths, so each of these assignments
            // always happens.
            elp?.type = type
            elp?.groupPos = groupPos
            elp?.childPos = childPos
            elp?.flatPos = flatListPos
            return elp
        }

        // Reuses a pooled instance when one is available
        private fun acquire(): ExpandableListPosition? {
            var result: ExpandableListPosition? = null
            synchronized(pooledPositions) {
                if (pooledPositions.size <= 0) {
                    // Returning inside synchronized releases the lock. A fresh instance needs no
                    // reset because its fields already start at 0.
                    return ExpandableListPosition()
                }
                result = pooledPositions.removeAt(0)
            }
            // Reset runs outside the lock because the instance has already been removed from the
            // list.
            result?.reset()
            return result
        }
    }
}
