/*
 * Holds the state of one season detail page. It reads ids, referer, source and preload data from
 * the launching intent, loads the season through SeasonRepository, picks the episode to play and
 * publishes season, episode, section, rights and recommendation data through LiveData. parseIntent
 * must run before loadSeason, because requestSeason builds its query from the ids and source
 * fields that parseIntent fills. A loaded season flows through handleSeason into either the
 * fast-play path or the breakpoint path. Both paths end in setCurrentEpisode, which also drives
 * playback tracking and the play-progress sub view model, and request subscriptions are dropped in
 * onCleared.
 */
package com.bilibili.bangumi.logic.page.detail

import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.player.BaseParamsBuilder
import app.player.BangumiHelper
import app.player.ConfigReader
import app.player.ForegroundMonitor2
import app.player.PageKeys
import app.player.ParseUtils
import app.player.RouteUriUtils
import app.player.TrackablePage
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.bangumi.data.common.PreferenceStore
import com.bilibili.bangumi.data.common.monitor.BangumiDetailFirstFrameMonitor
import com.bilibili.bangumi.data.page.detail.BangumiDetailApiService
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend
import com.bilibili.bangumi.data.page.detail.GuideStore
import com.bilibili.bangumi.data.page.detail.RelatedRecommendRepository
import com.bilibili.bangumi.data.page.detail.SeasonRepository
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.logic.common.viewmodel.BaseViewModel
import com.bilibili.bangumi.logic.common.viewmodel.SingleLiveData
import com.bilibili.bangumi.logic.common.viewmodel.SubViewModelFactory
import com.bilibili.bangumi.player.breakpoint.PgcBreakpoint
import com.bilibili.bangumi.ui.page.detail.EpisodeInfo
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import java.util.HashMap

class BangumiDetailViewModel : BaseViewModel() {

    /**
     * Codes posted on toastEvent; loadSeason posts VIEW_REQUEST_ERROR's value when the season
     * request fails.
     */
    enum class TOAST_CODE(val value: Int) {
        /**
         * 无
         */
        NULL(0),

        /**
         * 请求失败
         */
        VIEW_REQUEST_ERROR(1)
    }

    /**
     * Selects which of the two fast-play flags updateFastPlayState sets; the constructor value is
     * not kept in a property.
     */
    enum class FAST_PLAY_STATE_TYPE(value: Int) {
        FAST_PLAY_CALLED_STATE(1),
        SEASON_REFRESHED_STATE(2)
    }

    /**
     * Created on first access; handleSeason and both update methods push each loaded season here,
     * while setCurrentEpisode passes each episode's epid, or 0 when there is none, to
     * actionSubViewModel.
     */
    val upperSubViewModel: SeasonDetailViewModel by lazy {
        SubViewModelFactory.create(this@BangumiDetailViewModel, SeasonDetailViewModel::class.java)
    }

    val actionSubViewModel: PlayProgressViewModel by lazy {
        SubViewModelFactory.create(this@BangumiDetailViewModel, PlayProgressViewModel::class.java)
    }

    /**
     * Value read from expire_time in the preload JSON and compared with the current time in
     * seconds; it is 0 when absent or unparsable, and parseIntent treats 0 as no expiry.
     */
    private var expireTime: Long = 0L;
    /**
     * Season id from the season_id query of the uri extra; seasonIdOrCache falls back to it only
     * while seasonId is 0.
     */
    var uriSeasonId: Long = 0
        private set(value) {
            field = value
        }
    var aid: Int = 0
        private set(value) {
            field = value
        }
    var uriSeasonType: Int = 0
        private set(value) {
            field = value
        }
    var finished = false
        private set(value) {
            field = value
        }
    var sectionId: Long = 0
        private set(value) {
            field = value
        }
    private var sectionOrderSubscription: Subscription? = null

