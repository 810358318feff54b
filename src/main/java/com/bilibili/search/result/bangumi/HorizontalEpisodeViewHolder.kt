/*
 * Shows one horizontal episode row for an EpisodeNew: its title, passed through
 * SearchTextUtils.applyKeywordHighlight, and the first badge as a coloured tag when it has text.
 * The click handler set once in init reads whichever item was bound last. The companion factory
 * inflates whatever layout the adapter supplies, which is how the large style reuses this class
 * through the alias at the end.
 */
package com.bilibili.search.result.bangumi

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.ResIds
import app.player.SearchTextUtils
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.search.api.Episode
import com.bilibili.search.api.EpisodeNew

/**
 * ViewHolder for episode item in Horizontal mode.
 */
class HorizontalEpisodeViewHolder(
    itemView: View,
    private val itemClickListener: ((Episode?, EpisodeNew?, Int) -> Unit)?
) : BaseEpisodeViewHolder(itemView) {
    
    private val tagView: TagView = itemView.findViewById(ResIds.id.tag)
    private val titleText: TintTextView = itemView.findViewById(ResIds.id.title)
    /**
     * Null until bind, and clicks before then are ignored. adapterPosition can be
     * RecyclerView.NO_POSITION if the row is no longer laid out.
     */
    private var episodeNew: EpisodeNew? = null
    
    init {
        itemView.setOnClickListener {
            // Horizontal clicks report a null Episode with the EpisodeNew, plus the adapter position.
            episodeNew?.let { ep ->
                itemClickListener?.invoke(null, ep, adapterPosition)
            }
        }
    }
    
    fun bind(episodeNew: EpisodeNew) {
        this.episodeNew = episodeNew
        titleText.setText(SearchTextUtils.applyKeywordHighlight(titleText.context, episodeNew.title))
        
        val badges = episodeNew.badges
        // Every path sets the tag's visibility, so a recycled row with no usable first badge hides
        // a tag left from its previous item.
        if (!badges.isNullOrEmpty()) {
            val tag = badges.getOrNull(0)
            if (tag != null && !tag.text.isNullOrBlank()) {
                // Night colours go to the tint setters and day colours to the fill setters;
                // bgStyle becomes the stroke width.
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
        val FACTORY = HorizontalEpisodeViewHolderFactory()
        
        class HorizontalEpisodeViewHolderFactory {
            fun create(
                parent: ViewGroup,
                @LayoutRes i: Int,
                function: ((Episode?, EpisodeNew?, Int) -> Unit)?
            ): HorizontalEpisodeViewHolder {
                // Not attached here; the RecyclerView adds the view when it lays the row out.
                val view = LayoutInflater.from(parent.context).inflate(i, parent, false)
                return HorizontalEpisodeViewHolder(view, function)
            }
        }
    }
}

/** The large horizontal style's episode row: the horizontal row in its own layout. */
typealias HorizontalLargeEpisodeViewHolder = HorizontalEpisodeViewHolder
