/*
 * Supplies one page fragment per tab of the current channel to a FragmentPagerAdapter. Fragments
 * are looked up by the pager's tag scheme from containerId and the tab id. They are created
 * through the router from the tab uri only when none is found, and new fragments receive the
 * channel, the source strings and the extra bundle as arguments. Replacing channel first pushes
 * the new channel to existing fragments that implement ChannelItemListener, then calls
 * notifyDataSetChanged.
 */
package com.bilibili.pegasus.channel.detail

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import app.player.ActionListener
import app.player.PageHost
import app.player.PositionListener
import com.bilibili.lib.router.Router
import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.channel.ChannelItemListener

internal class ChannelPagerAdapter(
        private val context: Context,
        private val fragmentManager: FragmentManager,
        channel: ChannelDataItem,
        private val spmidFrom: String? = null,
        private val pageFrom: String? = null,
        private var initPageId: String? = null,
        private val extraBundle: Bundle? = null
) : FragmentPagerAdapter(fragmentManager), PositionListener {
    private var currentPosition = 0
    /**
     * Reads tabs from the channel property on every access, so replacing channel changes the
     * count, titles and ids at once.
     */
    private val tabItems get() = channel.tabs
    var channel = channel
        set(newChannel) {
            field = newChannel
            forEachFragment { (it as? ChannelItemListener)?.onChannelItemSelected(channel) }
            notifyDataSetChanged()
        }

    /**
     * Must match the pager view id used when fragments were tagged. With the default 0, lookups
     * search for the tag android:switcher:0:<tabId>.
     */
    var containerId = 0
    fun setInitPageId(pageId: String?) {
        initPageId = pageId
    }

    override fun setPosition(position: Int) {
        currentPosition = position
        // Only fragments already present in the fragment manager receive the position here.
        // Fragments created later get currentPosition in createFragment.
        forEachFragment { (it as PositionListener?).setPositionOn(currentPosition) }
    }

    fun findFragmentByItemId(id: Long) = findFragment(fragmentManager, containerId, id)

    fun attachCallback(callback: ActionListener) {
        forEachFragment { it?.setListener(callback) }
    }

    override fun getItem(position: Int): Fragment? {
        val item = tabItems?.getOrNull(position) ?: return null
        val fragment = findFragmentByItemId(item.id)
        return fragment ?: createFragment(item)
    }

    override fun getPageTitle(position: Int) = tabItems?.get(position)?.name

    override fun getCount() = tabItems?.size ?: 0
    override fun getItemId(position: Int) = tabItems?.get(position)?.id ?: 0L

    override fun getItemPosition(fragment: Any): Int {
        return if (fragment is PageHost) {
            // The PageHost title holds the tabId assigned in createFragment. A fragment whose tab
            // is gone returns POSITION_NONE and is treated as no longer present after
            // notifyDataSetChanged.
            val i = findTabIndex(fragment.title)
            if (i >= 0) i else POSITION_NONE
        } else POSITION_NONE
    }

    private fun findTabIndex(title: String?) = tabItems?.map { it.tabId }?.indexOf(title) ?: -1

    private fun createFragment(item: ChannelDataItem.ChannelTabItem): Fragment? {
        return (Router.global().with(context).open(item.uri) as? PageHost)?.apply {
            title = item.tabId
        }.also { host ->
            applyArguments(host?.fragment)
            (host as PositionListener?).setPositionOn(currentPosition)
        }?.fragment
    }

    private fun applyArguments(fragment: Fragment?) {
        // Existing arguments are merged into, not replaced. extraBundle goes in first, so the
        // fixed keys below override any of its entries with the same names.
        val arguments: Bundle = fragment?.arguments ?: Bundle()
        extraBundle?.let { arguments.putAll(it) }
        arguments.putParcelable("channel_data", channel)
        arguments.putString("from_spmid", spmidFrom)
        arguments.putString("channel_converge_page_from",pageFrom)
        arguments.putString("init_page_id", initPageId)
        fragment?.arguments = arguments
    }

    private fun PositionListener?.setPositionOn(position: Int) {
        this?.setPosition(position)
    }

    private fun forEachFragment(block: (PageHost?) -> Unit) {
        tabItems?.forEach { block(findFragmentByItemId(it.id) as? PageHost) }
    }

    companion object {
        fun findFragment(fm: FragmentManager, containerId: Int, itemId: Long): Fragment? {
            return fm.findFragmentByTag("android:switcher:$containerId:$itemId")
        }
    }
}
