package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.guard

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.net.beans.guard.BiliLiveGuardTopList
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment

/**
 * The room's guard tab (GuardTab): the anchor's guards by name, a page at a time from the tab view
 * model's guard list; the next page loads when the list reaches its end.
 */
class LiveRoomGuardFragment : LiveRoomFragment() {

    private lateinit var tabViewModel: LiveRoomTabViewModel
    private val guards = ArrayList<JSONObject>()
    private val adapter = GuardAdapter()

    private val guardObserver = Observer<Pair<BiliLiveGuardTopList?, Throwable?>> { result ->
        val page = result?.first ?: return@Observer
        if (tabViewModel.guardRankLoadHelper.isFirstPage) guards.clear()
        page.mList?.let { guards.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@LiveRoomGuardFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) tabViewModel.guardRankLoadHelper.loadNext()
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabViewModel = rootViewModel.viewModelMap[LiveRoomTabViewModel::class.java] as? LiveRoomTabViewModel
                ?: throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")
        tabViewModel.guardRankData.observe(this, "LiveRoomGuardFragment", guardObserver)
        tabViewModel.guardRankLoadHelper.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tabViewModel.guardRankData.removeObserver(guardObserver)
    }

    private inner class GuardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val padding = (parent.resources.displayMetrics.density * 12).toInt()
            val text = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
            }
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = guards[position].getString("uname")
        }

        override fun getItemCount(): Int = guards.size
    }
}
