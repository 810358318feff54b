/*
 * Hosts the channel square list in a four-column grid and shows the ChannelSquareInfo handed in
 * through showInfo. The last info is kept, so a recreated view repopulates immediately instead of
 * showing the loading state. A pull-to-refresh or a refresh call starts the refresh indicator,
 * scrolls to the top and asks the listener to reload. The fragment registers with CallbackRegistry
 * in onCreate and unregisters in onDestroy. Each registry event reapplies the card background
 * colour.
 */
package com.bilibili.pegasus.channel.square

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import app.player.AppResources4
import com.bilibili.lib.ui.LegacyRecyclerFragment
import app.player.CallbackRegistry
import app.player.ChannelSquareHelper
import app.player.ImageScrollListener
import app.player.PageTrackUtils
import app.player.ThemeUtils
import app.player.ThumbnailLoader
import app.player.TrackablePage

import com.bilibili.lib.image.ImageLoader
import com.bilibili.pegasus.api.model.ChannelSquareInfo

class SquareFragment : LegacyRecyclerFragment(), CallbackRegistry.Listener, TrackablePage, Refreshable {
    private var adapter: SquareAdapter? = null
    fun getAdapter(): SquareAdapter? {
        return adapter
    }

    private var info: ChannelSquareInfo? = null

    private var listener: ChannelSquareFragment? = null
    fun setListener(listener: ChannelSquareFragment?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CallbackRegistry.getInstance().register(this)
    }

    override fun onViewCreated(view: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Promos and the footer span all 4 columns and each region takes 1, so regions sit four to
        // a row.
        val layoutManager = GridLayoutManager(view?.context, 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = adapter?.getItemViewType(position)
                return if (type == SquareAdapter.TYPE_PROMO || type == SquareAdapter.TYPE_FOOTER) {
                    4
                } else if (type == SquareAdapter.TYPE_REGION) {
                    1
                } else {
                    4
                }
            }
        }

        // The adapter outlives view recreation, so one instance serves this fragment for its whole
        // life.
        if (adapter == null) {
            adapter = SquareAdapter(this)
        }

        // Without data yet, the refresh indicator shows; with cached data, the data goes straight
        // to the adapter without scrolling.
        if (info == null) {
            setRefreshStart()
        } else {
            this.showInfo(info!!, false)
        }

        view?.apply {
            visibility  = android.view.View.VISIBLE
            // Qualified because, inside apply, a bare adapter refers to the RecyclerView's own
            // property.
            adapter = this@SquareFragment.adapter
            this.layoutManager = layoutManager
            setBackgroundResource(AppResources4.ColorIds.daynight_color_background_card)
            // The divider is half a dp thick, converted to pixels.
            addItemDecoration(DividerDecoration(AppResources4.ColorIds.daynight_color_divider_line_for_white, ThumbnailLoader.dpToPx(0.5f), this@SquareFragment, layoutManager))
            addOnScrollListener(ImageScrollListener())
        }

    }
    override fun onEvent() {
        // Re-resolves the colour from the current context instead of relying on the resource set
        // in onViewCreated.
        recyclerView?.setBackgroundColor(ThemeUtils.resolveColor(context, AppResources4.ColorIds.daynight_color_background_card))
    }

    override fun onRefresh() {
        super.onRefresh()
        setRefreshStart()
        recyclerView?.scrollToPosition(0)
        listener?.reload()
    }

    override fun showErrorTips() {
        super.showErrorTips()
        setRefreshCompleted()
        // The list stays hidden after an error until showInfo makes it visible again.
        recyclerView?.visibility = android.view.View.GONE
    }

    fun showInfo(info: ChannelSquareInfo, scroll : Boolean) {
        setRefreshCompleted()
        hideErrorTips()
        ChannelSquareHelper.reportSquareInfo(info)
        recyclerView?.visibility = android.view.View.VISIBLE
        // The info is cached before the adapter is notified, so a later view recreation shows the
        // same data.
        this.info = info
        adapter?.setInfo(info)
        adapter?.notifyDataSetChanged()
        // Only explicit callers ask for the scroll; the cached redisplay in onViewCreated passes
        // false.
        if(scroll) recyclerView?.scrollToPosition(0)
    }

    override fun refresh() {
        onRefresh()
    }

    override fun onDestroy() {
        CallbackRegistry.getInstance().unregister(this)
        super.onDestroy()

        //release it
        ImageLoader.getInstance().release()
    }

    override fun getPageName(): String {
        // Fixed page id used for page tracking; getPageParams adds no extra parameters.
        return "traffic.channel-square.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    companion object {
    }
}
