package app.player

import android.view.View
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

/**
 * The video detail screen's actions, as its sections report them: the action bar's like, coin,
 * favourite, dislike, share and triple-like press, the uploader card, the page strip, tags and
 * the label.
 */
interface VideoDetailView {

    fun onShareClick(fromPlayer: Boolean)

    fun onShareItemClick(fromPlayer: Boolean, shareChannel: String, isSuccess: Boolean)

    fun onLikeClick(anchor: View)

    fun onPagesClick(page: BiliVideoDetail.Page?)

    fun onTagClick(tag: BiliVideoDetail.Tag)

    fun setFollowed(showFollow: Boolean, toastIt: Boolean)

    fun onAuthorClick()

    fun onDislikeClick()

    fun onCoinClick()

    fun onFavoriteClick()

    fun getCurrentPage(): Int

    fun startDownload()

    fun onLabelShow()

    fun onPageClick(page: BiliVideoDetail.Page)

    fun onTagLongClick(tag: BiliVideoDetail.Tag)

    fun onLabelClick()

    fun onFollowClick(followButton: View)
    fun onRefresh()
    fun onTripleLikeLongPress(itemView: View)
    fun onTripleLikeCancel(itemView: View)
}
