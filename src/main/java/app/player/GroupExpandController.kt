/*
 * Keeps the per-group expanded flags of an ExpandableGroupList and tells a GroupExpandListener
 * which flat rows appeared or vanished. togglePosition maps a flat position to its group, reads
 * that group's flag, and then collapses or expands it. Either way, the range reported is the
 * group's child rows, which sit directly below the group's own row.
 */
package app.player

/**
 * 分组展开控制器，管理折叠状态与通知分发
 */
class GroupExpandController(
    private val expandableList: ExpandableGroupList,
    private val listener: GroupExpandListener?
) {

    /**
     * 折叠指定 position 的分组并通知监听者
     */
    private fun collapseGroup(position: ExpandableListPosition) {
        // The flag changes first, so a listener that reads the list while handling the
        // notification already sees the group collapsed. The range starts one past the group row:
        // a group row at flat index 4 with 3 items reports rows 5 to 7 as removed.
        expandableList.expandedFlags?.set(position.groupPos, false)
        listener?.notifyItemsRemoved(
            expandableList.getFlatIndex(position) + 1,
            expandableList.groups[position.groupPos].itemCount
        )
    }

    /**
     * 展开指定 position 的分组并通知监听者
     */
    private fun expandGroup(position: ExpandableListPosition) {
        // This mirrors collapseGroup with the same range, reported as inserted rather than
        // removed.
        expandableList.expandedFlags?.set(position.groupPos, true)
        listener?.notifyItemsInserted(
            expandableList.getFlatIndex(position) + 1,
            expandableList.groups[position.groupPos].itemCount
        )
    }

    /**
     * 判断指定分组是否已展开
     */
    fun isGroupExpanded(groupLive: ExpandableGroup): Boolean {
        val index = expandableList.groups.indexOf(groupLive)
        return expandableList.expandedFlags?.get(index) ?: false
    }

    /**
     * 判断指定平铺位置是否展开
     */
    fun isPositionExpanded(flatPos: Int): Boolean {
        val position = expandableList.getListPosition(flatPos)
        return expandableList.expandedFlags?.get(position?.groupPos ?: 0) ?: false
    }

    /**
     * 切换指定平铺位置的展开/折叠状态
     * @return true = 操作前为展开（现已折叠），false = 操作前为折叠（现已展开）
     */
    fun togglePosition(flatPos: Int): Boolean {
        val position = expandableList.getListPosition(flatPos)
        val expanded = expandableList.expandedFlags?.get(position?.groupPos ?: 0) ?: false

        position?.let {
            if (expanded) {
                collapseGroup(it)
            } else {
                expandGroup(it)
            }
        }

        return expanded
    }
}
