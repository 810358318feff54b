/*
 * Lays out the channel square as one flat list: the square promos first, then a single footer row,
 * then one cell per region. getItemViewType, getItemCount and toRegionIndex all rely on this
 * ordering, so they must change together. With no info set the list is empty. setInfo only swaps
 * the data, so the caller must then call notifyDataSetChanged, as SquareFragment does.
 */
package com.bilibili.pegasus.channel.square

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.bilibili.lib.ui.BaseFragment
import com.bilibili.pegasus.api.model.ChannelSquareInfo

class SquareAdapter (private val fragment: BaseFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder> (){

    private var info: ChannelSquareInfo? = null
    fun setInfo(info: ChannelSquareInfo?) {
        this.info = info
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PROMO -> ChannelSquarePromoViewHolder.createPromo(fragment, parent)
            TYPE_FOOTER -> ChannelSquareFooterViewHolder.createFooter(parent)
            TYPE_REGION -> CategoryViewHolder.create(parent)
            else -> ChannelSquarePromoViewHolder.createPromo(fragment, parent)
        }
    }

    fun isLastPromoOrFooter(holder: RecyclerView.ViewHolder) : Boolean{
        val position = holder.adapterPosition

        // size is the last promo index, or -2 when promos are null; for example, 3 promos give 2,
        // so positions 0 and 1 return true and position 2 falls through to the footer check.
        val size: Int = (info?.squarePromos?.size?: -1) - 1
        if (position < size || holder.itemViewType == TYPE_FOOTER) {
            return true
        }

        return false
    }

    override fun getItemCount(): Int {
        // The +1 counts the footer row even when both lists are null or empty; for example, 3
        // promos and 8 regions give 12 rows.
        return info?.let {
            (it.regions?.size?: 0) + (it.squarePromos?.size ?: 0) + 1
        } ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChannelSquarePromoViewHolder) {
            info?.squarePromos?.getOrNull(position)?.let {
                holder.bind(it)
            }
        } else if (holder is CategoryViewHolder) {
            info?.regions?.getOrNull(toRegionIndex(position))?.let {
                holder.bind(it)
            }
        }
    }

    // Regions come after the promos and the footer
    private fun toRegionIndex(position: Int) : Int {
        // For example, with 3 promos the footer sits at position 3, so position 4 maps to region
        // index 0.
        return position - 1 - (info?.squarePromos?.size?: 0)
    }

    override fun getItemViewType(position: Int): Int {
        val size = info?.squarePromos?.size?: 0

        // With no promos, position 0 is the footer and regions start at 1.
        return if (position < size) {
            TYPE_PROMO
        } else if (position == size) {
            TYPE_FOOTER
        } else {
            TYPE_REGION
        }
    }

    companion object ViewType {
        const val TYPE_PROMO = 1001
        const val TYPE_FOOTER = 1004
        const val TYPE_REGION = 1003
    }
}
