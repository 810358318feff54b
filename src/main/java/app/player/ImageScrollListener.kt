/*
 * Pauses shared image loading while a RecyclerView settles after a fling, and resumes it when
 * scrolling stops or the user drags.
 */
package app.player

import android.support.v7.widget.RecyclerView
import com.bilibili.lib.image.ImageLoader

/**
 * Subclasses that override onScrollStateChanged must call super to keep this pausing.
 */
open class ImageScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> ImageLoader.getInstance().resume()
            RecyclerView.SCROLL_STATE_DRAGGING -> ImageLoader.getInstance().resume()
            RecyclerView.SCROLL_STATE_SETTLING -> ImageLoader.getInstance().pause()
        }
    }
}
