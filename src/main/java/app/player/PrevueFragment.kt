/*
 * Shows a season's episodes in a closable panel, with a title that gives the episode count, and
 * keeps each row in step with the download entries it is given. create and updateSeason store the
 * season, current episode id and download list, and updateSeasonView applies them.
 * onActivityCreated calls updateSeasonView again once the layout manager exists, so data that
 * arrives before the views is not lost. updateEpisode redraws the whole list only when no episode
 * is named, while refreshEpisode rebinds just the visible row for one episode.
 */
package app.player

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.ui.widget.FixedLinearLayoutManager
import com.bilibili.bangumi.ui.widget.DividerDecoration
import com.bilibili.videodownloader.model.VideoDownloadEntry

class PrevueFragment : BaseEpisodeListFragment(), View.OnClickListener {

    private var episodeList: RecyclerView? = null
    private var titleView: TextView? = null
    private var adapter: EpisodeAdapter? = null
    private var season: BangumiUniformSeason? = null
    private var downloadList: LongSparseArray2<VideoDownloadEntry<*>>? = null
    private var layoutManager: FixedLinearLayoutManager? = null
    /**
     * Stays -1 until create or updateSeason supplies an id, and is handed to the adapter together
     * with the season.
     */
    private var currentEpisodeId: Long = -1

    /**
     * Views are only looked up here; the list's layout manager, divider and background are set in
     * onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = (inflater.inflate(R.layout.bangumi_fragment_prevue_list, container, false) as ViewGroup).also {
        episodeList = it.findViewById(R.id.sectionRV)
        titleView = it.findViewById(R.id.titleTV)
        it.findViewById<ImageView>(R.id.closeTV).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an activity nothing is configured, not even the first updateSeasonView call.
        activity?.let { it ->
            layoutManager = FixedLinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            episodeList?.layoutManager = layoutManager
            episodeList?.addItemDecoration(DividerDecoration())
            episodeList?.setBackgroundResource(R.color.daynight_color_view_background2)
            episodeList?.clipToPadding = false
            // Reapplies a season stored by create or updateSeason; when season is null this does
            // nothing.
            updateSeasonView(season, downloadList)
        }
    }

    override fun updateEpisode(epid: Long, downloadList: LongSparseArray2<VideoDownloadEntry<*>>?) {
        adapter?.setDownloadProvider(downloadList)
        if (episodeList != null) {
            // A full notifyDataSetChanged happens only for epid -1 on a non-empty adapter whose
            // list has at least one child laid out; any other epid only updates the download
            // provider.
            if ((adapter?.itemCount ?: 0) > 0 && epid == -1L) {
                if ((adapter?.itemCount ?: 0) > 0 && (episodeList?.childCount ?: 0) > 0) {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun refreshEpisode(epid: Long, downloadList: LongSparseArray2<VideoDownloadEntry<*>>?) {
        adapter?.setDownloadProvider(downloadList)
        if (episodeList != null) {
            if ((adapter?.itemCount ?: 0) <= 0) {
                return
            }
            val count = episodeList!!.childCount
            // With zero or one visible child there is nothing to search, so the single child, if
            // any, is rebound at its own adapter position.
            if (count <= 1) {
                if (count == 1) {
                    val view = episodeList!!.getChildAt(0)
                    val holder = episodeList!!.getChildViewHolder(view) as EpisodeAdapter.EpisodeViewHolder

                    if ((adapter?.itemCount ?: 0) > 0 && holder.adapterPosition >= 0) {
                        adapter?.bindEpisode(holder, holder.adapterPosition)
                    }
                }
                return
            }
            // rebind only the visible holder that shows the given episode
            for (i in 0 until count) {
                val view = episodeList!!.getChildAt(i)
                val holder = episodeList!!.getChildViewHolder(view) as EpisodeAdapter.EpisodeViewHolder

                // A negative adapterPosition means the holder is not bound to a valid position, so
                // such rows are skipped.
                val position = holder.adapterPosition
                // For example, with epid 42 only the first visible row whose itemId is 42 is
                // rebound, and the loop then stops.
                val itemEpId = holder.itemId
                if (position >= 0 && itemEpId == epid) {
                    if ((adapter?.itemCount ?: 0) > 0) {
                        adapter?.bindEpisode(holder, position)
                    }
                    return
                }
            }
        }
    }

    private fun updateSeasonView(season: BangumiUniformSeason?, downloadList: LongSparseArray2<VideoDownloadEntry<*>>?) {
        season?.let {
            val count = season.episodes?.size ?: 0
            // With no episodes the plain title is shown; with 12 episodes the string "12" is
            // passed as the format argument.
            titleView?.text = if (count == 0) { getString(R.string.bangumi_season_eps_title) } else { getString(R.string.bangumi_season_eps_title_nums, count.toString()) }

            season.episodes?.let { list ->
                if (adapter == null) {
                    adapter = EpisodeAdapter()
                    adapter!!.setDownloadProvider(downloadList)
                    adapter!!.setSeason(season, currentEpisodeId)
                    episodeList?.adapter = adapter
                } else {
                    // An adapter created while the list view did not exist yet was never attached,
                    // so it is attached on the later call from onActivityCreated.
                    if (episodeList?.adapter == null) episodeList?.adapter = adapter
                    adapter!!.setDownloadProvider(downloadList)
                    adapter!!.setSeason(season, currentEpisodeId)
                    adapter!!.notifyDataSetChanged()
                }
            }

            // When there is no adapter or no selected position, the list is not scrolled;
            // otherwise the selected row is placed 40 dp from the list's start.
            val position = adapter?.getSelectedPosition() ?: -1
            if (position != -1) {
                layoutManager?.scrollToPositionWithOffset(position, DisplayUtils.dpToPx(activity!!, 40f))
            }
        }
    }

    override fun updateSeason(season: BangumiUniformSeason?, epid: Long, downloadList: LongSparseArray2<VideoDownloadEntry<*>>?) {
        // The values are kept so onActivityCreated can rebuild the list if the views are not
        // ready yet.
        this.season = season
        this.currentEpisodeId = epid
        this.downloadList = downloadList
        updateSeasonView(this.season, downloadList)
    }

    override fun onClick(v: View) {
        // Any click on the registered close view hides this fragment.
        hide(fragmentManager)
    }

    companion object Factory {
        /**
         * The values go straight into fields and take effect when onActivityCreated calls
         * updateSeasonView.
         */
        fun create(season: BangumiUniformSeason?, epid: Long, downloadList: LongSparseArray2<VideoDownloadEntry<*>>?): PrevueFragment = PrevueFragment().also {
            it.season = season
            it.currentEpisodeId = epid
            it.downloadList = downloadList
        }

    }

}
