/*
 * Shows at most four recommend items in a grid, with each cell fixed at 160 dp wide, and forwards
 * taps to an optional click listener. Unlike RecommendAdapter, it sends no shown-item reports.
 */
package app.player

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter

import kotlin.math.min

class RecommendGridAdapter : RecyclerView.Adapter<RecommendViewHolder>() {
    private var listener: OnItemClickListener? = null
    private val items = mutableListOf<NorraRiaRecommendListV2.RecommendItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_live_layout_recommend_item, parent, false)
        // The width is set only when the inflated params are GridLayoutManager ones; otherwise the
        // cell keeps the width from its layout.
        val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams
        layoutParams?.apply {
            width = LiveEventReporter.dipToPx(parent.context, 160f)
            view.layoutParams = layoutParams
        }
        return RecommendViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Caps the count, so a list of 10 shows 4 items and a list of 2 shows 2; positions above 3
        // are never bound.
        return min(items.size, RECOMMEND_MAX_COUNT)
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, listener, position)
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setItems(list: ArrayList<NorraRiaRecommendListV2.RecommendItem>) {
        items.clear()
        // The whole list is kept, even past the cap, so the visible cells are always the first
        // four items of the list.
        items.addAll(list)
        notifyDataSetChanged()
    }

    companion object {
        private const val RECOMMEND_MAX_COUNT = 4
    }
}
