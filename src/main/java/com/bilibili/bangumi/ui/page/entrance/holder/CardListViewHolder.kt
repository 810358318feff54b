/*
 * Shows a horizontal row of cards inside one item of an outer list. create inflates a
 * RecyclerView, gives it a horizontal LinearLayoutManager and a TimelineDecoration, and wraps it
 * in the holder. bind then gives the cards to the PlayReadyCardAdapter, refreshes it, wires up
 * exposure tracking and returns the adapter's subscriptions to the caller.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import rx.subscriptions.CompositeSubscription

/**
 * The root of the inflated layout must be a RecyclerView, because the same view serves as the
 * holder's item view and as the inner list.
 */
class CardListViewHolder private constructor(
        parent: ViewGroup,
        private val recyclerView: RecyclerView,
        private val pageName: String?
) : RecyclerView.ViewHolder(recyclerView) {

    private val adapter = PlayReadyCardAdapter(null)
    private var cards: List<CommonCard>? = null

    init {
        recyclerView.adapter = adapter
    }

    /**
     * Each call replaces the whole card list and redraws every item through notifyDataSetChanged.
     * Exposure tracking is bound again on the same RecyclerView each time.
     */
    fun bind(cards: List<CommonCard>?): CompositeSubscription {
        adapter.cards = cards as MutableList<CommonCard?>
        this.cards = cards
        adapter.notifyDataSetChanged()
        ExposureHelper.bindExposure(pageName ?: "", recyclerView, recyclerView, adapter)
        return adapter.subscriptions
    }

    companion object {

        @JvmField
        val LAYOUT_RES = ResourceIds2.layout.bangumi_item_home_play_ready

        @JvmStatic
        fun create(parent: ViewGroup, pageName: String?): CardListViewHolder {
            val recyclerView = LayoutInflater.from(parent.context).inflate(LAYOUT_RES, parent, false) as RecyclerView
            val context = parent.context
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.addItemDecoration(TimelineDecoration(context))
            return CardListViewHolder(parent, recyclerView, pageName)
        }
    }
}
