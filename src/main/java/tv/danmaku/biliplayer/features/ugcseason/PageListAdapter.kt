/*
 * Binds a nullable list of video parts to RecyclerView rows, one title per row, and highlights the
 * row at the current index by marking it selected. The owner registers a click listener before
 * rows are created, because each holder captures the listener when it is built. The owner then
 * calls setCurrentIndex to move the highlight.
 */
package tv.danmaku.biliplayer.features.ugcseason

import android.content.Context
import android.content.res.ColorStateList
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.player.R
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo

class PageListAdapter(private val context: Context, private val dataList: List<PlayerUgcVideo.VideoPart>?) : RecyclerView.Adapter<PageListAdapter.PageViewHolder>() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var itemClickListener: OnItemClickListener? = null
    /**
     * The row that bind marks as selected; it starts at the first row.
     */
    private var currentIndex: Int = 0

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setCurrentIndex(index: Int) {
        // Indexes from 0 through the list size are kept, and anything else becomes 0, so size 5
        // with index 7 gives 0. notifyDataSetChanged then rebinds every row, so the old highlight
        // clears and the new one shows.
        currentIndex = if (index in 0..(dataList?.size ?: 0)) index else 0
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        return PageViewHolder.create(parent, inflater, itemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: PageViewHolder, i: Int) {
        // Never reached with a null list, because getItemCount is then 0.
        dataList?.let { dataList ->
            viewHolder.bind(dataList[i], i == currentIndex)
        }
    }

    /**
     * ViewHolder
     */
    class PageViewHolder(itemView: View, itemClickListener: OnItemClickListener?) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val containerView = itemView.findViewById<LinearLayout>(R.id.container)
        private val titleColor: ColorStateList = itemView.resources.getColorStateList(R.color.selector_bplayer_text_color_compound_button)

        init {
            // adapterPosition is read at click time rather than bind time, so a recycled row
            // reports the position it currently shows.
            itemView.setOnClickListener { v -> itemClickListener?.onItemClick(v, adapterPosition) }
        }

        /**
         * Every property is set on each bind because holders are recycled; the row's isSelected
         * state drives the selector color list applied to the title.
         */
        fun bind(episode: PlayerUgcVideo.VideoPart, isSelected: Boolean) {
            containerView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            titleView.text = episode.title
            titleView.setTextColor(titleColor)
            itemView.isSelected = isSelected
            containerView.setBackgroundResource(R.drawable.bili_player_control_list_item_background)
        }

        companion object {
            fun create(parent: ViewGroup, layoutInflater: LayoutInflater, itemClickListener: OnItemClickListener?): PageViewHolder {
                val view = layoutInflater.inflate(R.layout.bili_app_player_ugs_season_page_list_item, parent, false)
                return PageViewHolder(view, itemClickListener)
            }
        }
    }
}
