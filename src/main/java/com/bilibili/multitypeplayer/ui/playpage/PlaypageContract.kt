/*
 * Declares the contract between the playpage presenters and the screens they drive. The three
 * presenter interfaces add no members to LifecyclePresenter, so a presenter is handled through
 * that type's lifecycle calls, such as attach and detach. The three view interfaces extend
 * Callback<LifecyclePresenter> and take results as callbacks. MultitypeDetailPresenter, for
 * example, calls PlaypageView on the main thread after each request ends.
 */
package com.bilibili.multitypeplayer.ui.playpage

import android.view.View
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeThumbUp
import com.bilibili.music.app.base.Callback
import com.bilibili.music.app.base.LifecyclePresenter
import tv.danmaku.bili.ui.video.api.VideoTripleLike

interface PlaypageContract {

    interface DetailPresenter : LifecyclePresenter {

    }

    interface ListPresenter : LifecyclePresenter {

    }

    interface ActionPresenter : LifecyclePresenter {

    }

    interface PlaypageView : Callback<LifecyclePresenter> {
        fun showDetail(multitypeDetail: MultitypeDetail)
        fun onDetailError(e: Throwable?)

        /**
         * MultitypeDetailPresenter passes back the same media object and the flag it was given,
         * unchanged, on both success and error. On success the media's like state has already been
         * flipped.
         */
        fun onLikeSuccess(media: MultitypeDetail, like: Boolean)
        fun onLikeError(media: MultitypeDetail, like: Boolean, e: Throwable?)

        fun onDislikeSuccess(media: MultitypeDetail, dislike: Boolean)
        fun onDislikeError(media: MultitypeDetail, dislike: Boolean, e: Throwable?)

        /**
         * itemView is the view passed into tripleLike, handed back untouched. triple is nullable.
         */
        fun onTripleLikeSuccess(media: MultitypeDetail, triple: VideoTripleLike?, itemView: View)
        fun onTripleLikeError(e: Throwable?)
    }

    interface ActionView : Callback<LifecyclePresenter> {
        fun onFavoriteResult(favorite: Boolean, success: Boolean, e: Throwable?)
        fun hideLoading()

        fun onMediaRemoved2(media: MultitypeMedia)
        fun onMediaLikeResult(mediaId: Long, liked: Boolean)

        fun onThumbUpResult(info: MultitypeThumbUp?, e: Throwable?)
    }

    interface PlaylistView : Callback<LifecyclePresenter> {
        fun onLoadFailed(loadMore: Boolean)

        /**
         * Only the four members with empty bodies (onLoadStarted, onLoadFinished,
         * onPlaylistAppended, onLoadError) are optional. Every other member must be implemented.
         */
        fun onLoadStarted() {}

        fun onLoadFinished() {}

        fun onInfoLoaded(info: MultitypePlaylist.Info)

        fun onPlaylistLoaded(pagePlaylist: List<MultitypeMedia>)

        fun onPlaylistAppended(pagePlaylist: List<MultitypeMedia>) {}

        fun onPlaylistPrepended(pagePlaylist: List<MultitypeMedia>)

        fun onSortChanged(pagePlaylist: List<MultitypeMedia>)

        fun resetBottomBar()

        fun onLoadError() {}
    }
}
