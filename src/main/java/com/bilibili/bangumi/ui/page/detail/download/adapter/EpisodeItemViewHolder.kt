/*
 * Inflates and fills one episode cell for the download adapter. Factory picks the list or grid
 * layout. bind writes the episode into the view tags, the title, the download-state badge, the VIP
 * badge and the title colour. Every click on the row is forwarded to the adapter's listener, which
 * reads the episode back from the tag.
 */
package com.bilibili.bangumi.ui.page.detail.download.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiBadgeBinder
import app.player.BangumiHelper
import app.R
import app.player.ThemeUtils
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity
import com.bilibili.videodownloader.model.VideoDownloadEntry

class EpisodeItemViewHolder(itemView: View, private val listener: EpisodeClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener, EpisodeBinder {


    companion object {
        val FACTORY = Factory()
    }

    class Factory {
        fun create(parent: ViewGroup, listener: EpisodeClickListener, i: Int): EpisodeItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(if (i == BangumiDownloadEpisodeAdapter.SHOWTYPE.LIST.ordinal)
                R.layout.bangumi_item_detail_download_episode_item_list
            else R.layout.bangumi_item_detail_download_episode_item_grid, parent, false)
            return EpisodeItemViewHolder(view, listener)
        }
    }

    /**
     * Each lookup is null when the inflated layout lacks that id, so every use below is null-safe.
     */
    private val indicator: FrameLayout? = itemView.findViewById(R.id.indicator)
    private val titleView: TextView? = itemView.findViewById(R.id.title)
    private val badgeDownload: ImageView? = itemView.findViewById(R.id.badge_download)
    private val badgeVip: TextView? = itemView.findViewById(R.id.badge_vip)

    override fun bind(episode: BangumiUniformEpisode, listMode: Boolean) {
        // The click listener reads the episode from the clicked view's tag, so the view must carry
        // it.
        itemView.tag = episode
        titleView?.tag = episode
        var s = ""
        // List mode joins releaseDate, title and longTitle with spaces, dropping releaseDate when
        // it is empty, so title "1" and longTitle "Pilot" with no date give "1 Pilot"; grid mode
        // shows the title alone.
        if (listMode) {
            if (TextUtils.isEmpty(episode.releaseDate)) {
                s = "" + episode.title + " " + episode.longTitle
            } else {
                s = "" + episode.releaseDate + " " + episode.title + " " + episode.longTitle
            }
        } else {
            s = episode.title
        }
        titleView?.text = s
        itemView.setOnClickListener(this)
        // The cast requires the host to be BangumiDetailActivity, whose downloadedEntries supplies
        // this episode's entry.
        val activity = ThemeUtils.findActivity(itemView.context) as BangumiDetailActivity
        val icon = BangumiHelper.getDownloadStateIcon(activity.downloadedEntries.get(episode.epid) as VideoDownloadEntry?)

        // An icon of -1 means no badge is drawn for this entry's state.
        if (icon == -1) {
            badgeDownload?.visibility = View.GONE
        } else {
            val drawable = badgeDownload?.resources?.getDrawable(icon)
            badgeDownload?.setImageDrawable(drawable)
            badgeDownload?.visibility = View.VISIBLE
        }
        BangumiBadgeBinder.setBadgeFromEpisode(badgeVip, episode)
        // Played rows use the theme's tertiary text colour and others the primary theme colour,
        // set on every bind because holders are reused.
        applyPlayedColor(activity, episode.alreadyShowPlayed, titleView)
    }

    private fun applyPlayedColor(context: Context, played: Boolean, view: TextView?) {
        if (played) {
            view?.setTextColor(ThemeUtils.getThemeAttrColor(context, android.R.attr.textColorTertiary))
        } else {
            view?.setTextColor(context.resources.getColor(R.color.theme_color_text_primary))
        }
    }

    override fun onClick(view: View?) {
        listener.onItemClick(view)
    }


}
