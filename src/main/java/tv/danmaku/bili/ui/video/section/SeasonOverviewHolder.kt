/*
 * Renders the inline season strip: a label badge, the season title, a "more" link that opens the
 * section's detail panel, and a horizontal list of every episode across all season sections.
 * updateSeason reads the season from the owning ActionSection each time. It flattens the season's
 * sections into the episodes list that the inner EpisodeAdapter draws, then scrolls near the
 * playing episode. Episode taps go to the EpisodeClickListener first and are then reported with
 * season, section and episode ids.
 */
package tv.danmaku.bili.ui.video.section

import tv.danmaku.bili.AppResources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.RecyclerAdapterBase
import com.bilibili.lib.image.ImageLoader
import tv.danmaku.bili.ui.ViewUtils
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils

class SeasonOverviewHolder(
    private val section: ActionSection,
    view: View,
    private val listener: EpisodeClickListener
) : RecyclerAdapterBase.ViewHolderBase(view) {

    private val flagText = itemView.findViewById(AppResources.AppId.tv_season_flag) as TextView
    private val titleText = itemView.findViewById(AppResources.AppId.tv_title) as TextView
    private val moreText = itemView.findViewById(AppResources.AppId.tv_more_or_num) as TextView
    private val overviewList = itemView.findViewById(AppResources.AppId.rv_overview) as RecyclerView
    private val adapter: SeasonOverviewHolder.EpisodeAdapter
    /**
     * All sections' episodes, flattened; null until the first updateSeason, and the adapter counts
     * null as zero items.
     */
    private var episodes: ArrayList<BiliVideoDetail.Episode>? = null

    init {
        val arrowView = itemView.findViewById(AppResources.AppId.iv_arrow) as ImageView
        // Shared by the more text and the arrow, so both open the detail panel and send the same
        // report.
        val moreClickListener = View.OnClickListener {
            section.showSeasonDetail()
            VideoReporter.reportSeasonMoreClick(resolveSeasonId().toString())
        }
        moreText.setOnClickListener(moreClickListener)
        arrowView.setOnClickListener(moreClickListener)

        val divider = DividerItemDecoration(itemView.context, DividerItemDecoration.HORIZONTAL)
        divider.setDrawable(SeasonDividerDrawable(0x0))
        overviewList.addItemDecoration(divider)
        overviewList.setLayoutManager(LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false))
        overviewList.setNestedScrollingEnabled(false)
        // The adapter must exist before updateSeason below, which calls notifyDataSetChanged on
        // it.
        adapter = EpisodeAdapter()
        overviewList.setAdapter(adapter)
        // Binds at construction, so section.videoDetail must already be set when create is called.
        this.updateSeason()
    }

    /**
     * Empty because refreshes come from ActionSection calling updateSeason, not from the adapter's
     * bind.
     */
    override fun bindData(o: Any?) {
    }

    fun asBaseHolder(): RecyclerAdapterBase.ViewHolderBase {
        return this
    }

    fun updateSeason() {
        // A null season leaves every view as it was.
        val ugcSeason = section.videoDetail.ugcSeason
        if (ugcSeason != null) {
            if (TextUtils.isEmpty(ugcSeason.labelText)) {
                flagText.visibility = View.GONE
            } else {
                flagText.visibility = View.VISIBLE
                flagText.text = ugcSeason.labelText

                var textColor: Int
                // A null or unparsable color string falls back to a color resource instead of
                // throwing.
                try {
                    textColor = Color.parseColor(ugcSeason.labelTextColor)
                } catch (e: Exception) {
                    textColor = flagText.context.resources.getColor(AppResources.AppColor.daynight_color_white)
                }

                flagText.setTextColor(textColor)

                var bgColor: Int
                try {
                    bgColor = Color.parseColor(ugcSeason.labelBgColor)
                } catch (e: Exception) {
                    bgColor = flagText.context.resources.getColor(AppResources.AppColor.theme_color_secondary)
                }

                val shape = GradientDrawable()
                shape.setColor(bgColor)
                shape.setCornerRadius(ViewUtils.dpToPx(2).toFloat())
                // setBackground exists only from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    flagText.setBackground(shape)
                } else {
                    flagText.setBackgroundDrawable(shape)
                }
            }

            titleText.text = ugcSeason.title
            if (TextUtils.isEmpty(ugcSeason.rightDesc)) {
                // Writes a fixed default label back into the season object itself, so later reads
                // of rightDesc also see it.
                ugcSeason.rightDesc = "查看更多"
            }

            moreText.setText(ugcSeason.rightDesc)

            val list = ArrayList<BiliVideoDetail.Episode>()
            val sections: List<*>? = ugcSeason.sections
            if (sections != null) {
                val sectionIterator = sections.iterator()

                while (sectionIterator.hasNext()) {
                    // Sections without an episodes list are skipped, and the order of sections and
                    // episodes is kept.
                    val ugcSection = sectionIterator.next() as BiliVideoDetail.Section
                    if (ugcSection.episodes != null) {
                        list.addAll(ugcSection.episodes!!)
                    }
                }
            }

            // index of the last episode that matches the one being played
            var currentIndex = -1
            var i = 0

            // With duplicates the last match wins; -1 remains when nothing in this season is
            // playing.
            for (episode in list) {
                if (section.isCurrentEpisode(episode)) {
                    currentIndex = i
                }
                i++
            }

            this.episodes = list
            adapter.notifyDataSetChanged()
            // keep the previous episode visible in front of the current one
            if (currentIndex > 0) {
                // Example: current index 4 becomes 3, so episode 3 sits at the left edge with 4
                // right after it; index 0 and -1 pass through unchanged.
                currentIndex -= 1
            }

            (overviewList.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(currentIndex, 0)
        }
    }

    private fun resolveSeasonId(): Long {
        // Returns 0 when the detail no longer has a multi-episode season, so reports still get a
        // value.
        return if (VideoDetailUtils.hasUgcSeasonMultiEpisodes(section.videoDetail)) {
            section.videoDetail.ugcSeason!!.id
        } else {
            0L
        }
    }

    inner class EpisodeAdapter() : RecyclerView.Adapter<EpisodeHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeHolder {
            val view = LayoutInflater.from(parent.getContext()).inflate(AppResources.AppLayout.bili_app_fragment_video_page_list_season_overview_item, parent, false)
            return this@SeasonOverviewHolder.EpisodeHolder(view)
        }

        override fun getItemCount(): Int {
            return if (this@SeasonOverviewHolder.episodes != null) this@SeasonOverviewHolder.episodes!!.size else 0
        }

        override fun onBindViewHolder(holder: EpisodeHolder, i: Int) {
            val ep = this@SeasonOverviewHolder.episodes!!.get(i)
            // This is computed at bind time, and both the title color and the click-time check use
            // this value until the row is rebound.
            val isCurrent = section.isCurrentEpisode(ep)
            ImageLoader.getInstance().loadImage(ep.coverUrl, holder.cover)
            holder.timeView.setText(ep.coverRightText)
            holder.titleView.setText(ep.title)
            if (isCurrent) {
                holder.titleView.setTextColor(holder.itemView.context.resources.getColor(AppResources.AppColor.pink))
            } else {
                holder.titleView.setTextColor(holder.itemView.context.resources.getColor(AppResources.AppColor.daynight_color_text_body_secondary_dark))
            }

            holder.itemView.setOnClickListener(View.OnClickListener {
                // The listener is called for every tap; the report below is sent only for episodes
                // that were not current.
                this@SeasonOverviewHolder.listener.onEpisodeClick(ep)
                if(!isCurrent) {
                    val sections = section.videoDetail.ugcSeason!!.sections
                    var sectionId = 0L
                    if (sections != null) {
                        // The break leaves only the inner loop, so scanning goes on through later
                        // sections, and sectionId stays 0 if ep is not found. Matching uses
                        // equals, so an equal episode in a later section would overwrite the id.
                        for (ugcSection in sections) {
                            if (ugcSection.episodes != null && ugcSection.episodes!!.size > 0) {
                                for (episode in ugcSection.episodes!!) {
                                    if (episode == ep) {
                                        sectionId = ugcSection.id
                                        break
                                    }
                                }
                            }
                        }
                    }

                    VideoReporter.reportSeasonEpisodeClick(resolveSeasonId().toString(), sectionId.toString(), ep.id.toString())
                }
            })
        }
    }

    inner class EpisodeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(AppResources.AppId.iv_cover) as ImageView
        val titleView: TextView = view.findViewById(AppResources.AppId.tv_title) as TextView
        val timeView: TextView = view.findViewById(AppResources.AppId.tv_time) as TextView
    }

    companion object {
        /**
         * group must be non-null; the layout is inflated without being attached, so that the
         * recycler can add it.
         */
        fun create(section: ActionSection, group: ViewGroup?, listener: EpisodeClickListener): SeasonOverviewHolder {
            val view = LayoutInflater.from(group!!.getContext()).inflate(AppResources.AppLayout.bili_app_fragment_video_page_list_season, group, false)
            return SeasonOverviewHolder(section, view, listener)
        }
    }
}
