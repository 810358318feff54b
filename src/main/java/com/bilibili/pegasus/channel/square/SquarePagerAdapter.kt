/*
 * Feeds a pager with one page per channel: id 0 maps to the shared SquareFragment and every other
 * id gets a new DetailFragment. getItem first looks for an existing fragment by a tag built from
 * currentPosition and the channel id, and creates one only on a miss. setChannels swaps the list.
 * getItemPosition then maps each live fragment to its channel's new index, or POSITION_NONE when
 * that channel is gone. Clicks inside detail pages are reported with the channel's index and a
 * flag saying whether that id was clicked before.
 */
package com.bilibili.pegasus.channel.square

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.bilibili.pegasus.api.model.Channel
import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.channel.ChannelEventReporter
import com.bilibili.pegasus.channel.detail.ChannelItemClickListener
import com.bilibili.pegasus.channel.detail.DetailFragment

class SquarePagerAdapter (
        fm: FragmentManager,
        private var channels: List<Channel>,
        private val squareFragment: SquareFragment) : FragmentPagerAdapter(fm) {

    private var currentPosition = 0
    private val fragmentManager = fm

    fun setCurrentPosition(position: Int) {
        this.currentPosition = position
    }

    override fun getItem(position: Int): Fragment? {
        // Out-of-range positions return null here, while getItemId and getPageTitle index directly
        // and throw for them.
        val channel = channels.getOrNull(position) ?: return null
        return findFragment(channel.id)?: createFragment(channel)
    }

    override fun getItemId(position: Int): Long {
        // Item ids are channel ids, so a page's identity follows its channel rather than its slot.
        return channels[position].id
    }

    fun setChannels(newChannels: List<Channel>) {
        this.channels = newChannels
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return channels[position].name
    }

    override fun getCount(): Int {
        return channels.size
    }


    override fun getItemPosition(f: Any): Int {
        // For example, with ids [0, 5, 9], a detail page for 9 returns 2, the square page returns
        // 0, and a page for a removed id returns POSITION_NONE so the pager drops it.
        return when (f) {
            is DetailFragment -> indexOfChannel(f.getChannelId()).takeIf { it >= 0 } ?: POSITION_NONE
            is SquareFragment -> indexOfChannel(0L).takeIf { it >= 0 } ?: POSITION_NONE
            else -> POSITION_NONE
        }
    }

    companion object {
        fun find(fm: FragmentManager, position: Int, id: Long): Fragment? {
            return fm.findFragmentByTag("android:switcher:$position:$id")
        }
    }

    fun findFragment(channelId: Long): Fragment?{
        return Companion.find(fragmentManager, currentPosition, channelId)
    }

    fun indexOfChannel(channelId: Long): Int {
        // Returns -1 when the id is absent and the first match when ids repeat.
        return channels.map { it.id }.toLongArray().indexOf(channelId)
    }

    fun createFragment(channel: Channel): Fragment  {
        // Every channel with id 0 reuses the single SquareFragment passed to the constructor.
        return if (channel.id == 0L) {
            squareFragment
        } else {
            DetailFragment().apply {
                arguments = Bundle().also { bundle ->
                    bundle.putParcelable("channel_data", ChannelDataItem(channel))
                    // Both page ids are passed as arguments, so the detail page can read where it
                    // was opened from.
                    bundle.putString("from_spmid", "traffic.channel-detail.0.0")
                    bundle.putString("channel_converge_page_from", "traffic.channel-square.0.0")
                }

                // listener is set during construction, so it is ready by the time getItem calls
                // this.
                setItemClickListener(listener)
            }
        }
    }

    private val listener = object  : ChannelItemClickListener {
        override fun onItemClick(channel: ChannelDataItem) {
            ChannelEventReporter.reportSubscribeChannelShow(channel.id.toString(), indexOfChannel(channel.id), testAndMarkShown(channel.id))
        }
    }

    /**
     * Gains one entry per distinct clicked channel id and is never cleared while this adapter
     * lives.
     */
    private val shownChannels : MutableMap<Long, Boolean> = mutableMapOf()
    private fun testAndMarkShown(channelId: Long) : Boolean {
        // For example, two clicks on channel 7 report false, then true.
        val shown = shownChannels[channelId]?: false
        shownChannels[channelId] = true
        return shown
    }
}
