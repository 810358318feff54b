package app.player

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * A list of groups: each group's row and, while the group is open, a row for each of its items.
 * Groups start closed. A click on a group's row tells the state checker, then opens or closes it.
 */
abstract class ExpandableAdapter<G : ClickableViewHolder, C : RecyclerView.ViewHolder>(groups: List<ExpandableGroup>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GroupExpandListener, ExpandedStateChecker {

    private val groupList = ExpandableGroupList(groups)
    private val controller = GroupExpandController(groupList, this)
    private var stateChecker: ExpandedStateChecker? = null

    val groups: List<ExpandableGroup>
        get() = groupList.groups

    abstract fun createGroupViewHolder(parent: ViewGroup, viewType: Int): G

    abstract fun createChildViewHolder(parent: ViewGroup, viewType: Int): C

    abstract fun bindGroupViewHolder(holder: G, flatPosition: Int, group: ExpandableGroup)

    abstract fun bindChildViewHolder(holder: C, flatPosition: Int, group: ExpandableGroup, childIndex: Int)

    fun setExpandedStateChecker(checker: ExpandedStateChecker) {
        stateChecker = checker
    }

    override fun getItemCount(): Int = groupList.flatCount

    override fun getItemViewType(position: Int): Int = groupList.getListPosition(position)!!.type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ExpandableListPosition.typeGroup) {
            return createGroupViewHolder(parent, viewType).also { it.setListener(this) }
        }
        return createChildViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listPosition = groupList.getListPosition(position)!!
        val group = groupList.getGroup(listPosition)
        if (listPosition.type == ExpandableListPosition.typeGroup) {
            bindGroupViewHolder(holder as G, position, group)
        } else {
            bindChildViewHolder(holder as C, position, group, listPosition.childPos)
        }
    }

    /** A click on the group row at this position; returns whether the group was open. */
    override fun isItemExpanded(position: Int): Boolean {
        stateChecker?.isItemExpanded(position)
        val wasExpanded = controller.togglePosition(position)
        notifyItemChanged(position)
        return wasExpanded
    }

    fun isExpanded(position: Int): Boolean = controller.isPositionExpanded(position)

    fun isGroupExpanded(group: ExpandableGroup): Boolean = controller.isGroupExpanded(group)

    fun getGroup(position: Int): ExpandableGroup? = groupList.getListPosition(position)?.let { groupList.getGroup(it) }

    /** Opens the group whose row is at this position, if it is closed. */
    fun expandGroup(position: Int) {
        if (!isExpanded(position)) {
            controller.togglePosition(position)
        }
    }

    fun refresh() = notifyDataSetChanged()

    override fun notifyItemsInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)

    override fun notifyItemsRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)
}