    /**
     * Episode matching the season's last-watched episode id, found by updateSeasonWithBreakpoint;
     * it is kept across season updates until clearResumeEpisodes.
     */
    private var leftCacheBegining: BangumiUniformEpisode? = null
    /**
     * Episode matching episodeId in the loaded season; it is reassigned only while episodeId is
     * nonzero and is otherwise kept until clearResumeEpisodes.
     */
    var targetEpisode: BangumiUniformEpisode? = null
        private set(value) {
            field = value
        }
    /**
     * Returned by both update methods; only updateSeasonWithBreakpoint can set it back to false.
     */
    private var seasonLoaded = false
    /** 断点播放信息 */
    private var pgcBreakPoint: PgcBreakpoint? = null
    private var playerTrackerEnded = false
    var episodes: List<BangumiUniformEpisode>? = null
    var pageIndex: Int = 0
    var pageCount: Int = 0
    /**
     * Set by setResumeProgress; the next setCurrentEpisode call zeroes progress and clears this
     * flag.
     */
    private var playerTrackerPendingNewEpisode = false
    var autoNext: Boolean = false
    private var playerTracker: TrackablePage? = null

    private var seasonId: Long = 0
    var episodeId: Long = 0
        private set(value) {
            field = value
        }
    var progress: Int = 0
        private set(value) {
            field = value
        }
    /**
     * -1 means no size came with the intent; resetPlayerState restores -1, -1 and rotation 0.
     */
    var playerWidth: Int = -1
        set(value) {
            field = value
        }
    var playerHeight: Int = -1
        set(value) {
            field = value
        }
    var playerRotate: Int = 0
        set(value) {
            field = value
        }
    var intentFrom: Int = 0
        private set(value) {
            field = value
        }
    var spmid: String = ""
        private set(value) {
            field = value
        }
    private var fromAvParam: String? = null
    var playerParams: EpisodeInfo? = null
        private set(value) {
            field = value
        }
    private var seasonTitle: String? = ""
    /**
     * Prefers the season id from the intent or the loaded season and falls back to the uri's
     * season_id; it is 0 when neither is known.
     */
    val seasonIdOrCache: Long
        get() = if (seasonId != 0L) seasonId else uriSeasonId

    /**
     * True only when the intent asked for fast play with an unexpired preload and fastBlocked is
     * false; resetFastPlayState clears fast once both fast-play steps are reported.
     */
    val isFastPlaying: Boolean
        get() {
            return fast && !fastBlocked
        }
    var fastBlocked = false
        set(value) {
            field = value
        }
    var fastPlayed = false
        set(value) {
            field = value
        }

    var seasonCover: String? = null
        private set(value) {
            field = value
        }
    // uri 中携带的播放器预加载数据
    var playerPreload: String? = null
        private set(value) {
            field = value
        }
    var longTitle: String? = null
        private set(value) {
            field = value
        }
    var title: String? = null
        private set(value) {
            field = value
        }
    private var titleAlt: String? = null
    var allowAutoPlay = true

    private val seasonLiveData: MutableLiveData<BangumiUniformSeason> = MutableLiveData()
    private val sectionIdsLiveData: MutableLiveData<List<Long>> = MutableLiveData()
    private val episodeLiveData: MutableLiveData<BangumiUniformEpisode> = MutableLiveData()
    private val playerParamsLiveData: MutableLiveData<EpisodeInfo> = MutableLiveData()
    private val seasonWithRightsLiveData: MutableLiveData<kotlin.Pair<Boolean, BangumiUniformSeason?>> =
        MutableLiveData()
    private val recommendLiveData: MutableLiveData<BangumiRelatedRecommend> = MutableLiveData()
    /**
     * One-shot events: refreshEvent fires true after refreshUserStatus merges user status, and
     * toastEvent carries TOAST_CODE values.
     */
    private val refreshEvent = SingleLiveData<Boolean>()
    private val toastEvent = SingleLiveData<Int>()

    /**
     * Holds every request subscription except the section-order one, which loadSectionIds replaces
     * on its own.
     */
    private val subscriptions = CompositeSubscription()
    private var playerTrackerPendingFirstEpisode = true

    private val seasonRepository = SeasonRepository()
    private val recommendService = RelatedRecommendRepository()
    private val cacheManager = GuideStore()
    private var referer: String = ""

    /**
     * Completion flags set by updateFastPlayState; fast itself is derived in parseIntent from
     * fastRequested and the preload's expiry.
     */
    private var FAST_PLAY_CALLED = false
    private var SEASON_REFRESHED = false
    private var fast = false
    private var fastRequested = false

