package com.bilibili.music.app.ui.home

import app.player.HomeRepositoryImpl
import com.bilibili.music.app.base.cache.DbCacheManager
import com.bilibili.music.app.base.rx.RxSchedulers
import com.bilibili.music.app.base.utils.MediaSourceUtils
import com.bilibili.music.app.context.MusicContext
import com.bilibili.music.app.domain.home.v2.HomePageV2
import com.bilibili.music.app.domain.home.v2.SharkItem
import com.bilibili.music.app.domain.home.v2.UserItem
import com.bilibili.music.app.domain.menus.remote.MenuRemoteDataSource
import rx.subscriptions.CompositeSubscription

/**
 * Loads a music home tab's modules, a module's next batch ("换一换"), a section's songs to play and
 * the follow state of a recommended uploader, for DynamicHomePageFragment.
 */
class HomePresenter(private val view: HomeContract.HomeView) : HomeContract.Presenter {
    private val repository = HomeRepositoryImpl(DbCacheManager.getInstance(MusicContext.ensureTracker().dataStore.build()))
    private val subscriptions = CompositeSubscription()

    /** The page loads through loadData, which the view calls once it is shown. */
    override fun attach() {
    }

    override fun detach() {
        subscriptions.clear()
    }

    /** With cached, the tab's cached page shows first and the network page follows it. */
    fun loadData(tabId: Int, cached: Boolean) {
        val pages = if (cached) repository.getCachedHomeTab(tabId) else repository.getHomeTab(tabId)
        subscriptions.add(pages.subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.mainThreadScheduler(), true)
                .subscribe({ page -> view.showPage(page.isCache, HomePageV2.parse2Module(page)) }, { view.release() }))
    }

    /** Plays all the songs of a section (its module's list) and opens the player. */
    fun loadSection(moduleId: Int) {
        view.refresh()
        subscriptions.add(MenuRemoteDataSource.getInstance().getMenuDetailByName(moduleId.toString())
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe({ page ->
                    view.hideLoading()
                    view.showMediaSources(page.songsList.mapNotNull { MediaSourceUtils.fromSongDetail(it) })
                }, { view.hideLoading() }))
    }

    /** The module's next batch takes the places of its items; the swap row stops turning either way. */
    fun loadShark(swapModule: SharkItem) {
        subscriptions.add(repository.getSharkModule(swapModule.id)
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe({ module ->
                    view.showItems(HomePageV2.Module.getViewModules(module), swapModule)
                    view.removeItem(swapModule)
                }, { view.removeItem(swapModule) }))
    }

    fun followUser(module: UserItem, mid: Long, follow: Boolean) {
        val request = if (follow) repository.follow(mid) else repository.unfollow(mid)
        subscriptions.add(request.observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe({ result -> view.updateItemState(module, result.isSuccess, result.isUpperLimit, follow) },
                        { view.updateItemState(module, false, false, follow) }))
    }
}
