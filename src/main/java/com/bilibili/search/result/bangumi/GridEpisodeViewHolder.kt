/*
 * Shows one grid cell for an Episode: its index text and, when present, the first badge as a
 * coloured tag. bind stores the episode for the click handler set up once in init. The companion
 * factory inflates the layout without attaching it, leaving that to the RecyclerView.
 */
package com.bilibili.search.result.bangumi

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.ResIds
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.search.api.Episode
import com.bilibili.search.api.EpisodeNew

/**
 * ViewHolder for episode item in Grid mode.
 */
class GridEpisodeViewHolder(
    itemView: View,
    private val itemClickListener: ((Episode?, EpisodeNew?, Int) -> Unit)?
) : BaseEpisodeViewHolder(itemView) {
    
    private val tagView: TagView = itemView.findViewById(ResIds.id.tag)
    private val indexText: TintTextView = itemView.findViewById(ResIds.id.index)
    /**
     * Null until the first bind; a click before then reports nothing.
     */
    private var episode: Episode? = null
    
    init {
        itemView.setOnClickListener {
            // Grid clicks report the Episode with a null EpisodeNew, plus the adapter position.
            episode?.let { ep ->
                itemClickListener?.invoke(ep, null, adapterPosition)
            }
        }
    }
    
    fun bind(episode: Episode) {
        this.episode = episode
        indexText.setText(episode.index)
        
        val badges = episode.badges
        // Only the first badge is shown. A missing list or a badge with blank text hides the tag,
        // so a recycled cell never keeps an earlier tag.
        if (!badges.isNullOrEmpty()) {
            val tag = badges.getOrNull(0)
            if (tag != null && !tag.text.isNullOrBlank()) {
                // Day colours go to the fill setters and night colours to the tint setters;
                // bgStyle is passed through as the stroke width.
                tagView.createTagParams()
                    .setText(tag.text)
                    .setTextFillColor(tag.textColor)
                    .setTextTintColor(tag.textColorNight)
                    .setBackgroundFillColor(tag.bgColor)
                    .setBackgroundTintColor(tag.bgColorNight)
                    .setBorderFillColor(tag.borderColor)
                    .setBorderTintColor(tag.borderColorNight)
                    .setStrokeWidth(tag.bgStyle)
                    .build()
                tagView.setVisibility(View.VISIBLE)
            } else {
                tagView.setVisibility(View.GONE)
            }
        } else {
            tagView.setVisibility(View.GONE)
        }
    }
    
    companion object {
        val FACTORY = GridEpisodeViewHolderFactory()
        
        class GridEpisodeViewHolderFactory {
            fun create(
                parent: ViewGroup,
                @LayoutRes i: Int,
                function: ((Episode?, EpisodeNew?, Int) -> Unit)?
            ): GridEpisodeViewHolder {
                // attachToRoot is false so the parent's layout params apply while the RecyclerView
                // attaches the view itself.
                val view = LayoutInflater.from(parent.context).inflate(i, parent, false)
                return GridEpisodeViewHolder(view, function)
            }
        }
    }
}
