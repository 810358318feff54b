/*
 * Holds two ints and gives them value equality, a hash, a readable form and destructuring into
 * (shouldPos, nextStickyIndex), the way a data class would.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView

class ShowPos(
        private val shouldPos:Int,
        private val nextStickyIndex:Int
){
    fun getShouldPos() = shouldPos
    fun getNextStickyIndex() = nextStickyIndex
    operator fun component1() = shouldPos
    operator fun component2() = nextStickyIndex

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShowPos) return false

        if (shouldPos != other.shouldPos) return false
        if (nextStickyIndex != other.nextStickyIndex) return false

        return true
    }



    /**
     * Combines the two fields with the factor 31. For example, ShowPos(2, 5) hashes to 31 * 2 + 5
     * = 67.
     */
    override fun hashCode(): Int {
        var result = shouldPos
        result = 31 * result + nextStickyIndex
        return result
    }

    override fun toString(): String {
        return "ShowPos(shouldPos=$shouldPos, nextStickyIndex=$nextStickyIndex)"
    }


}