    fun getSeasonLiveData(): MutableLiveData<BangumiUniformSeason> {
        return seasonLiveData
    }

    fun getSectionIdsLiveData(): MutableLiveData<List<Long>> {
        return sectionIdsLiveData
    }

    fun getEpisodeLiveData(): MutableLiveData<BangumiUniformEpisode> {
        return episodeLiveData
    }

    fun getPlayerParamsLiveData(): MutableLiveData<EpisodeInfo> {
        return playerParamsLiveData
    }

    fun getSeasonWithRightsLiveData(): MutableLiveData<Pair<Boolean, BangumiUniformSeason?>> {
        return seasonWithRightsLiveData
    }

    fun getRecommendLiveData(): MutableLiveData<BangumiRelatedRecommend> {
        return recommendLiveData
    }

    fun getRefreshEvent(): SingleLiveData<Boolean> {
        return refreshEvent
    }

    fun getToastEvent(): SingleLiveData<Int> {
        return toastEvent
    }

    val isPlayerTrackerEnded: Boolean
        get() = playerTrackerEnded

    /** True until the first episode after creation (or resetFirstEpisode) has been set. */
    val isPendingFirstEpisode: Boolean
        get() = playerTrackerPendingFirstEpisode

    fun attachPlayerTracker(tracker: TrackablePage?) {
        this.playerTracker = tracker
    }

    /**
     * Builds the breakpoint once per loaded season, since handleSeason clears it, from the
     * season's last-watched record. When that record has no episode id, the played episode's id
     * and display title are used, while progress still comes from the record.
     */
    fun buildBreakpoint(playedEpisode: BangumiUniformEpisode): PgcBreakpoint {
        if (pgcBreakPoint == null) {
            pgcBreakPoint = PgcBreakpoint()
            pgcBreakPoint!!.epId = BangumiSeasonHelper.getLastEpId(this.currentSeason)
            pgcBreakPoint!!.epIndex = BangumiSeasonHelper.getLastEpIndex(this.currentSeason)
            pgcBreakPoint!!.progress = BangumiSeasonHelper.getLastEpProgress(this.currentSeason)
            if (pgcBreakPoint!!.epId == 0L) {
                pgcBreakPoint!!.epId = playedEpisode.epid
                pgcBreakPoint!!.epIndex = BangumiSeasonHelper.getEpisodeDisplayTitle(this.currentSeason, playedEpisode)
            }
        }
        return pgcBreakPoint!!
    }

    /**
     * 获取season相关信息
     */
    private fun requestSeason(): Observable<BangumiUniformSeason?> {
        // A known season id is queried with type 0, otherwise an episode id is queried with type
        // 2; with neither, the empty result reaches handleSeason as null.
        if (seasonIdOrCache != 0L) {
            val queryMap = BangumiDetailApiService.UniformSeasonParamsMap(
                seasonIdOrCache.toString(),
                0,
                intentFrom,
                this.spmid,
                fromAvParam,
                PageKeys.pgcVideoDetail
            )
            return seasonRepository.getViewSeason(this.referer, queryMap)
        } else if (episodeId != 0L) {
            val queryMap = BangumiDetailApiService.UniformSeasonParamsMap(
                episodeId.toString(),
                2,
                intentFrom,
                this.spmid,
                fromAvParam,
                PageKeys.pgcVideoDetail
            )
            return seasonRepository.getViewSeason(this.referer, queryMap)
        } else {
            return Observable.just(null)
        }
    }

    /**
     * Refetches the season with an empty referer and copies only userStatus onto the season
     * already shown, then fires refreshEvent; request errors are ignored.
     */
    fun refreshUserStatus() {
        subscriptions.add(
                seasonRepository.getViewSeason(
                    "",
                    BangumiDetailApiService.UniformSeasonParamsMap(
                        this.seasonIdOrCache.toString(),
                        0,
                        intentFrom,
                        this.spmid,
                        fromAvParam,
                        PageKeys.pgcVideoDetail
                    )
                )
                .doOnNext(SeasonInfoAction.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { season ->
                            currentSeason?.userStatus = season?.userStatus
                            this@BangumiDetailViewModel.refreshEvent.setValue(true)
                        },
                        IgnoreErrorAction.instance
                )
        )
    }

