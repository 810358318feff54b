/*
 * View2 adds search-result, loading and error callbacks to FollowingView; Presenter is a
 * FollowingCardActionListener.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class PublishContract2 {

    interface View2 : FollowingView {
        fun onSearchResult(i: Int, list: List<FollowingCard<*>>)
        override fun showEmpty()
        fun hideLoading()
        override fun showError()
        fun showErrorView()
    }

    interface Presenter : FollowingCardActionListener
}
