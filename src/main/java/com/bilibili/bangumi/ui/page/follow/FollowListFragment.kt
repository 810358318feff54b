package com.bilibili.bangumi.ui.page.follow

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import app.player.ItemPagerAdapter2
import app.player.ResourceIds2
import app.player.ToastHelper
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.common.api.BangumiApiPageResponse
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.follow.entity.BangumiMineFollowV2
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.logic.page.follow.BangumiFollowViewModel
import com.bilibili.bangumi.ui.page.follow.adapter.BangumiCommonCollectionAdapter
import com.bilibili.lib.ui.LegacyRecyclerFragment
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * One page of [FollowTabFragment]'s pager: the seasons of one follow status ("status": 1 want,
 * 2 watching, 3 watched) and one list type ("type": 1 bangumi, 2 cinema), loaded a page at a time
 * by its subclass's [loadPage]. In edit mode the page selects its movable seasons and moves them to
 * another status; it tells the parent's [BangumiFollowViewModel] what its bars show.
 */
abstract class FollowListFragment : LegacyRecyclerFragment(), ItemPagerAdapter2.FragmentFactory, FollowListener {
    private val subscriptions = CompositeSubscription()
    private var adapter: BangumiCommonCollectionAdapter? = null
    /** The first page's data: the adapter holds it and appends the next pages to its list. */
    private var followData: BangumiMineFollowV2? = null
    private var viewModel: BangumiFollowViewModel? = null
    private var page = 1
    private var loading = false
    private var hasMore = true
    private var editing = false

    abstract fun loadPage(loadMore: Boolean)

    override fun createFragment(): Fragment = this

    fun loadType(): Int = arguments?.getInt("type") ?: 1

    fun followStatus(): Int = arguments?.getInt("status") ?: 2

    fun currentPage(): Int = page

    fun updatePage(page: Int) {
        this.page = page
    }

    fun resetPaging() {
        page = 1
        hasMore = true
    }

    fun isLoading(): Boolean = loading

    fun updateLoadingState(loading: Boolean) {
        this.loading = loading
    }

    /** No page is loaded while the list is being edited: its selection would be lost. */
    fun isLoadBlocked(): Boolean = editing

    fun currentAdapter(): BangumiCommonCollectionAdapter? = adapter

    fun compositeSubscription(): CompositeSubscription = subscriptions

    fun onRefreshStart() {
        setRefreshStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(parentFragment ?: this).get(BangumiFollowViewModel::class.java)
    }

    override fun onViewCreated(recyclerView: RecyclerView, savedInstanceState: Bundle?) {
        super.onViewCreated(recyclerView, savedInstanceState)
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        adapter = BangumiCommonCollectionAdapter(this, this, followStatus())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && hasMore && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
                    loadPage(true)
                }
            }
        })
        // A new view brings a new observer, so that of the old view goes first.
        viewModel?.updateResult?.removeObservers(this)
        viewModel?.updateResult?.observe(this, Observer<Pair<Boolean, Int>> {
            if (it != null && it.first && it.second == followStatus()) {
                applyMovable()
            }
        })
        showLoading()
        loadPage(false)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadPage(false)
    }

    fun reload() {
        loadPage(false)
    }

    fun onPageLoaded(response: BangumiApiPageResponse<BangumiMineFollowV2>?, loadMore: Boolean) {
        updateLoadingState(false)
        setRefreshCompleted()
        hideLoading()
        val data = response?.result
        hasMore = data?.hasNext ?: false
        adapter?.updateFollowData(data, loadMore)
        if (!loadMore) {
            followData = data
            adapter?.setNotices(data?.vipTip)
        }
        val count = adapter?.getFollowCount() ?: 0
        when {
            count == 0 && !loadMore -> showEmptyTips()
            hasMore -> adapter?.hideLoading()
            else -> adapter?.showNoMore()
        }
        viewModel?.followResult?.value = followStatus() to (count > 0)
    }

    fun onPageLoadFailed(loadMore: Boolean) {
        updateLoadingState(false)
        setRefreshCompleted()
        if (loadMore) {
            updatePage(currentPage() - 1)
            adapter?.showError()
        } else if ((adapter?.getFollowCount() ?: 0) == 0) {
            hideLoading()
            showErrorTips()
        }
    }

    /** Asks for the movable list; the parent enters edit mode when it comes (refreshEvent). */
    fun startEditing() {
        viewModel?.loadMovableList(followStatus(), 1)
    }

    fun setEditMode(editMode: Boolean) {
        editing = editMode
        if (editMode) adapter?.setEditMode(true) else adapter?.exitEditMode()
        postSelection()
    }

    fun setSelectAll(selectAll: Boolean) {
        adapter?.setAllSelected(selectAll)
        postSelection()
    }

    /** A row's check box changed (the adapter's collection action). */
    override fun onFollowStateChanged(follow: Boolean, seasonId: Long) {
        postSelection()
    }

    /** Moves the selected seasons to [status]; [done] runs when the server has answered. */
    fun moveItems(status: Int, done: () -> Unit) {
        val ids = adapter?.getSelectedItems()?.map { it.seasonId.toString() } ?: emptyList()
        if (ids.isEmpty()) {
            done()
            return
        }
        EntranceRepository.updateFollowStatuses(status, ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ToastHelper.showShort(context, it?.toast ?: getString(ResourceIds2.Strings.bangumi_follow_update_success))
                    done()
                    reload()
                }, {
                    ToastHelper.showShort(context, it.message ?: getString(ResourceIds2.Strings.no_radio_wave))
                    done()
                })
                .addTo(subscriptions)
    }

    private fun applyMovable() {
        val movable = viewModel?.movableLists?.get(followStatus())?.movableList ?: return
        val items = followData?.followList ?: return
        items.forEach { it.movable = movable.contains(it.seasonId) }
        adapter?.setEditMode(editing)
        postSelection()
    }

    /** The bars' state: (selected, movable) for the move buttons, all selected for select-all. */
    private fun postSelection() {
        val items = followData?.followList ?: emptyList<ItemData>()
        val movable = items.count { it.movable }
        val selected = adapter?.getSelectedItems()?.size ?: 0
        viewModel?.tabChange?.value = selected to movable
        viewModel?.stateEvent?.setValue(movable > 0 && selected == movable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions.clear()
    }
}