    /**
     * Needs a loaded season; the result replaces recommendLiveData's value, and errors go to
     * ErrorLogAction.
     */
    fun loadRecommend() {
        val currentSeason = this.currentSeason
        if (currentSeason != null) {
            subscriptions.add(
                recommendService.fetchRelatedRecommend(
                    currentSeason.seasonId,
                    currentSeason.seasonType,
                    BaseParamsBuilder.buildParams()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { bangumiRelatedRecommend -> recommendLiveData.setValue(bangumiRelatedRecommend) },
                            ErrorLogAction.instance
                    )
            )
        }
    }

    /**
     * Refetches the season and copies user status, paster, payment and rights onto the current
     * season in place, then posts true with the season that was current when this call started;
     * errors are dropped.
     */
    fun refreshSeasonRights() {
        val bangumiDetailViewModel = this.currentSeason
        subscriptions.add(
            seasonRepository.getViewSeason(
                "",
                BangumiDetailApiService.UniformSeasonParamsMap(
                    this.seasonIdOrCache.toString(),
                    0,
                    intentFrom,
                    this.spmid,
                    fromAvParam,
                    PageKeys.pgcVideoDetail
                )
            )
                .doOnNext(SeasonRefreshAction.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { season ->
                        this@BangumiDetailViewModel.currentSeason?.userStatus = season?.userStatus
                        this@BangumiDetailViewModel.currentSeason?.paster = season?.paster
                        this@BangumiDetailViewModel.currentSeason?.payment = season?.payment
                        this@BangumiDetailViewModel.currentSeason?.rights = season?.rights
                        seasonWithRightsLiveData.setValue(Pair(true, bangumiDetailViewModel))
                    },
                    DropErrorAction.instance
                )
        )
    }

    /**
     * Success and failure both pass through handleSeason on the main thread, so observers always
     * receive a season value or null. Success also starts loadRecommend, failure posts the
     * request-error toast, and the monitor stage opened here is closed with a different stage code
     * for each outcome.
     */
    fun loadSeason() {
        BangumiDetailFirstFrameMonitor.beginStage(11, null)
        subscriptions.add(
            requestSeason()
                .doOnNext(SeasonTrackAction.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { season ->
                        BangumiDetailFirstFrameMonitor.endStage(12, seasonIdOrCache)
                        handleSeason(season)
                        loadRecommend()
                    },
                    { e: Throwable ->
                        BangumiDetailFirstFrameMonitor.endStage(13, seasonIdOrCache)
                        handleSeason(null)
                        toastEvent.setValue(TOAST_CODE.VIEW_REQUEST_ERROR.value)
                    }
                )
        )
    }

    /**
     * Cancels any earlier section-order request first, so an older response cannot overwrite the
     * newer one; id 0 posts null at once, and a failed request also posts null.
     */
    fun loadSectionIds(sectionId: Long) {
        sectionOrderSubscription?.unsubscribe()
        this@BangumiDetailViewModel.sectionId = sectionId
        if (sectionId != 0L) {
            sectionOrderSubscription = seasonRepository
                .getSectionOrder(sectionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { order ->
                        sectionIdsLiveData.setValue(order?.sectionIds)
                    },
                    { e: Throwable ->
                        sectionIdsLiveData.setValue(null)
                    }
                )
        } else {
            sectionIdsLiveData.setValue(null)
        }
    }

