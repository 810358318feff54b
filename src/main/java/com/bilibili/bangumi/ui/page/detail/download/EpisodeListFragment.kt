/*
 * Shows a tab's episodes in a RecyclerView, either as a four-column grid or as a single-column
 * list, chosen by the show_cover argument. The episodes and the flag arrive through the arguments
 * bundle that newInstance builds and onCreate reads. The adapter is only built in onViewCreated,
 * so before that the public methods return 0 or null, or do nothing. The fragment must be hosted
 * under a BangumiDownloadFragment, which is handed to the adapter.
 */
package com.bilibili.bangumi.ui.page.detail.download

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.BangumiHelper
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.ui.page.detail.download.adapter.BangumiDownloadEpisodeAdapter
import com.bilibili.lib.ui.BaseFragment

class EpisodeListFragment : BaseFragment() {
    private var episodes: ArrayList<BangumiUniformEpisode>? = null
    private var showCover: Boolean? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: BangumiDownloadEpisodeAdapter? = null

    /**
     * Gives the adapter's getFirstAid, or 0 when no adapter exists yet.
     */
    fun getSelectedSize(): Long {
        return adapter?.getFirstAid() ?: 0L
    }

    fun partitionEpisodes(
        activity: Activity
    ): Pair<List<BangumiUniformEpisode>, List<BangumiUniformEpisode>>? {
        // Null until onViewCreated has built the adapter.
        return adapter?.partitionEpisodes(activity)
    }

    fun setSelectedPosition(position: Int) {
        // Passes the value to the adapter's setSpanCount; it does nothing before the adapter
        // exists.
        adapter?.setSpanCount(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keys match those written by newInstance. Without arguments, both fields stay null.
        episodes = arguments?.getParcelableArrayList("episodes")
        showCover = arguments?.getBoolean("show_cover")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the XML root's layout_ attributes are not resolved against
        // the container.
        return inflater.inflate(ResourceIds2.LayoutIds.bangumi_fragment_download_sub_page, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(ResourceIds2.Id.rv_episode)

        // Throws if the parent fragment is missing or of another type.
        val bangumiDownloadFragment = parentFragment as BangumiDownloadFragment
        adapter = BangumiDownloadEpisodeAdapter(
            bangumiDownloadFragment, episodes, showCover == true
        )

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView?.visibility = View.VISIBLE

        // Only an explicit false gives the grid; true and null both take the list branch.
        if (showCover == false) {
            recyclerView?.layoutManager = GridLayoutManager(context, 4)
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)

                    val space = BangumiHelper.dpToPx(context, 12f)
                    val lp =
                        view.layoutParams as RecyclerView.LayoutParams
                    val position = lp.viewLayoutPosition

                    // Left space goes only to the first column (positions 0, 4, 8, …) and top
                    // space only to the first row (0 to 3). For example, position 4 gets left 12dp
                    // and top 0, and position 5 gets neither.
                    outRect.left = if (position % 4 == 0) space else 0
                    outRect.top = if (position in 0..3) space else 0
                    outRect.bottom = 0
                    outRect.right = 0
                }
            })
        } else {
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)

                    val space = BangumiHelper.dpToPx(context, 4f)
                    val lp =
                        view.layoutParams as RecyclerView.LayoutParams
                    val position = lp.viewLayoutPosition
                    outRect.left = 0
                    // In the list, only the first item is pushed down by 4dp.
                    outRect.top = if (position == 0) space else 0
                    outRect.bottom = 0
                    outRect.right = 0
                }
            })
        }

        // No item animator, so changes to items redraw without animation. Fixed size tells the
        // RecyclerView that adapter changes do not alter its own size.
        recyclerView?.itemAnimator = null
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = adapter
    }

    /**
     * Finds the first episode whose epid matches with a linear scan. It does nothing when
     * detached, before the view exists, or when no episode matches.
     */
    fun selectEpisodeById(epid: Long) {
        if (activity == null || recyclerView == null) return

        val episodeList = adapter?.getEpisodes() ?: return
        var selectedPosition = -1
        for ((position, episode) in episodeList.withIndex()) {
            if (episode.epid == epid) {
                selectedPosition = position
                break
            }
        }

        // Only a found index reaches the adapter.
        if (selectedPosition != -1 && selectedPosition < episodeList.size) {
            adapter?.selectPosition(selectedPosition)
        }
    }

    companion object Factory {
        /**
         * Storing the values in the arguments bundle lets onCreate read them back when the
         * fragment is recreated.
         */
        fun newInstance(
            episodes: ArrayList<BangumiUniformEpisode>?, showCover: Boolean
        ): EpisodeListFragment {
            val fragment = EpisodeListFragment()
            val bundle = Bundle().apply {
                putParcelableArrayList("episodes", episodes)
                putBoolean("show_cover", showCover)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
