package com.bilibili.pegasus.channel

import android.support.v4.app.Fragment
import app.player.ActionListener
import app.player.PromoIndexFragment
import com.bilibili.pegasus.api.model.ChannelDataItem

/**
 * A page of a channel's pager: an operation tab's cards (PromoIndexFragment) as a PageHost. The
 * pager gives it its tab id as title, the channel and the header's visible height; the listener
 * hears, once, that a refresh's load ended.
 */
open class ChannelTabFragment : PromoIndexFragment(), ChannelItemListener {
    override var title: String = ""

    override val fragment: Fragment
        get() = this

    private var listener: ActionListener? = null

    override fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    override fun onLoadEnd() {
        listener?.onComplete()
        listener = null
    }

    override fun reload() {
        onRefresh()
    }

    /** The list starts below the channel's header, whose visible height this is. */
    override fun setPosition(position: Int) {
        recyclerView?.let { it.setPadding(it.paddingLeft, position, it.paddingRight, it.paddingBottom) }
    }

    override fun onChannelItemSelected(channel: ChannelDataItem) {
        arguments?.putParcelable("channel_data", channel)
    }
}
