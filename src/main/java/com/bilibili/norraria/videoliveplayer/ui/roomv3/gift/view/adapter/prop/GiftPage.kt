/*
 * Wraps one four-column grid RecyclerView and its GiftPropAdapter, so a pager can show a single
 * page of gifts. The constructor builds both before anything else can touch the fields, so the
 * null checks in init pass on every new instance. The pager attaches the grid through view, and
 * setGifts passes this page's slice to the adapter, ignoring a null list.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.adapter.prop

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig

internal class GiftPage(context: Context, screenMode: PlayerScreenMode) {

    private var recyclerView: RecyclerView? = null
    var adapter: GiftPropAdapter? = null
        private set

    init {
        if (recyclerView == null) {
            recyclerView = RecyclerView(context)
            val layoutManager = GridLayoutManager(context, 4)
            // When the grid is detached from the window, for example when the pager removes this
            // page, its child views go back to the recycle pool.
            layoutManager.setRecycleChildrenOnDetach(true)
            recyclerView!!.layoutManager = layoutManager
            recyclerView!!.overScrollMode = View.OVER_SCROLL_NEVER
            recyclerView!!.isVerticalScrollBarEnabled = false
        }
        if (adapter == null) {
            adapter = GiftPropAdapter(screenMode)
            // Stable ids come from GiftPropAdapter.getItemId, which returns the position.
            adapter!!.setHasStableIds(true)
            recyclerView!!.adapter = adapter
        }
    }

    val view: View?
        get() = recyclerView

    fun setGifts(gifts: List<NorraRiaGiftConfig>?) {
        if (gifts != null && adapter != null) {
            adapter!!.setGifts(gifts)
        }
    }

}
