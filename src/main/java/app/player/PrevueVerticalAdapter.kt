/*
 * Binds the episodes of one prevue section to rows showing a cover, a joined title, play and
 * danmaku counts, a badge and a download-state icon. The current episode's title is drawn in the
 * theme color. bindSection stores the section and the current epid, and every later bind, id and
 * count call reads section.prevues, so a section whose prevues is null behaves as an empty list.
 * The download icon logic runs both in PrevueVerticalHolder.bind and in bindEpisode, which
 * refreshes only that icon for one position. Nothing here notifies the RecyclerView after
 * bindSection.
 */
package app.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformPrevueSection
import com.bilibili.bangumi.ui.page.detail.DetailClickHandler
import com.bilibili.bangumi.ui.widget.BadgeTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.videodownloader.model.VideoDownloadEntry

class PrevueVerticalAdapter : ItemAdapter2() {

    /**
     * Of this section, only its prevues list is ever read.
     */
    private var prevueSection: BangumiUniformPrevueSection? = null
    private var currentEpid: Long = 0

    /**
     * Download entries keyed by epid; a null lookup or a missing key gives a null entry to
     * getDownloadStateIcon.
     */
    var downloadLookup: LongSparseArray2<VideoDownloadEntry<*>>? = null

    init {
        // Set in init, because RecyclerView accepts this flag only before observers are
        // registered; getItemId supplies epids as the ids.
        setHasStableIds(true)
    }


    /**
     * Stores the section and current epid only; the caller must notify the RecyclerView for rows
     * to change.
     */
    fun bindSection(section: BangumiUniformPrevueSection, currentEpid: Long) {
        this.prevueSection = section
        this.currentEpid = currentEpid
    }

    override fun newItemViewHolder(parent: ViewGroup, viewType: Int): CallbackViewHolder {
        return PrevueVerticalHolder(parent, this)
    }

    override fun bindView(holder: CallbackViewHolder?, position: Int, view: View?) {
        // The nullable type check lets a null holder through, and holder?.let below then skips it;
        // a null view also stops binding.
        if (holder !is PrevueVerticalHolder? || view == null) {
            return
        }
        // Guards the !! dereferences on the next line.
        if (prevueSection?.prevues == null) {
            return
        }
        holder?.let { it.bind(prevueSection!!.prevues!![position], currentEpid, downloadLookup) }
    }

    override fun getItemId(position: Int): Long {
        // A null section, null prevues or null element maps to id 0.
        return prevueSection?.prevues?.get(position)?.epid ?: 0
    }

    override fun getItemCount(): Int {
        return prevueSection?.prevues?.size ?: 0
    }

    fun indexOfCurrent(): Int {
        val count = prevueSection?.prevues?.size ?: 0
        for (i in 0 until count) {
            // The first matching epid wins; with no match, or with no section, the result is -1.
            if (prevueSection!!.prevues!![i].epid == currentEpid) {
                return i
            }
        }
        return -1
    }

    class PrevueVerticalHolder(itemView: View, baseAdapter: ItemAdapter2) : CallbackViewHolder(itemView, baseAdapter), View.OnClickListener {
        private val badgeView: BadgeTextView = itemView.findViewById(R.id.badgeTV)
        val cacheIcon: ImageView = itemView.findViewById(R.id.badgeCache)
        private val coverView: ImageView = itemView.findViewById(R.id.coverIV)
        private val titleView: TextView = itemView.findViewById(R.id.titleTV)
        private val playsView: TextView = itemView.findViewById(R.id.playsTV)
        private val danmakusView: TextView = itemView.findViewById(R.id.danmakusTV)

        /**
         * Drawable resource last set on cacheIcon, 0 before any; it lets repeat binds skip
         * reloading an icon that is already showing.
         */
        var cacheState = 0

        /**
         * Inflates with the parent so the row gets its layout params, but attachToRoot is false
         * because RecyclerView adds the row itself.
         */
        constructor(parent: ViewGroup, baseAdapter: ItemAdapter2):this(LayoutInflater.from(parent.context).inflate(R.layout.bangumi_item_prevue_vertical_item, parent, false), baseAdapter)

        override fun onClick(v: View) {
            val act = ThemeUtils.findActivity(v.context)
            if (act is DetailClickHandler) {
                // The second argument passed to the activity is always the string "0".
                act.onItemClick(v, 0.toString())
            }
        }

        fun bind(pv: BangumiUniformEpisode?, currentEpid: Long, lookup: LongSparseArray2<VideoDownloadEntry<*>>?) {
            // A null element returns early and leaves the row showing whatever it was bound to
            // before.
            if (pv == null) {
                return
            }
            ImageLoader.getInstance().loadImageWithListener(pv.cover, coverView, ImageLoadMonitor)

            // name
            val sb = StringBuilder()
            sb.apply {
                // The title and long title are joined with one space only when the title is
                // non-empty, so "12" and "Reunion" give "12 Reunion", and a null title with
                // "Reunion" gives "Reunion".
                var t = pv.title ?: ""
                append(t)
                t = if (t.isNullOrEmpty()) "" else " "
                append(t)

                t = pv.longTitle ?: ""
                append(t)
            }
            titleView.text = sb.toString()

            // hightlight if selected
            val hightlightColor = if (pv.epid == currentEpid) {
                ThemeUtils.getThemeColor(itemView.context, R.color.theme_color_secondary)
            } else {
                val c = itemView.context
                ColorResolver.getColor(c, ThemeUtils.getAttrResId(c, android.R.attr.textColorPrimary))
            }
            titleView.setTextColor(hightlightColor)


            // count
            playsView.text = CountFormatter2.formatCount(pv.stat?.views ?: 0, "0")
            danmakusView.text = CountFormatter2.formatCount(pv.stat?.danmakus ?: 0, "0")

            // badge
            if (pv.badge.isNullOrEmpty()) {
                badgeView.visibility = View.GONE
            } else {
                badgeView.visibility = View.VISIBLE
                badgeView.text = pv.badge
                badgeView.setBadgeType(pv.badgeType)
            }

            // cache badge
            val entry = lookup?.get(pv.epid)
            val cacheDrawableRes = BangumiHelper.getDownloadStateIcon(entry)
            // A -1 result hides the icon but keeps cacheState. When the icon is shown again, the
            // visibility test still forces the drawable to reload.
            if (cacheDrawableRes == -1) {
                cacheIcon.visibility = View.GONE
            } else if (cacheState != cacheDrawableRes || cacheIcon.visibility != View.VISIBLE) {
                cacheIcon.setImageDrawable(ColorResolver.getDrawable(itemView.context, cacheDrawableRes))
                cacheIcon.visibility = View.VISIBLE
                cacheState = cacheDrawableRes
            }

            // Tag and listener are set on every bind, so onClick receives the view tagged with the
            // episode last bound to this row.
            itemView.tag = pv
            itemView.setOnClickListener(this)
        }
    }

    fun bindEpisode(holder: PrevueVerticalHolder, position: Int) {
        // getOrNull makes an out-of-range position, or a missing section or list, return quietly
        // instead of throwing.
        val episode = prevueSection?.prevues?.getOrNull(position) ?: return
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
}
