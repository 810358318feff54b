/*
 * Starts playback in the first mostly visible card once a list stops scrolling. When a drag
 * begins, it pauses the list player unless an ad is attached and still playing.
 */
package app.player

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bilibili.pegasus.card.base.CardContainer

internal class AutoPlayScrollListener(private val adapter: RecyclerView.Adapter<*>?) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> playFirstVisibleCard(recyclerView)
            // Only the case where an ad is attached and playing escapes the pause, so a playing ad
            // keeps running through the drag.
            RecyclerView.SCROLL_STATE_DRAGGING -> if (!ListPlayerManager.getInstance().isAdAttached() || !ListPlayerManager.getInstance().isPlaying()) {
                ListPlayerManager.getInstance().pause()
            }
        }
    }

    /**
     * 从第一张卡开始找可见, 找到即播放(限定免流或WiFi)
     */
    private fun playFirstVisibleCard(view: RecyclerView) {
        if (!AutoPlayHelper.isWifiOrFreeData) return
        val lm = view.layoutManager ?: return
        if (lm !is LinearLayoutManager) return
        val start = lm.findFirstVisibleItemPosition()
        val end = lm.findLastVisibleItemPosition()
        if (start > end) return

        // The scan runs top to bottom, so the topmost qualifying card wins. The break after
        // refresh means at most one card is refreshed per idle event.
        for (i in start..end) {
            val viewHolder = view.findViewHolderForLayoutPosition(i)
            if (viewHolder == null || viewHolder !is CardContainer) continue
            val container = viewHolder.getContainer() ?: continue
            // With a null adapter every card is skipped, so nothing refreshes.
            if (adapter == null || !AutoPlayHelper.isMostlyVisible(container)) {
                continue
            }
            viewHolder.refresh()
            break
        }
    }
}
