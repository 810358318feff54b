/*
 * Shows the full recommend list in a RecyclerView and reports each item the first time it is
 * attached to the window. One listener receives both clicks and these reports. setItems replaces
 * the list and starts the reporting over.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2

class RecommendAdapter : RecyclerView.Adapter<RecommendViewHolder>() {
    private var listener: OnItemBindListener? = null
    private val items = mutableListOf<NorraRiaRecommendListV2.RecommendItem>()
    /**
     * Highest position already reported; -1 means none yet, so position 0 is reported on its first
     * attach.
     */
    private var lastBoundPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_live_layout_recommend_item, parent, false)
        return RecommendViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        val item = items[position]
        // Clicks go to the same listener that gets the shown-item reports, since
        // OnItemBindListener extends OnItemClickListener.
        holder.bind(item, listener, position)
    }

    fun setListener(listener: OnItemBindListener?) {
        this.listener = listener
    }

    // reports an item only when its position goes past the furthest one reported so far
    override fun onViewAttachedToWindow(holder: RecommendViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The mark only grows, so after item 7 is reported, scrolling back to item 2 sends
        // nothing; a holder without an adapter position (-1) never passes the check.
        val position = holder.adapterPosition
        if (position > lastBoundPosition) {
            lastBoundPosition = position
            listener?.onItemBound(items[position], position)
        }
    }

    fun setItems(list: ArrayList<NorraRiaRecommendListV2.RecommendItem>) {
        items.clear()
        items.addAll(list)
        // Resetting the mark lets every item of the new list be reported again as it appears.
        lastBoundPosition = -1
        notifyDataSetChanged()
    }
}
