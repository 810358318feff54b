/*
 * Singleton data source for the entrance page that turns calls on two lazily located API services
 * into Rx Observables subscribed on the IO scheduler. Follow changes go through the uniform
 * service, and after success toggleFollow and updateFollowStatusForSeason push a (seasonId,
 * status) pair onto a PublishSubject that screens read via observeFavorActions. The refresh and
 * dialog notify methods relay ints to their matching observe methods in the same way. Clicked ids
 * live in an in-memory LinkedList that is seeded from, and written back to, a comma-joined
 * preference string.
 */
package com.bilibili.bangumi.data.page.entrance

import app.player.BangumiHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.AppHolder
import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import com.bilibili.bangumi.data.common.PreferenceStore
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.detail.BangumiUniformApiServiceV2
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import com.bilibili.commons.StringUtils
import java.util.LinkedList
import rx.Observable
import rx.subjects.PublishSubject

/**
 * 入口页数据仓库
 */
object EntranceRepository: EntranceDataSource {

    /**
     * Cache of clicked ids with the oldest at the head; it stays empty until getClickedIds finds
     * entries in the preference or addClickedId adds one.
     */
    private val clickedIds = LinkedList<Long>()

    private val uniformApiServiceV2 by lazy {
        ServiceLocator.getService(BangumiUniformApiServiceV2::class.java)
    }

    private val homeApiService by lazy {
        ServiceLocator.getService(HomeApiService::class.java)
    }

    /**
     * Being a PublishSubject, a subscriber only receives values sent after it subscribes, so
     * observeRefreshFavor must be subscribed before notifyRefreshFavor is called.
     */
    private val refreshFavorSubject by lazy {
        PublishSubject.create<Int>()
    }

    /**
     * Carries (seasonId, status) pairs, emitted only after a follow request succeeds.
     */
    private val favorActionSubject by lazy {
        PublishSubject.create<Pair<Long, BangumiFollowStatus>>()
    }

