/*
 * Binds a list of episodes to rows that show a cover, a joined title, an optional badge, a
 * download-state icon, and a title color marking the current episode. The list and the current
 * epid live in adapter fields set by setEpisodes or setCurrentEpid. Each bind reads them together
 * with downloadLookup, which is keyed by epid. bindCacheState repeats only the icon step of
 * PrevueHolder.bind, so one row's download icon can change without rebinding the rest. None of the
 * setters notify the RecyclerView, so callers must refresh the list after changing data.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.ui.page.detail.DetailClickHandler
import com.bilibili.bangumi.ui.widget.BadgeTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.videodownloader.model.VideoDownloadEntry

class PrevueAdapter : ItemAdapter2() {

    /**
     * Null until setEpisodes is called; while null the adapter reports zero items and
     * indexOfCurrent returns -1.
     */
    private var episodes: List<BangumiUniformEpisode>? = null
    /**
     * Epid of the episode whose title gets the theme color; clear sets it to -1.
     */
    private var currentEpid: Long = 0
    /**
     * Download entries keyed by episode epid; a null lookup or a missing key reaches
     * getDownloadStateIcon as a null entry.
     */
    var downloadLookup: LongSparseArray2<VideoDownloadEntry<*>>? = null

    init {
        // RecyclerView only accepts this flag before observers are registered, which is why it is
        // set in init; the ids themselves come from getItemId.
        setHasStableIds(true)
    }

    fun setEpisodes(episodes: List<BangumiUniformEpisode>?, currentEpid: Long) {
        this.episodes = episodes
        this.currentEpid = currentEpid
    }

    fun setCurrentEpid(epid: Long) {
        currentEpid = epid
    }

    override fun bindView(holder: CallbackViewHolder?, position: Int, view: View?) {
        when (holder) {
            is PrevueHolder -> {
                val episode = episodes?.get(position)
                if (episode != null) {
                    holder.bind(episode, currentEpid, downloadLookup)
                }
            }
        }
    }

    override fun newItemViewHolder(parent: ViewGroup, viewType: Int): CallbackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bangumi_item_detail_prevue_item, parent, false)
        return PrevueHolder(view, this)
    }

    override fun getItemId(position: Int): Long {
        // A null list or a null element maps to id 0.
        return episodes?.get(position)?.epid ?: 0
    }

    override fun getItemCount(): Int {
        return episodes?.size ?: 0
    }

    fun indexOfCurrent(): Int {
        val count = episodes?.size ?: 0
        for (i in 0 until count) {
            // The first matching epid wins, so a later duplicate is never returned.
            if (episodes!![i].epid == currentEpid) {
                return i
            }
        }
        return -1
    }

    fun hasInteraction(index: Int): Boolean {
        // An index outside the list, or any index on a null list, gives false instead of throwing.
        if (index < 0 || index >= (episodes?.size ?: 0)) {
            return false
        }
        // A null element also counts as having no interaction.
        val episode = episodes?.get(index) ?: return false

        return episode.interaction != null
    }

    class PrevueHolder(itemView: View, adapter: ItemAdapter2) : CallbackViewHolder(itemView, adapter) {
        private val coverView: ScalableImageView = itemView.findViewById(R.id.coverIV)
        private val titleView: TextView = itemView.findViewById(R.id.nameTV)
        private val badgeView: BadgeTextView = itemView.findViewById(R.id.vip_badge)
        val cacheIcon: ImageView = itemView.findViewById(R.id.cache_badge)

        /**
         * Drawable resource last put into cacheIcon, 0 before any. Together with the visibility
         * check, it lets repeat binds skip reloading the same drawable.
         */
        var cacheState = 0

        init {
            itemView.setOnClickListener {
                val act = ThemeUtils.findActivity(it.context)
                if (act is DetailClickHandler) {
                    // The clicked view carries the bound episode in its tag; the second argument
                    // is always the string "0".
                    act.onItemClick(it, 0.toString())
                }
            }
        }

        fun bind(episode: BangumiUniformEpisode, currentEpid: Long, lookup: LongSparseArray2<VideoDownloadEntry<*>>?) {
            itemView.tag = episode

            ImageLoader.getInstance().loadImageWithListener(episode.cover, coverView, ImageLoadMonitor)

            // name
            val sb = StringBuilder()
            sb.apply {
                // Title and long title are joined by one space only when the title is non-empty.
                // For example, "3" and "Finale" give "3 Finale", while a null title and "Finale"
                // give "Finale".
                var t = episode.title ?: ""
                append(t)
                t = if (t.isNullOrEmpty()) "" else " "
                append(t)

                t = episode.longTitle ?: ""
                append(t)
            }
            titleView.text = sb.toString()

            // badge
            val badge = episode.badge
            if (badge.isNullOrEmpty()) {
                badgeView.visibility = View.GONE
            } else {
                badgeView.visibility = View.VISIBLE
                badgeView.text = badge
                badgeView.setBadgeType(episode.badgeType)
            }

            // hightlight if selected
            val hightlightColor = if (currentEpid == episode.epid) {
                ThemeUtils.getThemeColor(itemView.context, R.color.theme_color_secondary)
            } else {
                val c = itemView.context
                ColorResolver.getColor(c, ThemeUtils.getAttrResId(c, android.R.attr.textColorPrimary))
            }
            titleView.setTextColor(hightlightColor)


            val entry = lookup?.get(episode.epid)
            val context = itemView.context
            val cacheDrawableRes = BangumiHelper.getDownloadStateIcon(entry)
            // A -1 result hides the icon but leaves cacheState unchanged; when the icon returns,
            // the visibility check forces the drawable to load again.
            if (cacheDrawableRes == -1) {
                cacheIcon.visibility = View.GONE
            } else if (cacheState != cacheDrawableRes || cacheIcon.visibility != View.VISIBLE) {
                cacheIcon.setImageDrawable(ColorResolver.getDrawable(context, cacheDrawableRes))
                cacheIcon.visibility = View.VISIBLE
                cacheState = cacheDrawableRes
            }
        }
    }

    fun bindCacheState(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull makes an out-of-range position or a null list return quietly instead of
        // throwing.
        val episode = episodes?.getOrNull(position) ?: return
        if (holder !is PrevueHolder) {
            return
        }

        val entry = downloadLookup?.get(episode.epid)
        val context = holder.itemView.context
        val cacheDrawableRes = BangumiHelper.getDownloadStateIcon(entry)
        if (cacheDrawableRes == -1) {
            holder.cacheIcon.visibility = View.GONE
        } else if (holder.cacheState != cacheDrawableRes || holder.cacheIcon.visibility != View.VISIBLE) {
            holder.cacheIcon.setImageDrawable(ColorResolver.getDrawable(context, cacheDrawableRes))
            holder.cacheIcon.visibility = View.VISIBLE
            holder.cacheState = cacheDrawableRes
        }
    }

    /**
     * Drops the data without notifying; getItemCount returns 0 once the RecyclerView is refreshed.
     */
    fun clear() {
        episodes = null
        currentEpid = -1
    }
}
