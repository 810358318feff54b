/*
 * Pages through a follow list like FollowListLoader, but requests its data with fetchFollowPage.
 */
package com.bilibili.bangumi.ui.page.follow

import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.page.follow.FollowApiRepository
import rx.android.schedulers.AndroidSchedulers

/**
 * @brief 追番列表
 */
class FollowSecondaryListLoader : FollowListFragment() {
    // 加载某分组的数据
    override fun loadPage(loadMore: Boolean) {
        // The guard skips calls while loading or blocked; updateLoadingState(true) below keeps
        // that guard closed until the state is cleared.
        if (isLoading() || isLoadBlocked()) {
            return // 正在加载中，直接跳过
        }
        updateLoadingState(true)
        if (loadMore) {
            updatePage(currentPage() + 1)
            var adapter = currentAdapter()
            if (adapter != null) {
                adapter.showLoading()
            }
        } else {
            // A refresh resets paging first, so currentPage() in the request reflects the reset
            // instead of the last loaded page.
            resetPaging()
            onRefreshStart()
        }

        val subscription = FollowApiRepository.fetchFollowPage(loadType(), currentPage(), followStatus())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item -> onPageLoaded(item, loadMore) }) { throwable -> onPageLoadFailed(loadMore) }
        // The subscription is kept in the fragment's composite, so it is held there with the other
        // subscriptions.
        subscription.addTo(compositeSubscription())
    }
}