    private val reviewActionSubject by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        PublishSubject.create<String>()
    }

    private val dialogChangeSubject by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        PublishSubject.create<Int>()
    }

    fun saveClosedNoticesHash(noticeHash: Int) {
        PreferenceStore.put("closed_notices_hash", noticeHash)
    }

    override fun toggleFollow(followed: Boolean, seasonId: Long): Observable<BangumiFollowStatus?> {
        // The current state picks the call: a followed season is unfavorited, any other is
        // favorited.
        val favoriteCall = if (followed) {
            uniformApiServiceV2.unfavorite(BangumiHelper.getAccountToken(), seasonId.toString(), null) // 取消追番
        } else {
            uniformApiServiceV2.favorite(BangumiHelper.getAccountToken(), seasonId.toString(), null) // 追番
        }
        return favoriteCall.subscribeOnIo()
                .map {
                    // A response whose isSuccess is false becomes an error carrying the server
                    // message, so doOnNext and favor observers never see a failed toggle.
                    if (!it.isSuccess) {
                        throw BiliApiException(it.message)
                    }
                    return@map it.result
                }
                .doOnNext {
                    // A null result gets a fresh status, and isFollowed is set to the opposite of
                    // the input, e.g. followed=true publishes isFollowed=false.
                    val status = it ?: BangumiFollowStatus()
                    status.isFollowed = !followed
                    favorActionSubject.onNext(seasonId to status)
                }
    }

    /**
     * 批量更新追番状态
     *
     * @param seasonIds 番剧id
     */
    fun updateFollowStatuses(followedStatus: Int, seasonIds: List<String>): Observable<BangumiFollowStatus?> {
        // Joins ids with commas and no trailing one: ["1","2","3"] gives "1,2,3", and an empty
        // list gives "".
        var seasonIdParam = ""
        for (i in seasonIds.indices) {
            seasonIdParam += seasonIds[i]
            if (i < seasonIds.size - 1) {
                seasonIdParam += ","
            }
        }
        val favoriteCall = uniformApiServiceV2.updateFollowStatus(BangumiHelper.getAccountToken(), seasonIdParam, followedStatus)
        return favoriteCall.subscribeOnIo()
                .map {
                    // Only a non-null result with isSuccess false is an error; a null result is
                    // passed on as null, and no favor action is published from this method.
                    if (it.result != null && !it.result.isSuccess) {
                        throw BiliApiException(0, it.result.toast)
                    }
                    return@map it.result
                }
    }

    fun notifyRefreshFavor(userCinemaTimeline: Int) {
        refreshFavorSubject.onNext(userCinemaTimeline)
    }

    fun updateFollowStatusForSeason(followedStatus: Int, seasonId: Long, seasonType: Int): Observable<BangumiFollowStatus?> {
        val favoriteCall = uniformApiServiceV2.updateFollowStatus(BangumiHelper.getAccountToken(), seasonId.toString(), followedStatus)
        return favoriteCall.subscribeOnIo()
                .map {
                    if (it.result != null && !it.result.isSuccess) {
                        throw BiliApiException(0, it.result.toast)
                    }
                    return@map it.result
                }
                .doOnNext { status ->
                    val iStatus = status ?: BangumiFollowStatus()
                    iStatus.isFollowed = true
                    iStatus.isUpdateAction = true
                    iStatus.seasonType = seasonType
                    iStatus.seasonId = seasonId
                    favorActionSubject.onNext(seasonId to iStatus)
                }
    }

    fun notifyDialogChanged(status: Int){
        dialogChangeSubject.onNext(status)
    }

    fun observeDialogChange(): Observable<Int>{
        return dialogChangeSubject.asObservable()
    }

    fun observeFavorActions() = favorActionSubject.asObservable()

    fun observeRefreshFavor() = refreshFavorSubject.asObservable()

    fun getMineBangumi(): Observable<HomeMinePage> {
        return homeApiService.mineBangumi().subscribeOnIo().map { res -> res.result }
    }

    fun getMineCinema(): Observable<HomeMinePage> {
        return homeApiService.mineCinema().subscribeOnIo().map { res -> res.result }
    }

    fun getHomePage(): Observable<HomePage> {
        return if (BangumiHelper.isLoggedIn(AppHolder.getApplication())) {
            // The mine request's error is turned into null so the page still builds from
            // recommendations alone; a recommendation failure still fails the zip.
            Observable.zip(homeApiService.mineBangumi().subscribeOnIo().onErrorReturn { null }, homeApiService.recommendBangumi().subscribeOnIo()) { t1, t2 -> HomePage(t1?.result, t2.result) }
        } else {
            homeApiService.recommendBangumi().subscribeOnIo().map { res -> HomePage(null, res.result) }
        }
    }

    fun getCinemaHomePage(): Observable<HomePage> {
        return if (BangumiHelper.isLoggedIn(AppHolder.getApplication())) {
            // Same pattern as getHomePage, using the cinema endpoints.
            Observable.zip(homeApiService.mineCinema().subscribeOnIo().onErrorReturn { null }, homeApiService.recommendCinema().subscribeOnIo()) { t1, t2 -> HomePage(t1?.result, t2.result) }
        } else {
            homeApiService.recommendCinema().subscribeOnIo().map { res -> HomePage(null, res.result) }
        }
    }

    fun getRecommendCards(cursor: String?, wids: Array<Long>?): Observable<List<CommonCard>> {
        // Both arguments are required, and a missing one yields an error Observable without making
        // a request; wids are sent comma-joined.
        return if (cursor != null && wids != null) {
            homeApiService.recommendCards(cursor = cursor, wids = StringUtils.join(wids, ",")).subscribeOnIo().map { res -> res?.result }
        } else {
            Observable.error(IllegalStateException("cursor or wids should not null"))
        }
    }

    override fun getClickedIds(): List<Long> {
        // Once filled, the cache is returned as the live list and the preference is not read
        // again.
        if (clickedIds.isNotEmpty()) {
            return clickedIds
        }
        val raw = PreferenceStore.get("clicked_ids", "")
        return if (raw.isNotEmpty()) {
            // Entries that do not parse as Long are dropped instead of failing the whole list.
            val list = raw.split(",").map { it.toLongOrNull() }.filterNotNull()
            clickedIds.addAll(list)
            return clickedIds
        } else {
            // An empty preference gives a new empty list and leaves the cache unfilled.
            emptyList<Long>()
        }
    }

    override fun addClickedId(id: Long) {
        // Ignoring repeats keeps each id at the position of its first click.
        if (clickedIds.contains(id))return
        // Trimming starts only above 30: at 31 entries the oldest is removed before the add, so
        // the list holds at most 31.
        if (clickedIds.size > 30) {
            clickedIds.removeFirst()
        }
        clickedIds.add(id)
        // The whole list is rewritten to the preference on each new id.
        PreferenceStore.put("clicked_ids", StringUtils.join(clickedIds, ","))
    }

    fun getExchangeCards(oid: String?, type: String?): Observable<List<CommonCard>> {
        // Like getRecommendCards, a missing oid or type returns an error Observable with no
        // request made.
        return if (oid != null && type != null) {
            homeApiService.exchange(oid, type).subscribeOnIo().map { res -> res?.result }
        } else {
            Observable.error(IllegalStateException("oid or type should not null"))
        }
    }

}
