/*
 * Shows Dm items as a vertical recycler list and passes each item bound by the inner list to the
 * listener's hide. The panel title is the first item's card tag.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import app.player.AdRecyclerAdapter
import app.player.RecyclerPanel
import com.bilibili.ad.adview.videodetail.panel.model.Dm

class DmListAdapter(items: List<Dm>?) : AdRecyclerAdapter<Dm>(items) {

    /**
     * Creates a new DanmuListAdapter on each call and gives it the same items this adapter holds.
     * Its onBind callbacks go to listener.hide and are dropped while no listener is set.
     */
    override fun bindRecycler(tAbsListPanel: RecyclerPanel<Dm>, recyclerView: RecyclerView) {
        val danmuListAdapter = DanmuListAdapter(tAbsListPanel)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        danmuListAdapter.setItems(items)
        recyclerView.adapter = danmuListAdapter
        danmuListAdapter.setListener(object : DanmuListAdapter.OnBindListener {
            override fun onBind(dm: Dm) {
                if (listener != null) {
                    listener!!.hide(dm)
                }
            }
        })
    }

    /**
     * Gives the first item's card adTag, or null when items are null or empty or the tag is empty.
     * The first item must have a non-null card, since the !! throws otherwise.
     */
    override fun getTitle(): String? {
        if (!items.isNullOrEmpty()) {
            if (!items!![0].card!!.adTag.isNullOrEmpty()) {
                return items!![0].card!!.adTag
            }
        }
        return null
    }
}
