/*
 * Shows one SearchEpisode as a grid cell, with its index text and an optional badge tag. Clicks go
 * to the listener with the episode in the first slot and null in the EpisodeNew slot. The Factory
 * inflates the layout the adapter supplies, which must contain views with the ids tag and index.
 */
package com.bilibili.bangumi.ui.page.search

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.bangumi.data.page.search.EpisodeNew
import com.bilibili.bangumi.data.page.search.SearchEpisode
import com.bilibili.magicasakura.widgets.TintTextView

internal class GridEpisodeViewHolder(
    itemView: View,
    clickListener: ((episode: SearchEpisode?, epNew: EpisodeNew?, id: Int) -> Unit)?
) : EpisodeViewHolder(itemView) {

    private val tagView: TagView = itemView.findViewById(R.id.tag)
    private val indexView: TintTextView = itemView.findViewById(R.id.index)

    /**
     * Set by bindEpisode and null until the first bind, so a click before that is ignored.
     */
    private var episode: SearchEpisode? = null

    init {
        itemView.setOnClickListener {
            val ep = episode
            if (ep != null) {
                clickListener?.invoke(ep, null, h())
            }
        }
    }

    /**
     * Only the first badge counts. A missing list, an empty list or blank badge text hides the
     * tag. Otherwise the badge's text, its day and night text, background and border colors, and
     * its bgStyle (passed as stroke width) configure the tag before it is made visible.
     */
    fun bindEpisode(episode: SearchEpisode) {
        this.episode = episode
        indexView.text = episode.index

        val badge = episode.badges?.takeIf { it.isNotEmpty() }?.getOrNull(0)
        if (badge == null || badge.text.isNullOrBlank()) {
            tagView.visibility = View.GONE
        } else {
            with(badge) {
                tagView.createTagParams()
                    .setText(text)
                    .setTextFillColor(textColor)
                    .setTextTintColor(textColorNight)
                    .setBackgroundFillColor(bgColor)
                    .setBackgroundTintColor(bgColorNight)
                    .setBorderFillColor(borderColor)
                    .setBorderTintColor(borderColorNight)
                    .setStrokeWidth(bgStyle)
                    .build()
            }
            tagView.visibility = View.VISIBLE
        }
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            @LayoutRes layoutRes: Int,
            clickListener: ((episode: SearchEpisode?, epNew: EpisodeNew?, id: Int) -> Unit)?
        ): GridEpisodeViewHolder {
            // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
            return GridEpisodeViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutRes, parent, false),
                clickListener
            )
        }
    }
}
