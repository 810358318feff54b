/*
 * Adapts a list of channels to ChannelItemViewHolder rows. Each row's click reports a
 * related-channel click, together with this adapter's channelId.
 */
package com.bilibili.pegasus.channel.detail

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.channel.ChannelEventReporter

class ChannelListAdapter(private val channelId: Long) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null means zero rows. Assigning this does not call notifyDataSetChanged, so callers must
     * trigger the refresh themselves.
     */
    var items: List<ChannelDataItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChannelItemViewHolder.createViewHolder(parent)
    }

    override fun getItemCount() = items?.size ?: 0
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ChannelItemViewHolder)?.let { viewHolder ->
            items?.get(position)?.let { item ->
                viewHolder.bind(item) { ChannelEventReporter.reportRelatedChannelClick(item,channelId) }

            }

        }
    }
}
