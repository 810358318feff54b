/*
 * Base fragment for paged notice lists that handles the first load, pull-to-refresh, paging on
 * scroll and retry, and leaves the request and the insertion of items to subclasses. Each load
 * calls loadData and then sets isLoading, and a NoticePageCallback clears it on both success and
 * error. On success the callback stores the response cursor, and hasMore reads that cursor's isEnd
 * to decide whether more pages may be requested. The adapter is created in onCreate and attached
 * in onViewCreated, so that order must hold.
 */
package com.bilibili.bplus.privateletter.notice

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bilibili.lib.ui.LegacyRecyclerFragment
import app.player.DimensionUtils2
import app.player.ForegroundMonitor2
import common.ResourceIds
import app.player.ToastHelper
import com.bilibili.bplus.privateletter.model.ListCursor
import com.bilibili.bplus.privateletter.model.PagedResponse
import com.bilibili.okretro.ApiCallback
import retrofit2.HttpException
import tv.danmaku.bili.widget.recycler.DividerItemDecoration
import java.io.IOException

abstract class NoticeListFragment : LegacyRecyclerFragment(), NoticeListAdapter.RetryListener, NoticeCallback {

    /**
     * Set in onCreate; reading it earlier throws.
     */
    lateinit var adapter: NoticeListAdapter

    /**
     * Null until a page arrives, and hasMore is false while it is null, so no paging happens
     * before the first response.
     */
    var cursor: ListCursor? = null

    /**
     * A missing arguments bundle makes this null, while a missing key gives 0.
     */
    var noticeCount: Int? = 0

    var totalUnreadCount: Int? = 0

    /**
     * Set right after each loadData call so scroll paging waits for the response.
     */
    var isLoading = false

    abstract fun loadData(isFirstPage: Boolean)

    abstract fun onDataLoaded(response: PagedResponse)

    abstract fun createAdapter(): NoticeListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = createAdapter()
        noticeCount = arguments?.getInt("KEY_NOTICE_COUNT")
        totalUnreadCount = arguments?.getInt("KEY_TOTAL_UNREAD_MESSAGE_COUNT")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        ForegroundMonitor2.getInstance().onUserVisibleHintChanged(this, isVisibleToUser)
    }

    override fun onViewCreated(recyclerView: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(recyclerView, savedInstanceState)
        // The scroll listener is added before the adapter, so paging can react as soon as rows
        // appear.
        recyclerView?.addOnScrollListener(LoadMoreScrollListener())
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(object : DividerItemDecoration() {
            override fun shouldDrawItem(holder: RecyclerView.ViewHolder): Boolean {
                return adapter.shouldDecorate(holder)
            }
        }.apply {
            // Dividers start 12 dp from the leading edge.
            setStartPadding(DimensionUtils2.dpToPx(context, 12f))
        })
        recyclerView?.adapter = adapter

        // 首次加载
        showLoading()
        loadData(isFirstPage = true)
        isLoading = true
    }

    open fun onDataRefreshed() {

    }

    override fun onRefresh() {
        super.onRefresh()
        // Refresh always restarts from the first page without checking isLoading.
        loadData(isFirstPage = true)
        isLoading = true
    }

    override fun onRetry() {
        // A tap on the footer row goes through the same guards as scroll paging.
        loadNextPage()
    }

    override fun showErrorTips() {
        super.showErrorTips()
        val recyclerView = getRecyclerView()
        // Hides the list so the error tips stand alone; a later success makes it visible again.
        recyclerView?.visibility = View.GONE
    }

    fun loadNextPage() {
        if (hasMore() && isNotLoading()) {
            adapter.showLoading()
            loadData(isFirstPage = false)
            isLoading = true
        }
    }

    fun isNotLoading(): Boolean {
        return !isLoading
    }

    inner class LoadMoreScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // 没有在加载，并且还有更多数据，然后加载更多
            if (recyclerView.childCount > 0) {
                // 滚动到最后一个ItemView的时候，就去加载
                if (hasMore() && isNotLoading()) {
                    val lastChild = recyclerView.getChildAt(recyclerView.childCount - 1)
                    val adapter = recyclerView.adapter
                    // Loads only when the last attached child is the adapter's last position, e.g.
                    // with itemCount 21 the last child must be at position 20.
                    if (recyclerView.getChildAdapterPosition(lastChild) == adapter!!.itemCount - 1) {
                        loadNextPage()
                    }
                }
            }
        }
    }

    fun hasMore(): Boolean {
        // A null cursor counts as ended, so only a cursor with isEnd false allows more pages.
        return !(cursor?.isEnd ?: true)
    }

    inner class NoticePageCallback<T : PagedResponse>(
        private val isFirstPage: Boolean
    ) : ApiCallback<T>() {
        override fun onSuccess(response: T?) {
            // Nothing is touched once the host activity is gone.
            if (activityDie()) return
            this@NoticeListFragment.isLoading = false
            if (isFirstPage) {
                adapter.onFirstPageLoaded()
            }
            setRefreshCompleted()
            hideErrorTips()
            hideLoading()
            // An empty first page shows the empty tips and leaves the cursor and list unchanged,
            // while an empty later page still goes through onDataLoaded.
            if (isFirstPage && (response == null || response.isEmpty())) {
                showEmptyTips()
            } else {
                if (isFirstPage) {
                    onDataRefreshed()
                }
                val recyclerView = getRecyclerView()
                recyclerView?.visibility = View.VISIBLE
                // The cursor is replaced on every non-empty success, and a null response clears
                // it, which ends paging.
                cursor = response?.cursor
                if (response != null) {
                    onDataLoaded(response)
                    if (!hasMore()) {
                        // On the last page the footer switches to the no-data tip.
                        adapter.showNoData()
                    }
                }
            }

        }

        override fun onError(t: Throwable?) {
            if (activityDie()) return
            // Only HTTP and IO failures show the network toast, and other errors only reset the
            // loading state.
            if (t is HttpException || t is IOException) {
                ToastHelper.showShort(context, ResourceIds.string.notice_net_error)
            }
            this@NoticeListFragment.isLoading = false
            hideLoading()
            if (isFirstPage) {
                // A failed first-page load shows the error tips only when the list is empty, so a
                // list already on screen stays after a failed refresh.
                if (adapter.itemCount == 0) {
                    showErrorTips()
                }
            } else {
                // A failed later page marks the footer as failed, and tapping it retries through
                // onRetry.
                adapter.showLoadFailed()
            }
            setRefreshCompleted()
        }
    }

}
