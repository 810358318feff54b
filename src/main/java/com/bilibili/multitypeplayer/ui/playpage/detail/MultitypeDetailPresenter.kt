/*
 * Loads a media detail and sends like, dislike and triple-like requests, reporting each outcome to
 * PlaypageView on the Android main thread. Requests come from a lazily created PlayPageRepository
 * and are tracked in one CompositeSubscription shared by all methods. loadDetail, toggleLike and
 * toggleDislike clear it first, so starting one of them cancels any request still in flight.
 * tripleLike only adds to it. detach clears all pending requests, and attach does nothing.
 */
package com.bilibili.multitypeplayer.ui.playpage.detail

import android.view.View
import android.support.v4.util.ArrayMap
import com.bilibili.multitypeplayer.domain.playpage.PlayPageRepository
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.ui.playpage.PlaypageContract
import com.bilibili.multitypeplayer.utils.AudioFlags
import rx.subscriptions.CompositeSubscription
import rx.android.schedulers.AndroidSchedulers

class MultitypeDetailPresenter(private val view: PlaypageContract.PlaypageView) :
    PlaypageContract.DetailPresenter {

    private val subscriptions by lazy {
        CompositeSubscription()
    }
    private val dataSource by lazy {
        PlayPageRepository()
    }

    override fun attach() {

    }

    /**
     * 加载详情界面数据
     */
    fun loadDetail(id: Long, page: Int, type: Int) {
        subscriptions.clear()
        // The page argument is not sent to the repository. It is written onto the result just
        // before showDetail.
        subscriptions.addAll(dataSource.getMediaDetail(id, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.currentPage = page
                    view.showDetail(it)
                }, {
                    view.onDetailError(it)
                }))
    }

    /**
     * 点赞
     */
    fun toggleLike(media: MultitypeDetail, like: Boolean) {
        subscriptions.clear()
        // Media that is neither audio nor video still sends a request, using unknownType.
        val type = when {
            media.isAudio() -> AudioFlags.audioType
            media.isVideo() -> AudioFlags.videoType
            else -> AudioFlags.unknownType
        }
        // The request sends the media's current like state, not the like argument. On success that
        // same state picks downLike for liked media or upLike otherwise, and the like argument is
        // only echoed to the view.
        subscriptions.add(dataSource.thumbUp(media.id, media.isLike(), type, media.upper.mid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (media.isLike()) {
                        media.downLike()
                    } else {
                        media.upLike()
                    }
                    view.onLikeSuccess(media, like)
                }, {
                    view.onLikeError(media, like, it)
                }))
    }

    /**
     * 不喜欢
     */
    fun toggleDislike(media: MultitypeDetail, dislike: Boolean) {
        subscriptions.clear()
        val params = ArrayMap<String, Any>()
        // aid is left out when the id is 0. For example, a detail with id 0 sends only from, value
        // and dislike.
        media.id.takeIf { it != 0L }?.let { params["aid"] = it }
        params["from"] = 1001
        // value and dislike encode the media's current like and dislike states as 1 or 0. The
        // dislike argument itself is only echoed to the view.
        params["value"] = if (media.isLike()) 1 else 0
        params["dislike"] = if (media.isDislike()) 1 else 0
        subscriptions.add(dataSource.dislikeVideo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onDislikeSuccess(media, dislike)
                }, {
                    view.onDislikeError(media, dislike, it)
                }))
    }

    /**
     * 三连
     */
    fun tripleLike(media: MultitypeDetail, itemView: View) {
        val params = ArrayMap<String, Any>()
        media.id.takeIf { it != 0L }?.let { params["aid"] = it }
        // from is sent as a string here, while toggleDislike sends it as an Int.
        params["from"] = 1001.toString()
        // Because subscriptions is not cleared first, a triple-like runs alongside any pending
        // detail, like or dislike request.
        subscriptions.add(dataSource.tripleLikeVideo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onTripleLikeSuccess(media, it, itemView)
                }, {
                    view.onTripleLikeError(it)
                }))
    }

    /**
     * Clearing unsubscribes every pending request, so no view callback arrives after detach, and
     * the composite stays usable for later calls.
     */
    override fun detach() {
        subscriptions.clear()
    }
}
