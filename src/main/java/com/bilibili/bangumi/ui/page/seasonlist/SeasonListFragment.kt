/*
 * Fetches the season list once when the fragment is created and shows it in a three-column grid.
 * onCreate starts the request, while onViewCreated builds the adapter; the success path
 * dereferences that adapter, so the view must already exist when a non-empty response arrives. A
 * non-empty response replaces the stored seasons and passes them to the adapter. An empty or
 * failed response shows the empty view, and a failure with a non-empty message also shows that
 * message as a toast.
 */
package com.bilibili.bangumi.ui.page.seasonlist

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import app.player.BangumiHelper
import common.R
import app.player.ToastUtils
import com.bilibili.bangumi.data.common.api.BangumiApiService
import com.bilibili.okretro.ApiCallback
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiSeasonListPrevious
import com.bilibili.bangumi.ui.common.monitor.page.MonitorPageFragment
import com.bilibili.lib.image.ImageScrollListener
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration

class SeasonListFragment : MonitorPageFragment() {

    /**
     * Resolved on first use, which is the request made in loadSeasons.
     */
    private val apiService: BangumiApiService by lazy {
        ServiceLocator
                .getService(BangumiApiService::class.java)
    }

    private val seasons: ArrayList<BangumiSeasonListPrevious> = ArrayList()

    private var adapter: SeasonListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(R.string.bangumi_season_list_title)
        loadSeasons()
    }

    private fun loadSeasons() {

        showLoading()
        apiService
                .getSeasonList(BangumiHelper.getAccountToken(), 1)
                .enqueue(object : ApiCallback<List<BangumiSeasonListPrevious>>() {
                    override fun onSuccess(lists: List<BangumiSeasonListPrevious>?) {

                        handleSeasons(lists)
                    }

                    override fun onError(exception: Throwable) {
                        hideLoading(view)
                        showEmptyView()
                        if (exception.message?.isNotEmpty() == true) {
                            ToastUtils.showShort(context, exception.message)
                        }
                    }

                    // The callback reports itself as cancelled once activityDie() returns true.
                    override fun isCancel(): Boolean {
                        return activityDie()
                    }
                })

    }

    private fun handleSeasons(seasonList: List<BangumiSeasonListPrevious>?) {

        if (seasonList?.isNotEmpty() == true) {
            // Clearing first keeps this list from growing across responses, but the adapter's
            // addPreviews still appends whatever it is given.
            seasons.clear()
            seasons.addAll(seasonList)
            onDataLoaded()
            updateAdapter()
            showContent(view)
        } else {
            hideLoading(view)
            showEmptyView()
        }
    }

    private fun updateAdapter() {
        // Throws if this runs before onViewCreated has assigned the adapter.
        adapter!!.addPreviews(seasons)
        adapter!!.reload()
    }

    override fun onViewCreated(view: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val spacing = resources.getDimensionPixelSize(R.dimen.item_spacing)
        val spanCount = 3
        view?.addItemDecoration(GridSpacingItemDecoration(spacing, spanCount))
        val layoutManager = GridLayoutManager(context, spanCount)
        // Headers span all three columns, while cards take one column each, so a section's cards
        // (three at most) fit in a single row under its header.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter!!.getItemViewType(position) == SeasonListAdapter.TYPE_CARD) {
                    1
                } else {
                    spanCount
                }
            }
        }
        view?.layoutManager = layoutManager
        // The span lookup reads this field only at layout time, so assigning it after the lookup
        // is built still works.
        adapter = SeasonListAdapter()
        view?.adapter = adapter
        view?.addOnScrollListener(ImageScrollListener())
    }
}
