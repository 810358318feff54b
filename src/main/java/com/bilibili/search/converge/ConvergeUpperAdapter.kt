/*
 * Shows a list of up-user items in a RecyclerView, inflating one row per item and binding each row
 * to its item. The list is replaced as a whole, and the whole view is refreshed.
 */
package com.bilibili.search.converge

import android.view.LayoutInflater
import android.view.ViewGroup
import app.Res.ResLayouts
import com.bilibili.search.api.converge.ConvergeUpperItem

class ConvergeUpperAdapter(f: ConvergeHost) : ConvergeAdapter<ConvergeUpperViewHolder>(f) {

    private val upperList = ArrayList<ConvergeUpperItem>()

    /**
     * A null or empty list leaves the data empty, and notifyDataSetChanged runs in every case so
     * stale rows go away.
     */
    fun setUpperList(list: List<ConvergeUpperItem>?) {
        upperList.clear()
        if (!list.isNullOrEmpty()) {
            upperList.addAll(list)
        }
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConvergeUpperViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(ResLayouts.bili_app_item_search_converge_upuser, parent, false)
        return ConvergeUpperViewHolder(itemView, this)
    }

    override fun getItemCount(): Int = upperList.size

    override fun onBindViewHolder(holder: ConvergeUpperViewHolder, position: Int) {
        holder.bind(upperList[position])
    }


}
