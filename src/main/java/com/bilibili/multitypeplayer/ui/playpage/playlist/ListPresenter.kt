/*
 * Pages through a playlist by fetching its media ids one server page at a time, splitting them
 * into local pages of 20, then requesting full media info for one local page and passing it to the
 * playlist view. mediaIdPages holds the id pages, pageIndex is the 1-based page being shown or
 * loaded, and savedPageIndex is the last page that loaded successfully; loadNextPage and
 * loadPreviousPage first roll pageIndex back to it. reload and switchSortType rebuild the pages
 * from server page 1, centering on startMediaId when one is set, and loadNextPage appends further
 * server pages once fewer than five local pages remain. All requests share one
 * CompositeSubscription that detach clears.
 */
package com.bilibili.multitypeplayer.ui.playpage.playlist

import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.domain.playpage.PlayPageRepository
import com.bilibili.multitypeplayer.domain.playpage.bean.MediaId
import com.bilibili.multitypeplayer.ui.playpage.PlaypageContract
import com.bilibili.music.app.base.rx.RxErrorAction
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class ListPresenter(private val view: PlaypageContract.PlaylistView, private val playlistId: Long) : PlaypageContract.ListPresenter {

    private val chunkSize = 20
    /**
     * Ids per server page; loadPlaylistInfo divides the media count by this to get totalPages.
     */
    private val requestPageSize = 1000

    private val ALTERNATE_SORT = 1

    private val DEFALT_SORT = 0

    /**
     *真正的page
     */
    private var pageIndex = 1

    /**
     * 每次更新数据后，保存pageIndex，对齐扰乱的pageIndex
     */
    private var savedPageIndex = pageIndex

    /**
     * 请求服务器id数据的下一页页码，从1开始
     */
    private var nextPage = 1

    /**
     * 服务器返回数据的总分页数
     */
    private var totalPages = 1

    /**
     * Lets loadNextPage have only one extra server page in flight at a time.
     */
    private var isLoadingIds = false

    var hasNextPage = false
        private set

    var hasPreviousPage = false
        private set

    /**
     * True when the centered refresh left startMediaId somewhere other than second on its page, or
     * did not find it.
     */
    var jumped = false
        private set

    var isLoading = false
        private set

    private var sortType = DEFALT_SORT // 排序

    /**
     * Local id pages indexed by pageIndex - 1, each holding at most chunkSize ids.
     */
    private val mediaIdPages = ArrayList<List<MediaId>>()

    private var startMediaId: Long = 0

    private val subscriptions = CompositeSubscription()

    private var sortChanged = false

    private val playpageRepository = PlayPageRepository()

    override fun attach() {
    }

    fun reload() {
        pageIndex = 1
        savedPageIndex = pageIndex
        nextPage = 1
        sortChanged = false
        // sortChanged was cleared on the line above, so reload always uses DEFALT_SORT.
        sortType = if (sortChanged) ALTERNATE_SORT else DEFALT_SORT
        loadPage(true, false)
        loadPlaylistInfo()
    }

    fun setStartMediaId(mediaId: Long) {
        startMediaId = mediaId
    }

    private fun loadPage(refresh: Boolean, previous: Boolean) {
        // A call made while a page is still loading is dropped, not queued.
        if (isLoading) return
        isLoading = true
        subscriptions.add(fetchMediaPage(refresh)
                .observeOn(AndroidSchedulers.mainThread())
                //不管是成功还是失败，我都要重置isLoading
                .doOnTerminate { isLoading = false }
                .subscribe({ mediaList ->
                    savedPageIndex = pageIndex
                    // These flags only look at the local id pages; ids not yet fetched from the
                    // server are added by the prefetch in loadNextPage.
                    hasNextPage = pageIndex < mediaIdPages.size

                    hasPreviousPage = pageIndex > 1

                    if (refresh) {
                        // An empty list here means there were no ids for pageIndex, because
                        // fetchIdsPage then emits an empty list without a request.
                        if (mediaList.isEmpty()) {
                            view.onLoadError()
                        } else {
                            if (!sortChanged) {
                                view.onPlaylistLoaded(mediaList)
                            } else {
                                view.onSortChanged(mediaList)
                            }
                        }
                    } else {
                        if (previous) {
                            view.onPlaylistPrepended(mediaList)
                        } else {
                            view.onPlaylistAppended(mediaList)
                        }
                    }
                }, {
                    // After a sort switch, a failure only resets the bottom bar instead of
                    // reporting a load failure.
                    if (!sortChanged) {
                        view.onLoadFailed(refresh)
                    } else {
                        view.resetBottomBar()
                    }
                }))
    }

    fun loadPlaylistInfo() {
        subscriptions.add(
                playpageRepository.getPlaylistBasicInfo(playlistId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            it?.let {
                                // For example, 2500 media with 1000 ids per request gives
                                // ceil(2.5) = 3 server pages; a null info object is ignored.
                                totalPages = Math.ceil(it.mediaCount.toDouble() / requestPageSize).toInt()
                                view.onInfoLoaded(it)
                            }
                        }, RxErrorAction.create())
        )
    }

    /**
     * @param refresh  刷新
     * @return 需要展示的一页的数据
     */
    private fun fetchMediaPage(refresh: Boolean): Observable<List<MultitypeMedia>> {
        return if (!refresh) {
            fetchIdsPage()
        } else {
            // Server page nextPage replaces all local pages, and the media for the page at
            // pageIndex is loaded from the rebuilt list.
            playpageRepository.getFullAmountIds(playlistId, nextPage, sortType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { mediaCachedPagesID ->
                        nextPage++
                        mediaIdPages.clear()
                        if (startMediaId == 0L) {
                            //第一次进来的情况
                            mediaIdPages.addAll(mediaCachedPagesID.chunked(chunkSize))
                        }else {
                            // Example: with 50 ids and startMediaId at index 10, start is 9 and
                            // end is 29, so the centered page holds indices 9 to 28 with the
                            // chosen media second. An absent id gives -1, so start is 0 and end is
                            // 18.
                            val startIndex = mediaCachedPagesID.indexOf(MediaId(startMediaId))
                            var start = startIndex -1
                            if (start < 0) {
                                start = 0
                            }
                            var end = startIndex + 19
                            // Near the end, the page is shifted back so it still holds 20 ids:
                            // with 50 ids and startIndex 45, end 64 overshoots by 14, giving start
                            // 30 and end 50.
                            if (end > mediaCachedPagesID.size) {
                                start -= end - mediaCachedPagesID.size
                                end = mediaCachedPagesID.size
                            }
                            if (start < 0) {
                                start = 0
                            }
                            //将一页按照list来进行分类
                            val preList1 = mediaCachedPagesID.subList(0, start).reversed().chunked(chunkSize).reversed()
                            val preList2 = ArrayList<List<MediaId>>(preList1.size)
                            for (list in preList1) {
                                preList2.add(list.reversed())
                            }
                            mediaIdPages.addAll(preList2)
                            //将完成的。中间的list加入
                            mediaIdPages.add(mediaCachedPagesID.subList(start, end))
                            if (end < mediaCachedPagesID.size) {
                                mediaIdPages.addAll(mediaCachedPagesID.subList(end, mediaCachedPagesID.size).chunked(chunkSize))
                            }
                            //设置真实的页码 page 增加1
                            pageIndex = preList2.size + 1
                            // This is false for startIndex 10 with start 9, and true for
                            // startIndex 45 with start 30.
                            jumped = startIndex - start != 1
                        }
                        mediaIdPages
                    }.flatMap { fetchIdsPage() }
        }
    }

    /**
     * 用当前页的id请求媒体对象
     *
     * @return 经过HTTP请求的真正的MultitypeMedia对象List
     */
    private fun fetchIdsPage(): Observable<List<MultitypeMedia>> {
        val ids = getTopPageIds()
        // With no ids, for example when pageIndex is past the last page, this emits an empty list
        // and makes no network call.
        return ids.takeIf {
            it.isNotEmpty()
        }?.let { playpageRepository.batchQueryMediasInfo(it) }
                ?: Observable.just(emptyList())
    }

    /**
     * 获取当前页的id，然后用","连接
     */
    private fun getTopPageIds(): String {
        // pageIndex is 1-based, while mediaIdPages is 0-based.
        val index = pageIndex - 1
        return if (index < mediaIdPages.size) {
            mediaIdPages[index].joinToString(separator = ",") { it.toString() }
        } else {
            ""
        }
    }

    fun loadNextPage() {
        sortChanged = false
        // This undoes any earlier step whose load failed or was skipped, so paging always moves
        // from the last page that loaded.
        syncPageIndex()
        pageIndex++
        if (pageIndex <= mediaIdPages.size) {
            loadPage(false, false)
        }
        //当pageIndex size - pageIndex < 5 的时候，需要去生成一个新的
        if (!isLoadingIds && totalPages > 1 && nextPage <= totalPages && mediaIdPages.size - pageIndex < 5) {
            // Reset by doOnUnsubscribe once the subscription is unsubscribed, which includes
            // detach clearing the composite.
            isLoadingIds = true
            subscriptions.addAll(playpageRepository.getFullAmountIds(playlistId, nextPage, sortType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnUnsubscribe { isLoadingIds = false }
                    .subscribe({
                        if (mediaIdPages.size >= 1) {
                            //移除最后一个
                            val pageIds = mediaIdPages.removeAt(mediaIdPages.size - 1)
                            // The removed last page may be short, so the new ids continue it and
                            // are re-chunked instead of leaving a short page in the middle.
                            val newPageIds = ArrayList<MediaId>()
                            newPageIds.addAll(pageIds)
                            newPageIds.addAll(it)
                            mediaIdPages.addAll(newPageIds.chunked(chunkSize))
                            // Uses savedPageIndex because pageIndex may already point at a page
                            // that has not loaded.
                            hasNextPage = savedPageIndex < mediaIdPages.size
                        }
                        nextPage++
                    }, RxErrorAction.create()))
        }
    }

    fun loadPreviousPage() {
        sortChanged = false
        syncPageIndex()
        pageIndex--
        if (pageIndex > 0) {
            loadPage(false, true)
        }
    }

    /**
     * 请求排序接口
     */
    fun changeSort(sortOps: String) {
        subscriptions.add(
                playpageRepository.sortPlaysetMedias(sortOps, playlistId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The view gets onLoadStarted when the sort request succeeds and
                            // onLoadFinished when it fails; no page is reloaded here.
                            view.onLoadStarted()
                        }, {
                            view.onLoadFinished()
                        }))
    }

    fun syncPageIndex() {
        if (pageIndex != savedPageIndex) {
            pageIndex = savedPageIndex
        }
    }

    //切换排序
    fun switchSortType(sort: Boolean) {
        pageIndex = 1
        nextPage = 1
        // sortChanged sends a successful result to onSortChanged and a failure to resetBottomBar,
        // until the next paging call clears it.
        sortChanged = true
        sortType = if (sort) ALTERNATE_SORT else  DEFALT_SORT
        loadPage(true, false)
    }

    fun indexOfMedia(mediaId: Long): Int {
        // Gives the flat position across all local pages: with pages of 9 and 20 ids, an id at
        // index 3 of the second page gives 12. Returns -1 if the id is not loaded.
        var idx = 0
        for (list in mediaIdPages) {
            if (list.contains(MediaId(mediaId))) {
                val index = list.indexOf(MediaId(mediaId)) + idx
                return index
            }
            idx += list.size
        }
        return -1
    }

    override fun detach() {
        // Cancels pending page loads, info requests and the id prefetch.
        subscriptions.clear()
    }
}
