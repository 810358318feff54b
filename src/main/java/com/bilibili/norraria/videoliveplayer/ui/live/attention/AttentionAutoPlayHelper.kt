/*
 * Starts and stops autoplay for big live cards in a RecyclerView and keeps at most one
 * BigCardPlayHolder in playingHolder. The constructor registers two listeners. The attach listener
 * autoplays the first big card that attaches and forgets it when it detaches. The scroll listener,
 * each time scrolling goes idle, plays the first child whose cover fits on screen. stopPlaying and
 * startPlaying let outside code pause and resume the current holder.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.BigCardPlayHolder
import app.player.R
import com.bilibili.lib.image.ScalableImageView

class AttentionAutoPlayHelper(private val recyclerView: RecyclerView) {
    private var playingHolder: BigCardPlayHolder? = null

    init {
        setupAttachListener()
        setupScrollListener()
    }

    fun setupAttachListener() {
        // Only the first attached big card starts playing on its own
        var attached = false
        // Clearing removes every attach listener on the RecyclerView, so calling this again
        // replaces the old one and starts over with attached false, letting the next big card
        // autoplay.
        recyclerView.clearOnChildAttachStateChangeListeners()
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                // The view holder is compared by reference with the stored holder.
                if (recyclerView.getChildViewHolder(view) == playingHolder) {
                    playingHolder?.resetState()
                    playingHolder = null
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {
                val holder = recyclerView.getChildViewHolder(view)
                if (!attached && holder is BigCardPlayHolder) {
                    attached = true
                    holder.startAutoPlay()
                    playingHolder = holder
                }
            }
        })
    }

    private fun setupScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playVisibleItem()
                }
            }
        })
    }

    private fun playVisibleItem() {
        val count = recyclerView.childCount
        for (i in 0 until count) {
            val itemView = recyclerView.getChildAt(i)
            val holder = recyclerView.getChildViewHolder(itemView)
            if (holder !is BigCardPlayHolder) continue
            // This is the height below the cover; e.g. an item of 400 with a cover of 300 gives
            // 100, so the check below needs the cover's bottom (bottom minus 100) to lie inside
            // the list.
            val verticalOffset = itemView.height - itemView.findViewById<ScalableImageView>(R.id.live_cover).height
            if (itemView.top > 0 && itemView.bottom < recyclerView.height + verticalOffset) {
                // If the holder with the same key is already playing, it is not restarted.
                if (playingHolder == null || playingHolder?.getHolderKey() != holder.getHolderKey()) {
                    stopPlaying()
                    holder.startAutoPlay()
                    playingHolder = holder
                }
                // The loop stops at the first fitting big card even when it is already playing, so
                // later children are never considered.
                return
            }
        }
    }

    fun stopPlaying() {
        playingHolder?.resetState()
    }

    fun startPlaying() {
        playingHolder?.startAutoPlay()
    }
}
