package com.bilibili.bangumi.ui.page.follow

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds2
import app.player.ToastHelper
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.ui.page.follow.adapter.FollowItemViewHolder2
import rx.android.schedulers.AndroidSchedulers

/**
 * The seasons that the follow list thinks were seen to the end (the watched tip): all checked at
 * first; the confirm button moves the checked ones to "watched" (status 3) and reloads the list.
 */
class WatchedTipDialog : DialogFragment() {
    private var items: List<ItemData> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(ResourceIds2.LayoutIds.bangumi_dialog_follow_tip, container, false)
        val type = arguments?.getInt("type") ?: 1
        items = arguments?.getParcelableArrayList<ItemData>("items") ?: emptyList<ItemData>()
        items.forEach { it.isSelect = true }
        view.findViewById<TextView>(ResourceIds2.Id.title).text = getString(
                if (type == 1) ResourceIds2.Strings.bangumi_fav_maybe_seen_bangumi else ResourceIds2.Strings.bangumi_fav_maybe_seen_cinema, items.size)
        val recycler = view.findViewById<RecyclerView>(ResourceIds2.Id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = object : RecyclerView.Adapter<FollowItemViewHolder2>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    FollowItemViewHolder2.create(parent, 1, type, null, this@WatchedTipDialog)

            override fun onBindViewHolder(holder: FollowItemViewHolder2, position: Int) = holder.bind(items[position])

            override fun getItemCount() = items.size
        }
        view.findViewById<View>(ResourceIds2.Id.close).setOnClickListener { dismiss() }
        view.findViewById<View>(ResourceIds2.Id.confirm).setOnClickListener { markWatched() }
        return view
    }

    private fun markWatched() {
        val ids = items.filter { it.isSelect }.map { it.seasonId.toString() }
        if (ids.isEmpty()) {
            dismiss()
            return
        }
        val list = parentFragment as? FollowListFragment
        val context = context?.applicationContext
        EntranceRepository.updateFollowStatuses(3, ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ToastHelper.showShort(context, it?.toast ?: context?.getString(ResourceIds2.Strings.bangumi_follow_update_success))
                    list?.reload()
                }, {
                    ToastHelper.showShort(context, ResourceIds2.Strings.no_radio_wave)
                })
        dismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int, items: ArrayList<ItemData>): WatchedTipDialog {
            val dialog = WatchedTipDialog()
            val args = Bundle()
            args.putInt("type", type)
            args.putParcelableArrayList("items", items)
            dialog.arguments = args
            return dialog
        }
    }
}
