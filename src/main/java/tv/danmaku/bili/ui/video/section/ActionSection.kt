/*
 * Supplies one row to a sectioned recycler adapter when the loaded video belongs to a UGC season
 * with several episodes. It owns the two views that show that season: the inline overview holder
 * and a detail panel that is created on the first showSeasonDetail call. updateVideoDetail stores
 * the new detail and pushes it into whichever of those views exist. Episode taps come back through
 * onEpisodeClick and become a "switch_video" event-bus post.
 */
package tv.danmaku.bili.ui.video.section

import android.app.Activity
import android.support.v4.app.FragmentManager
import android.view.ViewGroup
import app.player.RecyclerAdapterBase
import app.player.RenderableSection
import tv.danmaku.bili.ui.video.VideoDetailFragment
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.viewmodel.EventBusModel
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel

class ActionSection private constructor(private val fragment: VideoDetailFragment) : RenderableSection(), EpisodeClickListener {
    private var seasonOverview: SeasonOverviewHolder? = null
    private var seasonDetail: SeasonDetail? = null

    /**
     * Set by updateVideoDetail; isCurrentEpisode and the overview holder read it directly, while
     * hasVideoDetail checks isInitialized first.
     */
    lateinit var videoDetail: BiliVideoDetail

    private val currentCid: Long
        get() = this.fragment.getSelectedCid()

    val hostFragmentManager: FragmentManager
        get() = this.fragment.getFragmentManager()!!

    fun updateVideoDetail(video: BiliVideoDetail) {
        videoDetail = video
        this.refreshSeasonViews()
    }

    override fun onEpisodeClick(ep: BiliVideoDetail.Episode) {
        if (!isCurrentEpisode(ep)) {
            // Only episodes other than the playing one trigger a post, and that post has
            // autoSwitch false.
            val payload = PlayerViewModel.EventBusPayload(ep.aid.toString())
            payload.autoSwitch = false
            EventBusModel.post(this.fragment.activity as Activity, "switch_video", payload)
        }
    }

    /**
     * When the row is absent, counting also hides an open detail panel as a side effect.
     */
    override fun getCount5(): Int {
        if (this.hasVideoDetail()) {
            return 1
        } else {
            if (this.seasonDetail != null && this.seasonDetail!!.isInflated()) {
                this.seasonDetail!!.hide()
            }

            return 0
        }
    }

    override fun getItem2(i: Int): Any {
        return this.videoDetail
    }

    /**
     * Must equal the case handled in createViewHolder, which returns null for any other type.
     */
    override fun getItemViewType(i: Int): Int {
        return 12
    }

    override fun createViewHolder(group: ViewGroup?, i: Int): RecyclerAdapterBase.ViewHolderBase? {
        when (i) {
            12 -> {
                seasonOverview = SeasonOverviewHolder.create(this, group, this)
                return seasonOverview!!.asBaseHolder()
            }

            else -> return null
        }
    }

    /**
     * In LANDSCAPE or VERTICAL_FULLSCREEN it never hides anything; true means an inflated panel
     * was just hidden.
     */
    fun collapseSeasonDetail(): Boolean {
        if (this.fragment.getScreenMode() == PlayerScreenMode.LANDSCAPE || this.fragment.getScreenMode() == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            return false
        } else if (this.seasonDetail != null && this.seasonDetail!!.isInflated()) {
            this.seasonDetail!!.hide()
            return true
        } else {
            return false
        }
    }

    fun showSeasonDetail() {
        if (this.seasonDetail == null) {
            this.seasonDetail = SeasonDetail.create(this, this.fragment.getCoordinatorLayout()!!, this)
        }

        this.seasonDetail!!.show()
    }

    private fun refreshSeasonViews() {
        if (this.hasVideoDetail()) {
            if (this.seasonOverview != null) {
                this.seasonOverview!!.updateSeason()
            }

            if (this.seasonDetail != null) {
                if (this.seasonDetail!!.isInflated()) {
                    this.seasonDetail!!.bindSeason()
                } else {
                    // A panel that is not inflated is only flagged through setPendingRefresh
                    // instead of being bound.
                    this.seasonDetail!!.setPendingRefresh(true)
                }
            }
        } else if (this.seasonDetail != null && this.seasonDetail!!.isInflated()) {
            this.seasonDetail!!.hide()
        }

    }

    fun isCurrentEpisode(ep: BiliVideoDetail.Episode): Boolean {
        // Throws if videoDetail was never set, since the lateinit is read without a check.
        return ep.cid == this.currentCid && ep.aid == this.videoDetail.mAvid
    }

    private fun hasVideoDetail(): Boolean {
        return if (!::videoDetail.isInitialized) false else VideoDetailUtils.hasUgcSeasonMultiEpisodes(this.videoDetail)
    }

    companion object {
        fun create(fragment: VideoDetailFragment): ActionSection {
            return ActionSection(fragment)
        }
    }
}
