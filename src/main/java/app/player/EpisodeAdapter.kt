/*
 * Binds a season's episodes into RecyclerView rows. setSeason stores the season and the selected
 * episode id, and setDownloadProvider stores download entries keyed by epid. The setters never
 * notify the adapter, so callers must request a refresh themselves. Each row's
 * EpisodeViewHolder.bind sets the title color by selected or played state, fills the counts,
 * release date and badges, and shows a cache icon for the episode's download state. bindEpisode
 * repeats only the cache-icon step for one position.
 */
package app.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.ui.page.detail.DetailClickHandler
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.bangumi.ui.widget.BadgeTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.videodownloader.model.VideoDownloadEntry

class EpisodeAdapter : ItemAdapter2() {
    private var season: BangumiUniformSeason? = null
    private var selectedEpId: Long = 0
    private var downloadProvider: LongSparseArray2<VideoDownloadEntry<*>>? = null

    init {
        // Item ids come from getItemId, which returns each episode's epid, so epids must be unique
        // within a season for stable ids to hold.
        setHasStableIds(true)
    }

    /**
     * @param downloadProvider key epid
     */
    fun setDownloadProvider(downloadProvider: LongSparseArray2<VideoDownloadEntry<*>>?) {
        this.downloadProvider = downloadProvider
    }

    fun setSeason(season: BangumiUniformSeason, selectedEpId: Long) {
        this.season = season
        this.selectedEpId = selectedEpId
    }

    override fun newItemViewHolder(parent: ViewGroup, viewType: Int): CallbackViewHolder {
        return EpisodeViewHolder(parent, this)
    }

    override fun bindView(holder: CallbackViewHolder?, position: Int, view: View?) {
        // Returns early when the holder is some other holder type or there is no view. A null
        // holder passes this check and is then dropped by the safe cast below.
        if ((holder != null && holder !is EpisodeViewHolder) || view == null) {
            return
        }
        if (season?.episodes == null) {
            return
        }

        // The publish-finished flag and the newest epid are recomputed from the season on every
        // bind. Together they decide whether the NEW badge can appear.
        val viewHolder = holder as? EpisodeViewHolder
        // Indexes by the position argument, not the holder's adapterPosition.
        viewHolder?.bind(season!!.episodes!![position], selectedEpId, downloadProvider,
                BangumiSeasonHelper.isPublishFinished(season), BangumiSeasonHelper.getNewestEpId(season))
    }

    override fun getItemId(position: Int): Long {
        // Returns 0 when there is no season, no episode list or a null element.
        return season?.episodes?.get(position)?.epid ?: 0
    }

    override fun getItemCount(): Int {
        return season?.episodes?.size ?: 0
    }

    /**
     * Linear scan for the first episode whose epid equals selectedEpId. It returns -1 when nothing
     * matches or no episodes are set. Example: epids [11, 12, 13] with selectedEpId 12 give 1.
     */
    fun getSelectedPosition(): Int {
        val size = season?.episodes?.size ?: 0
        for (i in 0 until size) {
            val item = season!!.episodes!![i]
            if (item.epid == selectedEpId) {
                return i
            }
        }
        return -1
    }

    fun bindEpisode(holder: EpisodeViewHolder, position: Int) {
        // getOrNull turns an out-of-range position into a no-op.
        val episode = season?.episodes?.getOrNull(position)
        if (episode != null) {
            val downloadEntry = downloadProvider?.get(episode.epid)
            val context = holder.itemView.context
            // The code treats -1 as "no icon" and hides the badge. Any other value is passed to
            // ColorResolver.getDrawable and shown.
            val downloadState = BangumiHelper.getDownloadStateIcon(downloadEntry)
            when {
                downloadState == -1 -> {
                    holder.cacheBadge.visibility = View.GONE
                }
                // The icon is reset only when the state changes or the badge is hidden. Example:
                // the same state with the badge visible does nothing, but the same state with the
                // badge GONE sets the image and shows it again.
                holder.downloadState == downloadState && holder.cacheBadge.visibility == View.VISIBLE -> {
                    // 当前缓存状态没有变化
                }
                else -> {
                    holder.cacheBadge.setImageDrawable(ColorResolver.getDrawable(context, downloadState))
                    holder.cacheBadge.visibility = View.VISIBLE
                    // The state is recorded on the holder so the next call can compare against it.
                    // bind writes this same field.
                    holder.downloadState = downloadState
                }
            }
        }
    }

    /**
     * Row holder that renders one episode and forwards clicks to the hosting activity. cacheBadge
     * and downloadState are public so the adapter's bindEpisode can update the icon directly.
     */
    class EpisodeViewHolder(itemView: View, baseAdapter: ItemAdapter2)
        : CallbackViewHolder(itemView, baseAdapter), View.OnClickListener {

        private val badgeText: BadgeTextView = itemView.findViewById(R.id.badgeTV)
        private val newBadge: ImageView = itemView.findViewById(R.id.badgeNew)
        val cacheBadge: ImageView = itemView.findViewById(R.id.badgeCache)
        private var coverView: ImageView = itemView.findViewById(R.id.coverIV)
        private var titleView: TextView = itemView.findViewById(R.id.titleTV)
        private var playsView: TextView = itemView.findViewById(R.id.playsTV)
        private var playTimeView: TextView = itemView.findViewById(R.id.playTime)
        private var danmakusView: TextView = itemView.findViewById(R.id.danmakusTV)
        /**
         * The last icon value shown on cacheBadge, compared together with the badge's visibility
         * before the drawable is set again.
         */
        var downloadState: Int = 0

        init {
            // 圆角矩形作为 new 标签的背景
            val context = itemView.context
            val background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Radius and fill color are resolved once, when the holder is created, not on each
                // bind.
                cornerRadius = context.resources.getDimensionPixelOffset(R.dimen.corner_radius).toFloat()
                setColor(ThemeUtils.resolveColor(context, R.color.theme_color_secondary))
            }
            ColorResolver.setBackground(newBadge, background)
        }

