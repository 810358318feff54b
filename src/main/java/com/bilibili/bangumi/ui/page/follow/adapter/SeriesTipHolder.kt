/*
 * Builds and binds a list row that tips about series items, showing up to three covers and a fixed
 * message. Tapping the row or a cover runs showDialog, which logs a click and opens a
 * SeriesTipDialog. The close icon and the dialog's close button both run closeTip, which logs,
 * clears the adapter's series tip and sends hideFollow(type). A type of 1 picks the my-bangumi
 * event ids; any other value picks the my-favorite-cinema ids.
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
import app.player.SeasonEventReporter
import com.bilibili.bangumi.data.page.follow.FollowApiRepository
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.data.page.follow.entity.SeriesItem
import com.bilibili.bangumi.ui.page.follow.SeriesTipDialog
import com.facebook.drawee.view.SimpleDraweeView
import rx.android.schedulers.AndroidSchedulers

class SeriesTipHolder private constructor(private val type: Int, private val adapter: BangumiCommonCollectionAdapter, private val view: View, private val fragment: Fragment) : CallbackViewHolder(view, adapter) {

    /**
     * Holds a copy of the last bound list, cleared and refilled on each bind so a recycled holder
     * keeps no stale items.
     */
    private val mItems = ArrayList<SeriesItem>()
    /**
     * Holds the last dialog opened; each showDialog replaces it with a new instance.
     */
    private var dialog: SeriesTipDialog? = null

    fun bind(item: List<SeriesItem>?) {
        // report the tip exposure
        EventTracker.reportShow(if (type == 1)   "pgc.my-bangumi.series-tip.0.show"  else   "pgc.my-favorite-cinema.series-tip.0.show"   , null, null, null)
        val closeIcon = view.findViewById(R.id.iv_close) as ImageView
        val tipText = view.findViewById(R.id.tv_tip) as TextView
        val recyclerView = view.findViewById(R.id.rv_cover) as RecyclerView
        mItems.clear()
        if (item != null) {
            mItems.addAll(item)
        }
        // Only the first three items become covers: 5 items give items 0 to 2, and 2 items give
        // both. addAll copies the elements, so covers stays fixed when the next bind clears
        // mItems.
        val covers = mutableListOf<SeriesItem>()
        if (mItems.size > 3) {
            covers.addAll(mItems.subList(0, 3))
        } else {
            covers.addAll(mItems)
        }
        // Each bind sets a fresh adapter and a horizontal layout manager, replacing those from the
        // previous bind.
        val coverAdapter = CoverAdapter(covers)
        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = coverAdapter
        tipText.text = view.context.getString(R.string.bangumi_fav_have_series_bangumi)
        closeIcon.setOnClickListener { closeTip() }
        // The whole row opens the dialog; CoverViewHolder sets the same action on each cover view.
        view.setOnClickListener { showDialog() }
    }

    private fun closeTip() {
        SeasonEventReporter.reportSeasonEvent(if (type == 1)   "pgc.my-bangumi.series-tip.close.click"  else   "pgc.my-favorite-cinema.series-tip.close.click"   , null)
        // clearSeries runs before the request without waiting for it; both callbacks ignore the
        // result, which is delivered on the main thread.
        adapter.clearSeries()
        FollowApiRepository.hideFollow(type).observeOn(AndroidSchedulers.mainThread()).subscribe(SuccessCallback, ErrorCallback)
    }

    private fun showDialog() {
        SeasonEventReporter.reportSeasonEvent(if (type == 1)   "pgc.my-bangumi.series-tip.0.click"  else   "pgc.my-favorite-cinema.series-tip.0.click"   , null)
        dialog = SeriesTipDialog.newInstance(type)
        // Closing from inside the dialog follows the same path as the row's icon, including its
        // click event.
        dialog?.setOnCloseClickListener(View.OnClickListener { closeTip() })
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
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bangumi_item_follow_tip_cover, parent, false)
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
        private val TIP_LAYOUT = R.layout.bangumi_item_follow_series_tip

        val tipLayout: Int
            get() = TIP_LAYOUT

        /**
         * Inflates against the parent for layout params without attaching; the Fragment supplies
         * the child fragment manager for dialogs.
         */
        @JvmStatic
        fun create(parent: ViewGroup, type: Int, adapter: BangumiCommonCollectionAdapter, context: Fragment): SeriesTipHolder {
            val view = LayoutInflater.from(parent.context).inflate(tipLayout, parent, false)
            return SeriesTipHolder(type, adapter, view, context)
        }
    }
}
