/*
 * Base RecyclerView adapter for notice lists that owns a single loading row used as a status
 * footer. Subclasses call createLoadingHolder when they create that row. The holder is kept so the
 * fragment's showLoading, showLoadFailed and showNoData calls can switch its state, and until it
 * exists those calls do nothing. Tapping the row calls retryListener.onRetry, which the fragment
 * turns into a next-page load.
 */
package com.bilibili.bplus.privateletter.notice

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import common.ResourceIds
import com.bilibili.magicasakura.widgets.TintProgressBar

abstract class NoticeListAdapter(open val retryListener: RetryListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the latest created loading holder is kept; an older one stops receiving state changes.
     */
    private var loadingHolder: LoadingViewHolder? = null

    abstract fun onFirstPageLoaded()

    fun showLoading() {
        loadingHolder?.showLoading()
    }

    fun showLoadFailed() {
        loadingHolder?.showLoadFailed()
    }

    fun showNoData() {
        loadingHolder?.showNoData()
    }

    /**
     * The fragment's divider decoration asks this, so no divider is drawn under the loading row;
     * subclasses may widen the rule.
     */
    open fun shouldDecorate(holder: RecyclerView.ViewHolder): Boolean {
        return holder !is LoadingViewHolder
    }

    fun createLoadingHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(ResourceIds.layout.bili_app_layout_loading_view, parent, false)
        loadingHolder = LoadingViewHolder(view)
        // A new loading row starts in the no-data state until the fragment switches it.
        loadingHolder!!.showNoData()
        return loadingHolder!!
    }

    interface RetryListener {
        fun onRetry()
    }

    /**
     * Inner so the click handler can reach the adapter's retryListener.
     */
    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val loadingContainer: ViewGroup
        private val tipsText: TextView
        private val progressBar: TintProgressBar

        init {
            loadingContainer = itemView.findViewById(ResourceIds.id.loading_view) as ViewGroup
            tipsText = itemView.findViewById(ResourceIds.id.text1) as TextView
            progressBar = itemView.findViewById(ResourceIds.id.loading) as TintProgressBar

            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, ResourceIds.color.daynight_color_background_card))
            // The click fires in every state, even while loading; the fragment's loadNextPage
            // ignores it while a load runs or when no pages remain.
            itemView.setOnClickListener {
                // 点击刷新
                retryListener.onRetry()
            }
        }

        fun showLoading() {
            // All three states keep the container visible; only the progress bar and the tip text
            // change.
            loadingContainer.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            tipsText.setText(ResourceIds.string.loading)
        }

        fun showNoData() {
            loadingContainer.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            tipsText.setText(ResourceIds.string.no_data_tips)
        }

        fun showLoadFailed() {
            loadingContainer.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            tipsText.setText(ResourceIds.string.load_failed_with_click)
        }

    }

}
