/*
 * Fills a RecyclerView of search-result episodes in one of two styles fixed at construction:
 * Horizontal rows backed by EpisodeNew items, or Grid cells backed by SearchEpisode items. The
 * caller fills the list that matches the style. The adapter builds the matching holder through its
 * Factory, using the subclass's layout and the shared click listener, and then binds items by
 * position. Only the list for the active style is ever filled or read.
 */
package com.bilibili.bangumi.ui.page.search

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bilibili.bangumi.data.page.search.EpisodeNew
import com.bilibili.bangumi.data.page.search.EpisodeSelectStyle
import com.bilibili.bangumi.data.page.search.SearchEpisode

internal abstract class EpisodeAdapter(private val style: EpisodeSelectStyle) :
    RecyclerView.Adapter<EpisodeViewHolder>() {

    /**
     * Handed to each holder when it is created, so set it before the first item appears; holders
     * already created keep the listener they were given.
     */
    private var clickListener: ((episode: SearchEpisode?, epNew: EpisodeNew?, id: Int) -> Unit)? = null
    fun setClickListener(listener: ((episode: SearchEpisode?, epNew: EpisodeNew?, id: Int) -> Unit)?) {
        this.clickListener = listener
    }

    private val horizontalEpisodes = mutableListOf<EpisodeNew>()
    private val gridEpisodes = mutableListOf<SearchEpisode>()

    /**
     * Throws IllegalArgumentException unless the adapter was built with Grid; a null or empty list
     * leaves the current items in place, so this can never clear the grid.
     */
    fun setGridEpisodes(list: List<SearchEpisode>?) {
        require(style == EpisodeSelectStyle.Grid) { "EpisodeSelectStyle.Grid is requested!" }
        if (!list.isNullOrEmpty()) {
            gridEpisodes.clear()
            gridEpisodes.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Same rules as setGridEpisodes for the Horizontal style: a wrong style throws, and null or
     * empty input is ignored.
     */
    fun setHorizontalEpisodes(list: List<EpisodeNew>?) {
        require(style == EpisodeSelectStyle.Horizontal) { "EpisodeSelectStyle.Horizontal is requested!" }
        if (!list.isNullOrEmpty()) {
            horizontalEpisodes.clear()
            horizontalEpisodes.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return when (style) {
            EpisodeSelectStyle.Horizontal -> HorizontalEpisodeViewHolder
                    .Factory
                    .create(parent, getLayoutRes(), clickListener)
            EpisodeSelectStyle.Grid -> GridEpisodeViewHolder
                    .Factory
                    .create(parent, getLayoutRes(), clickListener)
        }
    }

    /** Layout inflated for every episode item. */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * Skips binding when the holder type or position doesn't match the active list, so the view
     * keeps its previous content.
     */
    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        when (style) {
            EpisodeSelectStyle.Horizontal -> {
                if (holder is HorizontalEpisodeViewHolder) {
                    val ep = horizontalEpisodes.getOrNull(position)
                    if (ep != null) {
                        holder.bindEpisode(ep)
                    }
                }
            }
            EpisodeSelectStyle.Grid -> {
                if (holder is GridEpisodeViewHolder) {
                    val ep = gridEpisodes.getOrNull(position)
                    if (ep != null) {
                        holder.bindEpisode(ep)
                    }
                }
            }
        }
    }

    /**
     * Counts only the active style's list; a Grid adapter holding 12 grid episodes reports 12
     * whatever the horizontal list holds.
     */
    override fun getItemCount(): Int {
        var count = 0
        when (style) {
            EpisodeSelectStyle.Horizontal -> {
                count = horizontalEpisodes.size
            }
            EpisodeSelectStyle.Grid -> {
                count = gridEpisodes.size
            }
        }
        return count
    }
}