    /**
     * 获取 intent 参数
     *
     * @return 是否拿到了 season id 或 ep id
     */
    fun parseIntent(intent: Intent?): Boolean {
        // An intent without data carries extras, rewritten first by the route helper, plus, when
        // the videopreload_pgc config is 1, a uri extra whose query holds preload, title and size
        // data. An intent with data only yields a season id from a path such as /season/123, which
        // gives 123.
        intent?.let {
            val data = intent.data
            if (data == null) {
                RouteUriUtils.SeasonEpRewriter.rewriteSeasonEpIntent(intent)

                seasonId = intent.getStringExtra("season_id")?.toLongOrNull() ?: 0
                episodeId = intent.getStringExtra("epid")?.toLongOrNull() ?: 0
                progress = intent.getIntExtra("progress", 0)
                val uri = intent.getStringExtra("uri")
                if (null != uri) {
                    if (ConfigReader.getInt("videopreload_pgc", 0) == 1) {
                        Uri.parse(uri)?.let {
                            seasonCover = Uri.decode(it.getQueryParameter("season_cover"))
                            title = Uri.decode(it.getQueryParameter("title"))
                            longTitle = Uri.decode(it.getQueryParameter("long_title"))
                            playerPreload = Uri.decode(it.getQueryParameter("player_preload"))
                            titleAlt = Uri.decode(it.getQueryParameter("title"))
                            uriSeasonId = it.getQueryParameter("season_id")?.toLongOrNull() ?: 0
                            // Missing or non-numeric aid and season_type default to 1, unlike the
                            // ids, which default to 0.
                            aid = it.getQueryParameter("aid")?.toIntOrNull() ?: 1
                            uriSeasonType = it.getQueryParameter("season_type")?.toIntOrNull() ?: 1
                            fastRequested = it.getQueryParameter("fast")?.equals("1") ?: false
                            // A bad number ends the block at that field, so later fields keep
                            // their previous values; for example, a non-numeric player_width
                            // leaves height and rotation untouched.
                            try {
                                playerWidth = Uri.decode(it.getQueryParameter("player_width"))?.let { Integer.parseInt(it) } ?: -1
                                playerHeight = Uri.decode(it.getQueryParameter("player_height"))?.let { Integer.parseInt(it) } ?: -1
                                playerRotate = Uri.decode(it.getQueryParameter("player_rotate"))?.let { Integer.parseInt(it) } ?: 0
                            } catch (e: NumberFormatException) {
                                BLog.e(e.message.toString())
                            }

                            if (!TextUtils.isEmpty(playerPreload)) {
                                var obj: Any?
                                try {
                                    obj = JSON.parse(playerPreload)
                                } catch (e: Exception) {
                                    obj = null
                                }

                                // fast turns on only when fast=1 was in the uri and expire_time is
                                // absent, non-positive or still ahead of now in seconds; for
                                // example, expire_time 1000 gives fast at 999 but not at 1000. A
                                // preload that is not a JSON object leaves fast unchanged.
                                if (obj != null && obj is JSONObject) {
                                    expireTime = obj.getString("expire_time")?.toLongOrNull() ?: 0L
                                    fast = if (fastRequested && (expireTime <= 0 || (System.currentTimeMillis() / 1000) < expireTime)) true else false
                                }
                            }
                        }
                    }
                }
            } else {
                val paths = data.pathSegments
                if (paths == null || paths.isEmpty()) {
                    return false
                }
                if ("season".equals(paths[0], true)) {
                    seasonId = data.lastPathSegment?.toLongOrNull() ?: 0
                }
            }
            // An extra named referer wins; otherwise the intent's uri query is tried, and an empty
            // string remains when neither exists.
            referer = intent.getStringExtra("referer") ?: ""
            if (referer.isEmpty()) {
                referer = BangumiHelper.getUriQueryParam(intent, "referer") ?: ""
            }
        }
        // These are parsed even for a null intent, which gives 0, the default page key and null.
        intentFrom = parseIntentFrom(intent)
        spmid = parseSpmid(intent)
        fromAvParam = parseFromAv(intent)
        // True when either id was found; when false, requestSeason would emit null.
        return seasonIdOrCache != 0L || episodeId != 0L
    }

    /**
     * The intentFrom extra wins. When it is 0, an H5 origin maps to 12, and a value that is still
     * 0 is read from the intentFrom query of a hierarchical data uri.
     */
    private fun parseIntentFrom(intent: Intent?): Int {
        var tempIntentFrom = 0
        intent?.let {
            tempIntentFrom = intent.getIntExtra("intentFrom", 0)
            if (tempIntentFrom == 0 && BangumiHelper.isFromH5(intent.data)) {
                tempIntentFrom = 12
            }

            val data = intent.data
            if (tempIntentFrom == 0 && data != null && data.isHierarchical) {
                val intentFromStr = data.getQueryParameter("intentFrom")
                tempIntentFrom = ParseUtils.stringToInt(intentFromStr ?: "0")
            }
        }
        return tempIntentFrom
    }

