/*
 * Renders the paging footer: bindState shows the loading, end or retry view for the PagingState
 * status and then calls onLoadMore, so every bind of the footer is a load attempt that PagingState
 * filters. A tap anywhere on the row calls onRetry, which acts only in retry status.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class AutoPagerFooterHolder(val callback: PagerCallback, itemView: View) :
    ItemViewHolder<PagingState>(itemView) {
    private val failedText: TextView?
    private val endText: TextView?
    private val loadingGroup: ViewGroup?

    init {
        failedText = itemView.findViewById(R.id.text_failed)
        endText = itemView.findViewById(R.id.text_end)
        loadingGroup = itemView.findViewById(R.id.group_loading)
        itemView.setOnClickListener { callback.onRetry() }
    }

    override fun bindItem(item: PagingState) {
        bindState(item)
    }

    class AutoPagerFooterFactory(private val callback: PagerCallback) :
        ItemDelegate<PagingState>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<PagingState> {
            val itemView: View = parent.inflate2(R.layout.bili_live_layout_auto_pager_footer)
            return AutoPagerFooterHolder(callback, itemView)
        }
    }

    fun bindState(item: PagingState) {
        when (item.status) {
            PagingState.STATUS_LOADING -> updateVisibility(true, false, false)
            PagingState.STATUS_DONE -> updateVisibility(false, true, false)
            // Other status values leave the visibilities as they were.
            PagingState.STATUS_PAID_RETRY -> updateVisibility(false, false, true)
        }

        // Called for every status; tryLoadNext ignores it unless the status is loading and no
        // request is pending.
        callback.onLoadMore()
    }

    private fun updateVisibility(isLoading: Boolean, isEnd: Boolean, isFailed: Boolean) {
        // The layout must contain all three ids, because a missing view throws here.
        loadingGroup!!.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
        endText!!.setVisibility(if (isEnd) View.VISIBLE else View.GONE)
        failedText!!.setVisibility(if (isFailed) View.VISIBLE else View.GONE)
    }
}
