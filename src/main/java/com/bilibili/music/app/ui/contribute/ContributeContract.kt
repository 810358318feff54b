/*
 * Declares the contract between a contribution list presenter, which refreshes, pages, filters and
 * deletes entries, and its view, which receives pages, load errors and delete outcomes.
 */
package com.bilibili.music.app.ui.contribute

import com.bilibili.music.app.base.Callback
import com.bilibili.music.app.base.LifecyclePresenter
import com.bilibili.music.app.domain.contribute.ContributionPage

interface ContributeContract {
    interface Presenter: LifecyclePresenter {
        /**
         * 刷新
         */
        fun refresh()

        /**
         * Reports whether a page request is currently running.
         */
        fun isLoading(): Boolean

        /**
         * 加载更多
         */
        fun loadMore()

        /**
         * 删除投稿
         */
        fun deleteContribution(id: Long)

        /**
         * 过滤
         * [type] 过滤类型，[value] 过滤标签
         */
        fun setFilter(type: Int, value: Int)
    }

    interface ContributeView: Callback<Presenter> {
        /**
         * 展示页面数据
         */
        fun showPage(page: ContributionPage, isRefresh: Boolean)

        /**
         * 展示错误信息
         */
        fun showError()

        /**
         * Called when a delete request completes without error. showDeleteError is the matching
         * failure callback.
         */
        fun showDeleteSuccess()

        fun showDeleteError()
    }
}