    /**
     * Uses the from_spmid extra when it is non-empty, otherwise the H5 key for H5 launches or the
     * default key; a null intent also gets the default key.
     */
    private fun parseSpmid(intent: Intent?): String {
        var spmid: String? = null
        if (intent == null) {
            spmid = PageKeys.defaultValue
        } else {
            spmid = intent.getStringExtra("from_spmid")
            if (TextUtils.isEmpty(spmid)) {
                spmid = if (BangumiHelper.isFromH5(intent.data)) {
                    PageKeys.h5Activity
                } else {
                    PageKeys.defaultValue
                }
            }
        }
        return spmid ?: ""
    }

    /**
     * Reads the from_av extra first, then the from_av query of a hierarchical data uri.
     */
    private fun parseFromAv(intent: Intent?): String? {
        var fromAv: String? = null
        intent?.let {
            fromAv = intent.getStringExtra("from_av")
            val data = intent.data
            if (fromAv == null && data != null && data.isHierarchical) {
                fromAv = data.getQueryParameter("from_av")
            }
        }
        return fromAv
    }

    /**
     * Refreshes the source fields and the season title from a new intent. It returns true and
     * adopts the new season id only when that id is nonzero and differs from the current one, and
     * leaves any reload to the caller.
     */
    fun updateFromIntent(intent: Intent): Boolean {
        val seasonId2 = intent.getStringExtra("season_id")?.toLongOrNull() ?: 0L
        this@BangumiDetailViewModel.intentFrom = this.parseIntentFrom(intent)
        this@BangumiDetailViewModel.spmid = this.parseSpmid(intent)
        fromAvParam = this.parseFromAv(intent)
        seasonTitle = intent.getStringExtra("season_title")
        return if (seasonId2 == 0L || seasonId2 == this.seasonIdOrCache) {
            false
        } else {
            this@BangumiDetailViewModel.seasonId = seasonId2
            true
        }
    }

