/*
 * Feeds a RecyclerView episode bar in one of three styles fixed at construction. Grid rows come
 * from an Episode list, while Horizontal and HorizontalLarge rows come from an EpisodeNew list,
 * and only that list drives the count and binding. Subclasses supply the row layout, and the
 * holder class is picked by style; HorizontalLarge resolves to the same class as Horizontal. Each
 * holder receives the click listener when it is created, so setItemClickListener must come before
 * rows are first created, because existing holders keep the listener they were given.
 */
package com.bilibili.search.result.bangumi

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bilibili.search.api.Episode
import com.bilibili.search.api.EpisodeNew
import com.bilibili.search.api.EpisodeSelectStyle
import kotlin.collections.getOrNull

/**
 * Adapter for episode select bar in Bangumi search results.
 */
abstract class EpisodeSelectAdapter(
    private val style: EpisodeSelectStyle
) : RecyclerView.Adapter<BaseEpisodeViewHolder>() {
    
    private val episodeNews = mutableListOf<EpisodeNew>()
    private val episodes = mutableListOf<Episode>()
    private var itemClickListener: ((Episode?, EpisodeNew?, Int) -> Unit)? = null
    
    /**
     * Layout resource for the episode item.
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int
    
    /**
     * Only the list matching the style counts: a Grid adapter holding 12 episodes reports 12 even
     * if episodeNews is non-empty.
     */
    override fun getItemCount(): Int {
        return when (style) {
            EpisodeSelectStyle.Horizontal,
            EpisodeSelectStyle.HorizontalLarge -> episodeNews.size
            EpisodeSelectStyle.Grid -> episodes.size
        }
    }
    
    fun setItemClickListener(listener: ((Episode?, EpisodeNew?, Int) -> Unit)?) {
        this.itemClickListener = listener
    }
    
    fun setGridEpisodes(list: List<Episode>?) {
        // Calling a setter for the wrong style throws IllegalArgumentException instead of filling
        // an unused list.
        if (style != EpisodeSelectStyle.Grid) {
            throw IllegalArgumentException("EpisodeSelectStyle.Grid is requested!")
        }
        // A null or empty list is ignored, so the previous rows stay and no refresh is sent.
        if (!list.isNullOrEmpty()) {
            episodes.clear()
            episodes.addAll(list)
            notifyDataSetChanged()
        }
    }
    
    fun setHorizontalEpisodes(list: List<EpisodeNew>?) {
        if (style != EpisodeSelectStyle.HorizontalLarge && style != EpisodeSelectStyle.Horizontal) {
            throw IllegalArgumentException("EpisodeSelectStyle.HorizontalLarge or EpisodeSelectStyle.Horizontal is requested!")
        }
        if (!list.isNullOrEmpty()) {
            episodeNews.clear()
            episodeNews.addAll(list)
            notifyDataSetChanged()
        }
    }
    
    fun appendHorizontalEpisodes(list: List<EpisodeNew>?) {
        if (style != EpisodeSelectStyle.HorizontalLarge && style != EpisodeSelectStyle.Horizontal) {
            throw IllegalArgumentException("EpisodeSelectStyle.HorizontalLarge or EpisodeSelectStyle.Horizontal is requested!")
        }
        if (!list.isNullOrEmpty()) {
            // Appends after the existing rows but still refreshes the whole list; with 5 rows and
            // 3 appended, the count becomes 8.
            episodeNews.addAll(list)
            notifyDataSetChanged()
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseEpisodeViewHolder {
        return when (style) {
            EpisodeSelectStyle.HorizontalLarge -> {
                HorizontalLargeEpisodeViewHolder.FACTORY.create(parent, getLayoutRes(), itemClickListener)
            }
            EpisodeSelectStyle.Grid -> {
                GridEpisodeViewHolder.FACTORY.create(parent, getLayoutRes(), itemClickListener)
            }
            EpisodeSelectStyle.Horizontal -> {
                HorizontalEpisodeViewHolder.FACTORY.create(parent, getLayoutRes(), itemClickListener)
            }
        }
    }
    
    override fun onBindViewHolder(holder: BaseEpisodeViewHolder, i: Int) {
        when (style) {
            EpisodeSelectStyle.HorizontalLarge -> {
                if (holder is HorizontalLargeEpisodeViewHolder) {
                    // getOrNull leaves the holder untouched for an out-of-range position, and the
                    // type check skips a holder of another class.
                    episodeNews.getOrNull(i)?.let { holder.bind(it) }
                }
            }
            EpisodeSelectStyle.Grid -> {
                if (holder is GridEpisodeViewHolder) {
                    episodes.getOrNull(i)?.let { holder.bind(it) }
                }
            }
            EpisodeSelectStyle.Horizontal -> {
                if (holder is HorizontalEpisodeViewHolder) {
                    episodeNews.getOrNull(i)?.let { holder.bind(it) }
                }
            }
        }
    }
}
