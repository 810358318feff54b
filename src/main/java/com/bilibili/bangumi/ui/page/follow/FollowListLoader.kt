/*
 * Loads pages of a follow list with fetchWantPage and uses the paging, loading-state and
 * subscription helpers of FollowListFragment.
 */
package com.bilibili.bangumi.ui.page.follow

import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.page.follow.FollowApiRepository
import rx.android.schedulers.AndroidSchedulers

/**
 * @brief 追番列表
 */
class FollowListLoader : FollowListFragment() {

    // 加载某分组的数据
    override fun loadPage(loadMore: Boolean) {
        // A call made while a load is running or blocked does nothing, so repeated triggers never
        // start parallel requests.
        if (isLoading() || isLoadBlocked()) {
            return // 正在加载中，直接跳过
        }

        updateLoadingState(true)
        if (loadMore) {
            // The page advances before the fetch, so after page 1 the request below asks for page
            // 2.
            updatePage(currentPage() + 1)
            var adapter = currentAdapter()
            if (adapter != null) {
                adapter.showLoading()
            }
        } else {
            resetPaging()
            onRefreshStart()
        }

        // Callbacks run on the main thread and receive loadMore, so a failed request is reported
        // with the same mode.
        val subscription = FollowApiRepository.fetchWantPage(loadType(), currentPage(), followStatus())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item -> onPageLoaded(item, loadMore) }) { throwable -> onPageLoadFailed(loadMore) }

        subscription.addTo(compositeSubscription())
    }

}
