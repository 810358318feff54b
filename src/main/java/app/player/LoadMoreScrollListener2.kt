package app.player

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

abstract class LoadMoreScrollListener2 : RecyclerView.OnScrollListener() {

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Throws if the layout manager is null or is not a LinearLayoutManager.
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val firstPos = manager.findFirstVisibleItemPosition()
        val lastPos = manager.findLastVisibleItemPosition()
        val count = manager.itemCount
        // only when the last item is shown and the list does not fit on one screen
        if (lastPos == count - 1 && count > lastPos - firstPos + 1) {
            // Example: 20 items, first visible 12, last 19, so 8 are on screen and this fires. It
            // fires on every scroll event while the last item stays visible, so onLoadMore may run
            // repeatedly.
            onLoadMore()
        }
    }
}
