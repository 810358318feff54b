/*
 * Holds the video list for a RecyclerView and lets callers replace, append to or clear it, each
 * with a matching change notification.
 */
package com.bilibili.search.converge

import android.view.LayoutInflater
import android.view.ViewGroup
import app.Res.ResLayouts
import com.bilibili.search.api.SearchVideoItem

class ConvergeVideoAdapter(f: ConvergeHost) : ConvergeAdapter<SearchVideoViewHolder>(f) {
    private val videoList = ArrayList<SearchVideoItem>()

    /**
     * The view is notified only when the new list is non-empty; a null or empty list clears the
     * data without a notification.
     */
    fun setVideoList(list: List<SearchVideoItem>?) {
        videoList.clear()
        if (!list.isNullOrEmpty()) {
            videoList.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun appendVideoList(list: List<SearchVideoItem>?) {
        if (!list.isNullOrEmpty()) {
            // Read before addAll. For example, 10 existing items plus 5 new ones calls notifyItemRangeInserted(10, 5).
            val index = videoList.size
            videoList.addAll(list)
            notifyItemRangeInserted(index, list.size)
        }
    }

    fun clearVideoList() {
        // The size is read before clearing so that the removal covers every previous row; for
        // example, 7 items give notifyItemRangeRemoved(0, 7).
        val index = videoList.size
        videoList.clear()
        notifyItemRangeRemoved(0, index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchVideoViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(ResLayouts.bili_app_item_search_converge_video, parent, false)
        return SearchVideoViewHolder(itemView, this)
    }

    override fun getItemCount(): Int = videoList.size

    override fun onBindViewHolder(holder: SearchVideoViewHolder, position: Int) {
        holder.bind(videoList[position])
    }


}
