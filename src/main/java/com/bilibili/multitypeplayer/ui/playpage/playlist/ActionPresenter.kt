/*
 * Forwards like, favorite and folder actions on play-page media to the repositories and reports
 * each outcome back to the action view on the Android main thread. Every request goes into one
 * CompositeSubscription, so detach() cancels whatever is still pending, while attach() does
 * nothing. Each action has its own view callback, with success and failure passed as separate
 * arguments or separate calls.
 */
package com.bilibili.multitypeplayer.ui.playpage.playlist

import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.domain.playpage.PlayPageRepository
import com.bilibili.multitypeplayer.ui.playpage.PlaypageContract
import com.bilibili.music.app.domain.favorite.remote.FavoriteRemoteRepository
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class ActionPresenter(val view: PlaypageContract.ActionView) : PlaypageContract.ActionPresenter {
    private val subscriptions = CompositeSubscription()
    private val playpageRepository = PlayPageRepository()
    private val favoriteRepository = FavoriteRemoteRepository();
    override fun attach() {

    }

    override fun detach() {
        // clear() unsubscribes pending requests but leaves the composite usable, so requests made
        // after detach still run.
        subscriptions.clear()
    }

    fun thumbUp(mediaId: Long, isLike: Boolean, type: Int, ownerId: Long) {
        subscriptions.add(playpageRepository.thumbUp(mediaId, isLike, type, ownerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success passes the result with a null error; failure passes a null result
                    // with the error.
                    view.onThumbUpResult(it, null)
                }, {
                    view.onThumbUpResult(null, it)
                }))
    }

    fun thumbUpById(id: Long, isLike: Boolean, type: Int, ownerId: Long) {
        // Same request as thumbUp, but only the id and a success flag reach onMediaLikeResult; the
        // result value and the error are dropped.
        subscriptions.add(playpageRepository.thumbUp(id, isLike, type, ownerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onMediaLikeResult(id, true)
                }, {
                    view.onMediaLikeResult(id, false)
                }))
    }

    fun setFavorite(mediaId: Long, isFavorite: Boolean) {
        subscriptions.add(requestFavorite(mediaId, isFavorite)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // isFavorite is echoed back so the view knows which state was requested,
                    // whether or not it succeeded.
                    view.onFavoriteResult(true, isFavorite, null)
                }, {
                    view.onFavoriteResult(false, isFavorite, it)
                }))
    }


    private fun requestFavorite(mediaId: Long, isFavorite: Boolean): rx.Observable<String> {
        // True sends favorite and false sends unFavorite; both give the String stream that
        // setFavorite subscribes to.
        return if (isFavorite) {
            playpageRepository.favorite(mediaId)
        } else {
            playpageRepository.unFavorite(mediaId)
        }
    }
    //注意这里不同类型的，type不一样
    fun reportMedia(media: MultitypeMedia, tid: Long) {
        // Sends the media's own id and type, an empty string and tid as text to updateFolder;
        // success removes the media from the view, while failure only hides the loading indicator.
        subscriptions.add(
                favoriteRepository.updateFolder(media.id, media.type, "", tid.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            view.onMediaRemoved2(media)
                        }, {
                            view.hideLoading()
                        }))
    }
}