        /**
         * Inflates the row layout with attachToRoot false, leaving it to RecyclerView to attach
         * the view.
         */
        constructor(parent: ViewGroup, baseAdapter: ItemAdapter2)
                : this(LayoutInflater.from(parent.context)
                .inflate(R.layout.bangumi_item_episode_vertical_item, parent, false),
                baseAdapter)

        fun bind(item: BangumiUniformEpisode?, selectedEpId: Long,
                 downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?,
                 isPublishFinished: Boolean, newestEpId: Long) {
            if (item == null) {
                return
            }

            val isSelected = item.epid == selectedEpId
            val context = itemView.context

            // Title color goes by priority: selected first, then already played, then normal. Only
            // the normal branch can show the NEW badge, and only while the season is still
            // publishing and this item is the newest episode. Example: the season is not finished,
            // the newest epid is 20, and episode 20 is neither selected nor played, so the badge
            // is visible.
            when {
                isSelected -> {
                    titleView.setTextColor(ThemeUtils.resolveColor(context, R.color.daynight_color_theme_pink))
                    newBadge.visibility = View.GONE
                }
                item.alreadyShowPlayed -> {
                    titleView.setTextColor(ThemeUtils.resolveColor(context, R.color.daynight_color_text_supplementary_light))
                    newBadge.visibility = View.GONE
                }
                else -> {
                    titleView.setTextColor(ThemeUtils.resolveColor(context, R.color.daynight_color_text_headline))
                    if (isPublishFinished || item.epid != newestEpId) {
                        newBadge.visibility = View.GONE
                    } else {
                        newBadge.visibility = View.VISIBLE
                    }
                }
            }

            itemView.isSelected = isSelected
            ImageLoader.getInstance().loadImageWithListener(item.cover, coverView, ImageLoadMonitor)
            // A space is inserted only when title is non-empty. Example: title "3" and longTitle
            // "Finale" give "3 Finale", and a null title gives "Finale".
            titleView.text = (item.title ?: "") + (if (item.title.isNullOrEmpty()) "" else " ") + (item.longTitle ?: "")

            // 播放数/弹幕数
            if (item.stat != null) {
                // The play and danmaku counts are shown or hidden together, with 0 as the fallback
                // for missing values.
                playsView.visibility = View.VISIBLE
                danmakusView.visibility = View.VISIBLE
                playsView.text = CountFormatter2.formatCount(item.stat?.views ?: 0, "0")
                danmakusView.text = CountFormatter2.formatCount(item.stat?.danmakus ?: 0, "0")
            } else {
                playsView.visibility = View.GONE
                danmakusView.visibility = View.GONE
            }
            
            // 2. 处理发布/播放时间
            when {
                item.releaseDate.isNullOrEmpty() -> {
                    playTimeView.visibility = View.GONE
                }
                else -> {
                    playTimeView.visibility = View.VISIBLE
                    playTimeView.text = itemView.context.getString(R.string.bangumi_episode_release_date, item.releaseDate)
                }
            }
            
            // 3. 处理角标
            when {
                item.badge.isNullOrEmpty() -> {
                    badgeText.visibility = View.GONE
                }
                else -> {
                    // A text badge hides the NEW badge even after the title step showed it, so the
                    // two never appear together.
                    newBadge.visibility = View.GONE
                    badgeText.visibility = View.VISIBLE
                    badgeText.text = item.badge
                    badgeText.setBadgeType(item.badgeType)
                }
            }
            
            // 4. 处理下载状态
            val downloadEntry = downloadEntries?.get(item.epid)
            val downloadState = BangumiHelper.getDownloadStateIcon(downloadEntry)
            
            // This repeats bindEpisode's cache-icon rule, and the two copies must stay in step.
            when {
                downloadState == -1 -> {
                    cacheBadge.visibility = View.GONE
                }
                this.downloadState == downloadState && cacheBadge.visibility == View.VISIBLE -> {
                    // 当前缓存状态没有变化
                }
                else -> {
                    cacheBadge.setImageDrawable(ColorResolver.getDrawable(itemView.context, downloadState))
                    cacheBadge.visibility = View.VISIBLE
                    this.downloadState = downloadState
                }
            }
            
            // 5. 设置点击视图
            itemView.setTag(item)
            // onClick hands the clicked view, which carries the episode as its tag, to the
            // activity.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val activity = ThemeUtils.getActivity(v.context)
            // Clicks reach the host only when its activity implements DetailClickHandler and are
            // ignored otherwise.
            if (activity is DetailClickHandler) {
                activity.onItemClick(v, 0.toString())
            }
        }
    }
}
