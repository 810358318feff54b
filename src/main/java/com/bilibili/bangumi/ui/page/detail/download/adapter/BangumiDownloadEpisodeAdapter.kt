/*
 * Backs a RecyclerView of downloadable episodes, drawn as rows or grid cells depending on
 * listMode. Every holder shares clickListener. A click reads the episode from the view's tag and
 * looks up its download entry in the host BangumiDetailActivity. It then either starts a download
 * through the fragment delegate or opens a prompt for the existing entry. partitionEpisodes runs
 * the same entry lookup and permission check over the whole list.
 */
package com.bilibili.bangumi.ui.page.detail.download.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.BangumiRouter
import app.R
import app.player.ThemeUtils
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity
import com.bilibili.bangumi.ui.page.detail.download.BangumiDownloadFragment
import com.bilibili.bangumi.ui.page.detail.download.DownloadPromptDialog
import com.bilibili.lib.infoeyes.InfoEyesManager
import com.bilibili.videodownloader.model.VideoDownloadEntry

class BangumiDownloadEpisodeAdapter(
        private val delegate: BangumiDownloadFragment?,
        private val episodes: ArrayList<BangumiUniformEpisode>?,
        private val listMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    enum class SHOWTYPE {
        GRID,
        LIST;
    }

    /**
     * Starts from BangumiRouter.getDownloadQuality in init. setSpanCount changes what later clicks
     * and partitionEpisodes pass on, without redrawing rows.
     */
    private var spanCount: Int = 0

    private val clickListener = object : EpisodeClickListener {

        override fun onItemClick(view: View?) {
            // The tag is the episode that EpisodeItemViewHolder.bind stored on the view, and views
            // without an episode tag are ignored.
            val tag = view?.tag
            if (view != null && tag is BangumiUniformEpisode) {
                val activity = ThemeUtils.findActivity(view.context) as BangumiDetailActivity
                activity.reportDownloadClick("2", spanCount.toString(), "", "")
                val item = activity.downloadedEntries.get(tag.epid) as VideoDownloadEntry?
                if (item == null || item.isStopped) {
                    // When there is no entry, or only a stopped one, the reported type is 2 if the
                    // title view is selected and 1 otherwise.
                    val tvType = view.findViewById<TextView>(R.id.title)
                    InfoEyesManager.reportDeprecatedStatic("video_view_download_part_click", *arrayOf("type", if (tvType.isSelected) "2" else "1"))
                    delegate?.showNoNetWarning(view.context)
                    val needPaid = activity.checkEpisodePaid(tag, spanCount)
                    // Returns early unless checkEpisodePaid and checkVipEpisode both return true.
                    if (!needPaid || !activity.checkVipEpisode(tag, spanCount)) {
                        return
                    }
                    // The download starts only when the fragment reports isDownloadStarted and its
                    // activity grants play permission.
                    if (delegate?.isDownloadStarted() == true && delegate.detailActivity != null) {
                        if (delegate.detailActivity!!.checkPlayPermission(tag, spanCount)) {
                            delegate.startDownload(arrayListOf(tag))
                        }
                    }
                } else {
                    // Entry already exists: let the user pick an action for it.
                    val dialog = DownloadPromptDialog()
                    dialog.bindEntry(item)
                    dialog.show(activity.supportFragmentManager, "VideoDownloadPromptDialog")
                    // The reported type is 4 for a finished entry, 5 for one with an error, and 3
                    // otherwise.
                    InfoEyesManager.reportDeprecatedStatic("video_view_download_part_click", "type", if (item.isFinished) "4" else if (item.hasError()) "5" else "3")

                }
            }
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        // The viewType argument is ignored: listMode alone picks the layout, passed as the
        // SHOWTYPE ordinal that the factory compares against.
        return EpisodeItemViewHolder.FACTORY.create(p0, clickListener, if (listMode) SHOWTYPE.LIST.ordinal else SHOWTYPE.GRID.ordinal)
    }

    override fun getItemCount(): Int {
        return episodes?.size ?: 0
    }

    fun getEpisodes(): ArrayList<BangumiUniformEpisode>? {
        return episodes
    }

    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
        // Null or empty episodes bind nothing, and holders that are not EpisodeBinder are left as
        // inflated.
        if (episodes?.isNotEmpty() == true) {
            if (p0 is EpisodeBinder) {
                val data = episodes[p1]
                p0.bind(data, listMode)
            }
        }
    }


    init {
        spanCount = computeSpanCount()
    }

    private fun computeSpanCount(): Int {
        return BangumiRouter.getDownloadQuality(delegate?.context)
    }

    fun getFirstAid(): Long {
        // Returns -1 when there are no episodes.
        return if (episodes != null && episodes.isNotEmpty()) episodes[0].aid else -1
    }

    /**
     * An entry that exists and is not stopped is left out of both lists, an episode failing
     * checkPlayPermission goes to the second list, and the rest go to the first. For example,
     * three episodes with one downloading and one without permission give one episode in each
     * list. A host that is not BangumiDetailActivity gets two empty lists.
     */
    fun partitionEpisodes(activity: Activity): android.util.Pair<List<BangumiUniformEpisode>, List<BangumiUniformEpisode>> {
        val downloadableList = ArrayList<BangumiUniformEpisode>()
        val impossibleList = ArrayList<BangumiUniformEpisode>()
        if (activity is BangumiDetailActivity) {
            episodes?.forEach {
                val item = activity.downloadedEntries.get(it.epid) as VideoDownloadEntry?
                if (item != null && !item.isStopped) {
                    // already in the download list, skipped
                } else if (!activity.checkPlayPermission(it, spanCount)) {
                    impossibleList.add(it)
                } else {
                    downloadableList.add(it)
                }
            }
        }
        return android.util.Pair(downloadableList, impossibleList)

    }

    /**
     * The episode at this position changed its download state: its row is drawn again.
     */
    fun selectPosition(position: Int) {
        notifyItemChanged(position)
    }

    fun setSpanCount(count: Int) {
        spanCount = count
    }


}
