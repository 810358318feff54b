package app.player

import android.view.View
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

/**
 * View contract for the video detail screen: loading, message and error states, plus clicks on
 * play, tags, pages, coin, share and favorite.
 */
interface VideoDetailView {

    fun setLoading(showLoading: Boolean)

    fun showMessage(showMsg: Boolean, message: String, retry: Boolean)

    fun onPlayClick(v: View)

    fun onPageSelected(page: BiliVideoDetail.Page?)

    fun onTagClick(tag: BiliVideoDetail.Tag)

    fun setFollowed(showFollow: Boolean, toastIt: Boolean)

    fun onDataReady()

    fun showError()

    fun showLoadingState()

    fun hideLoadingState()

    fun getCurrentPage(): Int

    fun onRetry()

    fun onDestroy4()

    fun onPageDownload(page: BiliVideoDetail.Page)

    fun onTagLongClick(tag: BiliVideoDetail.Tag)

    fun onCoinClick(view: View)
    fun onRefresh()
    fun onShareClick(tagView: View)
    fun onFavoriteClick(tagView: View)
}
