package com.bilibili.bangumi.ui.page.follow.adapter

import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.CallbackViewHolder
import app.player.PageKeys
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The follow list's tip on wanted seasons that have started (the reply's "want"): how many, and
 * the first three covers, each opening its season.
 */
class FollowTipHolder private constructor(private val type: Int, adapter: BangumiCommonCollectionAdapter, private val view: View,
                                          private val fragment: Fragment) : CallbackViewHolder(view, adapter) {

    fun bind(items: List<ItemData>?) {
        val list = items ?: emptyList()
        view.findViewById<View>(ResourceIds2.Id.iv_close).visibility = View.GONE
        view.findViewById<TextView>(ResourceIds2.Id.tv_tip).text =
                view.context.getString(ResourceIds2.Strings.bangumi_fav_want_on_air, list.size)
        val recyclerView = view.findViewById<RecyclerView>(ResourceIds2.Id.rv_cover)
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = CoverAdapter(list.take(3))
    }

    private inner class CoverAdapter(private val covers: List<ItemData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(ResourceIds2.LayoutIds.bangumi_item_follow_tip_cover, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = covers[position]
            val cover = holder.itemView as SimpleDraweeView
            BangumiHelper.loadImageUrl(item.squareCover, cover)
            cover.setOnClickListener {
                val source = if (type == 1) PageKeys.myBangumi else PageKeys.myFavoriteCinema
                fragment.parentFragment?.startActivityForResult(
                        BangumiRouter.buildDetailIntent(fragment.context, item.seasonId.toString(), 7, 0, source, 0, null), 1001)
            }
        }

        override fun getItemCount(): Int = covers.size
    }

    companion object FACTORY {
        @JvmStatic
        fun create(parent: ViewGroup, type: Int, adapter: BangumiCommonCollectionAdapter, fragment: Fragment): FollowTipHolder {
            val view = LayoutInflater.from(parent.context).inflate(ResourceIds2.LayoutIds.bangumi_item_follow_tip, parent, false)
            return FollowTipHolder(type, adapter, view, fragment)
        }
    }
}
