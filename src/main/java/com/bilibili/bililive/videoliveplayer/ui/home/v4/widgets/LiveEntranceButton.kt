package com.bilibili.bililive.videoliveplayer.ui.home.v4.widgets

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds6

/**
 * The live home's "go live" button. Behind a page (setupBehavior), it slides out of sight while the
 * page's list scrolls down and back while it scrolls up; release lets the list go.
 */
class LiveEntranceButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var list: RecyclerView? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val hidden = dy > 0
            animate().translationY(if (hidden) (height + (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin.orZero()).toFloat() else 0f)
                    .setDuration(200).start()
        }
    }

    init {
        if (text.isNullOrEmpty()) setText(ResourceIds6.string.live_entrance_go_live)
    }

    fun setupBehavior(page: View) {
        release()
        list = page.findViewById<RecyclerView>(ResourceIds6.id.recyclerView)?.also { it.addOnScrollListener(scrollListener) }
    }

    fun release() {
        list?.removeOnScrollListener(scrollListener)
        list = null
    }

    private fun Int?.orZero() = this ?: 0
}
