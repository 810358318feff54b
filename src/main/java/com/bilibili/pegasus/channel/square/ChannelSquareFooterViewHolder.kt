/*
 * Builds the footer row of the channel square list from its layout. Tapping anywhere on the row
 * records a discover-more click and then opens the channel discover screen.
 */
package com.bilibili.pegasus.channel.square

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import common.R

import com.bilibili.pegasus.channel.ChannelEventReporter
import com.bilibili.pegasus.channel.discover.ChannelDiscoverActivity

class ChannelSquareFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun createFooter(parent: ViewGroup): ChannelSquareFooterViewHolder {
            return ChannelSquareFooterViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_channel_item_square_promo_more_footer, parent, false))
        }
    }

    /**
     * The listener is set once, at construction, because the footer binds no data and keeps no
     * state.
     */
    init {
        itemView.setOnClickListener { v ->
            ChannelEventReporter.reportDiscoverMoreClick()
            ChannelDiscoverActivity.start(v.context)
        }
    }
}
