/*
 * Streams every locally stored audio from a LocalAudioStore and pushes each list to the view on
 * the main thread, choosing the empty or list state. The presenter registers itself with the view
 * when built. attach starts the stream and detach cancels it, and both use one shared subscription
 * set.
 */
package com.bilibili.music.app.ui.download

import app.player.LocalAudioStore
import com.bilibili.music.app.base.db.dao.LocalAudio
import com.bilibili.music.app.base.rx.RxErrorAction
import com.bilibili.music.app.base.rx.RxSchedulers
import rx.subscriptions.CompositeSubscription

class DownloadPresenter(val view: DownloadContract.DownloadView, private val dataSource: LocalAudioStore) : DownloadContract.Presenter {
    private val subscriptions = CompositeSubscription()

    private val items = ArrayList<LocalAudio>()


    init {
        view.onResult(this)
    }

    override fun attach() {
        subscriptions.add(dataSource.allAudios
                .doOnSubscribe { view.showLoading() }
                .onBackpressureLatest()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe({
                    // Each emission replaces the cached items as a whole rather than appending to
                    // them.
                    items.clear()
                    items.addAll(it)
                    if (items.isEmpty()) {
                        view.showEmpty()
                    } else {
                        view.showDownloads(it)
                    }
                }, RxErrorAction.create()))
    }


    override fun deleteAudios(localAudios: List<LocalAudio>) {

        // An empty list returns at once and touches neither the store nor the view.
        if (localAudios.isEmpty()) {
            return
        }

        subscriptions.add(dataSource.insertAll(localAudios)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe({ view.showDeleteResult(false) }, RxErrorAction.createWithTag("downloadDS deleteAll fail")))

    }

    override fun detach() {
        // clear, unlike unsubscribe, leaves the composite usable, so attach can run again later.
        subscriptions.clear()
    }
}