    /**
     * The section-order subscription lives outside the composite, so it is cancelled separately.
     */
    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
        if (sectionOrderSubscription != null) {
            sectionOrderSubscription!!.unsubscribe()
        }
    }

    /**
     * Clears the breakpoint so buildBreakpoint recomputes it for this season and takes the season
     * id from the response, 0 for null or non-numeric. It then publishes the season and chooses
     * the fast-play or the breakpoint episode path.
     */
    private fun handleSeason(season: BangumiUniformSeason?) {
        this.pgcBreakPoint = null
        this@BangumiDetailViewModel.seasonId = season?.seasonId?.toLongOrNull() ?: 0L
        seasonLiveData.setValue(season)
        this.upperSubViewModel.setSeason(season)
        if (this.isFastPlaying) {
            this.updateSeasonForDetail(season)
        } else {
            this.updateSeasonWithBreakpoint(season)
        }
    }

    /**
     * Reached only when both fast-play flags are true; fastBlocked is left unchanged.
     */
    private fun resetFastPlayState() {
        fast = false
        FAST_PLAY_CALLED = fast
        SEASON_REFRESHED = fast
    }

    /**
     * Ignored unless fast play is active; fast play ends only after both the call state and the
     * refresh state have been reported true, in either order.
     */
    fun updateFastPlayState(type: FAST_PLAY_STATE_TYPE, isCalled: Boolean) {
        if (this.isFastPlaying) {
            if (type == FAST_PLAY_STATE_TYPE.FAST_PLAY_CALLED_STATE) {
                FAST_PLAY_CALLED = isCalled
            } else if (type == FAST_PLAY_STATE_TYPE.SEASON_REFRESHED_STATE) {
                SEASON_REFRESHED = isCalled
            }

            if (FAST_PLAY_CALLED && SEASON_REFRESHED) {
                this.resetFastPlayState()
            }
        }
    }

    fun markFinished() {
        finished = true
    }

    fun isReady(): Boolean {
        return true
    }

    fun clearCache() {
        cacheManager.setGuideShown()
    }

    /**
     * Fast-play path: it skips the breakpoint lookup and selects the episode named by episodeId.
     * With episodeId 0, the previous targetEpisode, possibly null, is selected, and an empty
     * season leaves seasonLoaded unchanged.
     */
    fun updateSeasonForDetail(season: BangumiUniformSeason?): Boolean {
        if (this.seasonIdOrCache == 0L) {
            this@BangumiDetailViewModel.seasonId = season?.seasonId?.toLongOrNull() ?: 0L
        }
        this.upperSubViewModel.setSeason(season)
        if (!BangumiSeasonHelper.isContentEmpty(season)) {
            if (this.episodeId != 0L) {
                this.targetEpisode = BangumiSeasonHelper.findEpisodeById(season, this.episodeId)
            }
            setCurrentEpisode(this.targetEpisode)
            seasonLoaded = true
        }
        return seasonLoaded
    }

    /**
     * Breakpoint path. When both the last-watched and the requested episode are found, the
     * requested one plays and seasonLoaded is true only if it is the same instance as the
     * last-watched one. Only last-watched found: it plays and seasonLoaded is true. Only requested
     * found: it plays and seasonLoaded is unchanged. Neither found: the first episode plays. An
     * empty season changes only the season id and the sub view model.
     */
    fun updateSeasonWithBreakpoint(season: BangumiUniformSeason?): Boolean {
        if (this.seasonIdOrCache == 0L) {
            this@BangumiDetailViewModel.seasonId = season?.seasonId?.toLongOrNull() ?: 0L
        }
        this.upperSubViewModel.setSeason(season)
        if (!BangumiSeasonHelper.isContentEmpty(season)) {
            val lastEpId = BangumiSeasonHelper.getLastEpId(season)
            if (lastEpId > 0) {
                this.leftCacheBegining = BangumiSeasonHelper.findEpisodeById(season, lastEpId)
            }
            if (this.episodeId != 0L) {
                this.targetEpisode = BangumiSeasonHelper.findEpisodeById(season, this.episodeId)
            }
            if (this.leftCacheBegining != null && this.targetEpisode != null) {
                setCurrentEpisode(this.targetEpisode)
                seasonLoaded = this.leftCacheBegining === this.currentEpisode
            } else if (this.leftCacheBegining != null) {
                setCurrentEpisode(this.leftCacheBegining)
                seasonLoaded = true
            } else if (this.targetEpisode != null) {
                setCurrentEpisode(this.targetEpisode)
            } else {
                setCurrentEpisode(BangumiSeasonHelper.getFirstEpisode(season))
            }
        }
        return seasonLoaded
    }


    /**
     * True when the current episode's epid matches the last entry of its section list; false with
     * no episode or an empty or missing section.
     */
    val isLastEpisode: Boolean
        get() {
            val lastEpisode = this.currentEpisode
            val currentSectionEpisodes = this.currentSectionEpisodes
            val lastEntry = currentSectionEpisodes?.lastOrNull()
            return (null != lastEpisode && null != lastEntry && lastEpisode.epid == lastEntry.epid)
        }

    /**
     * Unknown ids are ignored, so the current episode stays.
     */
    fun playEpisodeById(episodeId: Long) {
        val nextEpisode = BangumiSeasonHelper.findEpisodeById(this.currentSeason, episodeId)
        if (nextEpisode != null) {
            setCurrentEpisode(nextEpisode)
        }
    }

    /**
     * Tracking for the previous episode stops before the switch, except for the first episode
     * after creation or resetFirstEpisode. The first non-null episode only clears the pending
     * flag, and later ones start tracking with values read back from the LiveData, so the LiveData
     * must be set before reportPlayerStatus.
     */
    fun setCurrentEpisode(episode: BangumiUniformEpisode?) {
        if (episode != null && !playerTrackerPendingFirstEpisode) {
            stopPlayerTracking()
        }
        episodeLiveData.setValue(episode)
        // A pending resume position from setResumeProgress is zeroed on the next switch, even when
        // the episode is null.
        if (playerTrackerPendingNewEpisode) {
            progress = 0
            playerTrackerPendingNewEpisode = false
        }
        if (episode != null) {
            if (playerTrackerPendingFirstEpisode) {
                playerTrackerPendingFirstEpisode = false
            } else {
                reportPlayerStatus()
            }
        }
        val loadedEpId = episode?.epid ?: 0L
        if (loadedEpId != (this.currentEpisode?.epid ?: 0L)) {
            episodeLiveData.setValue(episode)
        }
        if (episode != null) {
            actionSubViewModel.setSeasonId(episode.epid)
        } else {
            actionSubViewModel.setSeasonId(0L)
        }
    }

    fun resetFirstEpisode() {
        playerTrackerPendingFirstEpisode = true
    }

    /**
     * Does nothing until attachPlayerTracker supplies a tracker.
     */
    fun stopPlayerTracking() {
        if (playerTracker != null) {
            ForegroundMonitor2.stopTracking(playerTracker!!)
        }
    }

    /**
     * Starts tracking with season id, episode id, season type and status; missing values are sent
     * as empty strings.
     */
    fun reportPlayerStatus() {
        if (playerTracker != null) {
            val params = HashMap<String, String>()
            params["seasonid"] = seasonIdOrCache.toString()
            params["epid"] = this.currentEpisode?.epid?.toString() ?: ""
            params["season_type"] = this.currentSeason?.seasonType?.toString() ?: ""
            params["status"] = this.currentEpisode?.status?.toString() ?: ""
            ForegroundMonitor2.startTracking(playerTracker!!, params)
        }
    }

    /**
     * Forgets both remembered episodes so the next season update looks them up again.
     */
    fun clearResumeEpisodes() {
        this.leftCacheBegining = null
        this.targetEpisode = null
    }

    /**
     * Reads straight from the LiveData, so a value set there is visible here at once.
     */
    val currentEpisode: BangumiUniformEpisode?
        get() = episodeLiveData.value

    val currentSeason: BangumiUniformSeason?
        get() = seasonLiveData.value

    /**
     * 切换到当前分节中的下一集
     */
    fun getNextEpisode() {
        // Finds the current episode's position in its section by epid and selects the entry after
        // it. Past the end, getOrNull gives null, which clears the current episode, and with no
        // current episode nothing changes.
        var targetIndex: Int = 0
        val currentEpisode = this.currentEpisode
        if (currentEpisode != null) {
            val currentSectionEpisodes = this.currentSectionEpisodes
            targetIndex = 0
            if (currentSectionEpisodes != null) {
                var i = 0
                for (episode in currentSectionEpisodes) {
                    if (currentEpisode.epid == episode.epid) {
                        targetIndex = i
                    }
                    i++
                }
            }
            setCurrentEpisode(currentSectionEpisodes?.getOrNull(targetIndex + 1))
        }
    }

    /**
     * sectionIndex -1 marks a main episode, served from the season's episodes; any other value
     * selects the prevue section with that index, or null when none matches.
     */
    val currentSectionEpisodes: List<BangumiUniformEpisode>?
        get() {
            val episode = this.currentEpisode ?: return null
            val season = this.currentSeason
            return if (episode.sectionIndex == -1) season?.episodes else season?.prevueSection?.find {
                it.index == episode.sectionIndex
            }?.prevues
        }

    val sectionIndex: Int
        get() = this.currentEpisode?.sectionIndex ?: -1

    val activity: BangumiOperationActivities?
        get() = recommendLiveData.value?.activity

    fun resetPlayerState() {
        playerHeight = -1
        playerWidth = -1
        playerRotate = 0
    }

    /**
     * Kept in preferences, so it holds across pages once markInteractionTipShown writes true.
     */
    val isInteractionTipShown: Boolean
        get() = PreferenceStore.get("bangumi_detail_interaction_tip", false)

    fun markInteractionTipShown() {
        PreferenceStore.put("bangumi_detail_interaction_tip", true)
    }

    fun markPlaybackEnded() {
        playerTrackerEnded = true
    }

    /**
     * Sets the start position for the current episode; a later setCurrentEpisode call resets it to
     * 0.
     */
    fun setResumeProgress(progress: Int) {
        this.progress = progress
        playerTrackerPendingNewEpisode = true
    }

    fun getSeasonTitle(): String? {
        return seasonTitle ?: ""
    }

    companion object
}
