/*
 * Shows one EpisodeNew as a horizontal item, with a title formatted through SpannedTextUtils and
 * an optional badge tag. Clicks go to the listener with the episode in the second slot and null in
 * the first. The Factory inflates the adapter's layout, which needs views with the ids tag and
 * title.
 */
package com.bilibili.bangumi.ui.page.search

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.player.SpannedTextUtils
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.bangumi.data.page.search.EpisodeNew
import com.bilibili.bangumi.data.page.search.SearchEpisode
import com.bilibili.magicasakura.widgets.TintTextView

internal class HorizontalEpisodeViewHolder(
    itemView: View,
    clickListener: ((episode: SearchEpisode?, epNew: EpisodeNew?, id: Int) -> Unit)?
) : EpisodeViewHolder(itemView) {

    private val tagView: TagView = itemView.findViewById(R.id.tag)
    private val titleView: TintTextView = itemView.findViewById(R.id.title)

    /**
     * Null until bindEpisode runs, so clicks on an unbound item are dropped.
     */
    private var episode: EpisodeNew? = null

    init {
        // The field is read at click time, so a recycled holder reports the episode it is bound to
        // now, not the one it first showed.
        itemView.setOnClickListener {
            val ep = episode
            if (ep != null) {
                clickListener?.invoke(null, ep, h())
            }
        }
    }

    fun bindEpisode(episodeNew: EpisodeNew) {
        episode = episodeNew
        titleView.text = SpannedTextUtils.formatTitle(titleView.context, episodeNew.title)

        // Only badges[0] counts: if it is missing or its text is blank, the tag is hidden even
        // when later badges have text.
        val badge = episodeNew.badges?.takeIf { it.isNotEmpty() }?.getOrNull(0)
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
        ): HorizontalEpisodeViewHolder {
            return HorizontalEpisodeViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    layoutRes,
                    parent,
                    false
                ), clickListener
            )
        }
    }
}
