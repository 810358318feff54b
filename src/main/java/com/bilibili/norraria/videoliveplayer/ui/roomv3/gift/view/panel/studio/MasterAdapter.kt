/*
 * Backs a horizontal list of NorraRiaRoomMasterInfo rows with single selection, each row inflated
 * from its MasterItemType's layout and forced to one width. Clicks, selectByUid and updateMasters
 * all move the selected field. Clicks and updateMasters rebind the affected rows, while clicks and
 * selectByUid report the new choice to listener.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.panel.studio

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.support.v7.util.DiffUtil
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomMasterInfo

class MasterAdapter(
        private val cardView: CardView,
        private var masters: List<NorraRiaRoomMasterInfo>,
        private val masterItemType: MasterItemType,
        rvWidth: Int
) :
        RecyclerView.Adapter<MasterViewHolder>(), MasterViewHolder.ItemClickListener {

    companion object

    var listener: MasterInfoListener? = null
    /**
     * Fixed at construction from the initial count; updateMasters leaves it alone, so a change in
     * count needs a new adapter, which is what MasterPanel builds.
     */
    private val itemWidth: Int = masterItemType.itemWidth(cardView, rvWidth, masters.size)

    var selected: NorraRiaRoomMasterInfo? = masters.firstOrNull()
        private set

    override fun onBindViewHolder(holder: MasterViewHolder, position: Int) {
        // Short types never draw the highlight, and selection is matched by equality rather than
        // identity.
        holder.bind(masters[position], masterItemType, !masterItemType.isShort() && selected == masters[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MasterViewHolder {
        // Inflating against parent without attaching gives the view layout params from that
        // parent, and the next lines rely on them being non-null.
        val v = LayoutInflater.from(cardView.context).inflate(masterItemType.itemLayoutId(), parent, false)
        val layoutParams = v.layoutParams
        layoutParams.width = itemWidth
        v.layoutParams = layoutParams
        return MasterViewHolder(v).also {
            it.setItemClickListener(this)
        }
    }

    override fun getItemCount() = masters.size

    /**
     * A click on the already-selected row does nothing and fires no callback; otherwise the old
     * row is rebound only if it is still in the list.
     */
    override fun onItemClick(position: Int) {
        val newItem = masters[position]
        if (newItem != selected){
            val oldSelected = selected
            selected = newItem
            indexOf(oldSelected)?.let {
                notifyItemChanged(it)
            }

            notifyItemChanged(position)
            listener?.onMasterChanged(newItem)
        }
    }

    private fun indexOf(item: NorraRiaRoomMasterInfo?): Int? {
        return masters.indexOfFirst {
            it == item
        }.takeIf { it >= 0 }
    }

    /**
     * If no uid matches, the selection stays as it is, but the listener still hears the current
     * value, which may be null; no row is rebound here.
     */
    fun selectByUid(uid: Long) {
        masters.find { it.uid == uid }?.let {
            selected = it
        }
        listener?.onMasterChanged(selected)
    }

    fun updateMasters(masters: List<NorraRiaRoomMasterInfo>) {
        val oldList = this.masters
        this.masters = masters
        // Falls back to the first item when the old choice is gone or was null, and to null for an
        // empty list; the listener is not told.
        val oldSelected = selected
        // 尽量维持刷新前的选择
        selected = masters.find {
            oldSelected != null && it.uid == oldSelected.uid
        } ?: masters.firstOrNull()

        // Rows are matched by uid and rebound when their contents or their selection differ; item
        // width is not recomputed.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = masters.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].uid == masters[newItemPosition].uid
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == masters[newItemPosition] &&
                        (oldList[oldItemPosition] == oldSelected) == (masters[newItemPosition] == selected)
            }
        }).dispatchUpdatesTo(this)
    }
}
