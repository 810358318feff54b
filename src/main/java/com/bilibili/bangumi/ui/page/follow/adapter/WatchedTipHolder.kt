/*
 * Builds and binds a list row that tips about watched items, with up to three covers and a count
 * message. Tapping the row or a cover runs showDialog, which opens a WatchedTipDialog with the
 * full bound list. The close icon logs a click, clears the adapter's watch list and sends
 * unfollow(type), ignoring the result. A type of 1 picks the my-bangumi strings and event ids; any
 * other value picks the cinema ones.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.CallbackViewHolder
import app.player.EventTracker
import common.R
import com.bilibili.bangumi.data.page.follow.FollowApiRepository
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.ui.page.follow.WatchedTipDialog
import com.facebook.drawee.view.SimpleDraweeView
import rx.android.schedulers.AndroidSchedulers

class WatchedTipHolder private constructor(val type: Int, val adapter: BangumiCommonCollectionAdapter, private val view: View, private val fragment: Fragment) : CallbackViewHolder(view, adapter) {

    /**
     * Holds every bound item, not just the shown covers; the tip count and the dialog both read
     * it. It is cleared and refilled on each bind.
     */
    private val mItems = ArrayList<ItemData>()
    /**
     * Holds the last dialog opened; each showDialog replaces it with a new instance.
     */
    private var dialog: WatchedTipDialog? = null

    fun bind(items: List<ItemData>?) {
        // report the tip exposure
        EventTracker.reportShow(if (type == 1)   "pgc.my-bangumi.watched-tip.0.show"  else   "pgc.my-favorite-cinema.watched-tip.0.show"   , null, null, null)
        val closeIcon = view.findViewById(R.id.iv_close) as ImageView
        val tipText = view.findViewById(R.id.tv_tip) as TextView
        val recyclerView = view.findViewById(R.id.rv_cover) as RecyclerView
        mItems.clear()
        if (items != null) {
            mItems.addAll(items)
        }
        // Covers are capped at the first three items; addAll copies them, so covers stays fixed
        // when mItems is refilled.
        val covers = mutableListOf<ItemData>()
        if (mItems.size > 3) {
            covers.addAll(mItems.subList(0, 3))
        } else {
            covers.addAll(mItems)
        }
        val coverAdapter = CoverAdapter(covers)
        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = coverAdapter
        // The count uses every item, so 5 bound items show the number 5 beside 3 covers.
        tipText.text = view.context.getString(if (type == 1)   R.string.bangumi_fav_maybe_seen_bangumi  else   R.string.bangumi_fav_maybe_seen_cinema   , mItems.size)
        // No confirmation step: clearWatchList runs before the request, without waiting for the
        // response.
        closeIcon.setOnClickListener { v ->
            // report the close click
            EventTracker.reportClick(if (type == 1)   "pgc.my-bangumi.watched-tip.close.click"  else   "pgc.my-favorite-cinema.watched-tip.close.click"   , null, null, null)
            adapter.clearWatchList()
            // Results are delivered on the main thread and ignored by both callbacks.
            FollowApiRepository.unfollow(type).observeOn(AndroidSchedulers.mainThread()).subscribe(WatchedTipSuccessCallback, WatchedTipErrorCallback)
        }
        view.setOnClickListener { showDialog() }
    }

    /**
     * Reached from the row and from each cover.
     */
    private fun showDialog() {
        EventTracker.reportClick(if (type == 1)   "pgc.my-bangumi.watched-tip.0.click"  else   "pgc.my-favorite-cinema.watched-tip.0.click"   , null, null, null)
        // Gets the whole mItems list, not the three covers.
        dialog = WatchedTipDialog.newInstance(type, mItems)
        dialog?.show(fragment.childFragmentManager, "")
    }

    /**
     * Creates only CoverViewHolder, so the cast in onBindViewHolder holds.
     */
    inner class CoverAdapter(private val coverList: List<ItemData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as CoverViewHolder, position)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): CoverViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bangumi_item_follow_tip_cover, null)
            return CoverViewHolder(view)
        }

        override fun getItemCount(): Int {
            return coverList.size
        }

        fun bindHolder(holder: CoverViewHolder, position: Int) {
            holder.bind(coverList[position])
        }
    }

    inner class CoverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up on first use and reused on later binds.
         */
        private val cover by lazy { itemView.findViewById(R.id.iv_cover) as SimpleDraweeView }

        fun bind(item: ItemData?) {
            BangumiHelper.loadImageUrl(item?.squareCover, cover)
            cover.setOnClickListener { showDialog() }
        }
    }

    companion object {
        private val TIP_LAYOUT = R.layout.bangumi_item_follow_tip

        val tipLayout: Int
            get() = TIP_LAYOUT

        /**
         * Inflates against the parent for layout params without attaching; the Fragment supplies
         * the child fragment manager for dialogs.
         */
        @JvmStatic
        fun create(parent: ViewGroup, type: Int, adapter: BangumiCommonCollectionAdapter, context: Fragment): WatchedTipHolder {
            val view = LayoutInflater.from(parent.context).inflate(tipLayout, parent, false)
            return WatchedTipHolder(type, adapter, view, context)
        }
    }
}
