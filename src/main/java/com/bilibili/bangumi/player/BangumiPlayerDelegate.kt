/*
 * Drives playback for a season page. setExtras reads the season, the episode, the section index
 * and any downloaded entries from the launch extras, and notes whether the season or section has
 * changed. start uses those flags to either rebuild the player through the base class or jump to
 * an episode in the player that is already running. createParams builds a PlayerParams in three
 * steps: general flags from the extras, season-level values through a ParamsBundle, then resolve
 * params for the current episode and for every episode in its section. setExtras must run before
 * start and createParams, because all of them share the fields below.
 */
package com.bilibili.bangumi.player

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.AnimRes
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import app.player.BangumiFollowHelper
import app.player.BangumiHelper
import app.player.NetworkMonitor
import app.player.DeviceCompat
import app.player.NetworkFlags
import app.player.PlayerHostActivityBase
import app.player.PlayerLaunchBuilder
import app.player.PlayerParamsHelper3
import app.player.PlayerRouting
import app.player.PlayerSettings
import app.R
import app.player.SharedPrefsStore
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.player.pay.PayDialogConverter
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.videodownloader.model.VideoDownloadEntry
import java.util.HashMap
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder
import tv.danmaku.biliplayer.basic.context.AdParams
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams
import tv.danmaku.biliplayer.features.danmaku.filter.DanmakuKeywordsFilter
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils
import tv.danmaku.biliplayer.features.watermark.WatermarkParams
import tv.danmaku.biliplayer.features.watermark.icp.ICPParams

/**
 * Subclasses can replace the three open put* steps, while applyPlayerParams keeps their order
 * fixed.
 */
open class BangumiPlayerDelegate : PlayerHostActivityBase() {

    // 季度ID
    private var seasonId: String = ""
    /**
     * A value of -1 means no prevue section, so the main episode list is used. Only setExtras
     * changes it, taking the value from the current episode.
     */
    protected var sectionIndex: Int = -1
        private set
    private var sectionTitle: String = ""
    protected var season: BangumiUniformSeason? = null

    //当前播放的分集
    protected var episode: BangumiUniformEpisode? = null

    /**
     * Keyed by episode id (epid). It stays null until setExtras reads a map, and createParams
     * replaces a null with an empty map.
     */
    protected var downloadedEntries: HashMap<Long/*Episode ID*/, VideoDownloadEntry<*>>? = null

    /**
     * setExtras raises these flags and start reads them and then clears them, so each flag covers
     * exactly one setExtras/start pair.
     */
    protected var seasonChanged = false
    protected var episodeChanged = false

    /**
     * Called for every launch or relaunch with new extras. It refreshes season and episode, raises
     * the change flags and recomputes sectionTitle, then returns this so the builder calls can be
     * chained.
     */
    override fun setExtras(extras: Bundle): PlayerLaunchBuilder {
        super.setExtras(extras)

        //season
        season = extras.getParcelable("video")
        // A missing season becomes "-1" rather than "", so it still counts as different from the
        // initial empty id.
        val newSeasonId = season?.seasonId ?: "-1"
        if (seasonId != newSeasonId) {
            // The first call starts from an empty id and so never counts as a change. For example,
            // "" to "100" only stores 100, but a later "100" to "200" sets seasonChanged.
            if (seasonId.isNotEmpty()) {
                seasonChanged = true
            }
            seasonId = newSeasonId
        }
        //episode
        episode = extras.getParcelable("page")
        // A missing episode always counts as a change and resets sectionIndex to -1. Otherwise a
        // change is flagged only when the section index differs from the last one.
        if (episode == null || sectionIndex != episode!!.sectionIndex) {
            episodeChanged = true
            sectionIndex = episode?.sectionIndex ?: -1
        }
        // sectionTitle falls back to "" when no prevue section matches the index, for example when
        // the index is -1.
        val section = BangumiSeasonHelper.findPrevueSectionByIndex(sectionIndex, season)
        sectionTitle = section?.title ?: ""
        //downloaded
        try {
            // The safe cast yields null when the extra has another type. If reading the extra
            // throws, the error is only logged and the old map is kept.
            downloadedEntries = extras.getSerializable("key_downloaded_entries") as? HashMap<Long, VideoDownloadEntry<*>>
        } catch (e: Exception) {
            BLog.e(TAG, "Download entries error -> $e")
        }

        return this
    }

    /**
     * Rebuilds the player when the season or section changed, when no fragment exists yet, or when
     * the episode is not in the current list. Otherwise it seeks inside the existing player,
     * unless the extras mark this as an automatic switch to the next episode, in which case no
     * call is made.
     */
    override fun start(): PlayerLaunchBuilder {
        val episodes = BangumiSeasonHelper.getSectionEpisodes(sectionIndex, season)
        // The list is searched by equality, not by id. The result is -1 when the list is missing
        // or the episode is not found, and -1 forces a full restart below.
        val episodePosition = episodes?.indexOfFirst { it == episode } ?: -1
        val isAutoPlayNext = extras.getBoolean("bundle_key_is_auto_switch_ep")
        if (seasonChanged || playerFragment == null || episodePosition < 0 || episodeChanged) {
            super.start()
        } else if (!isAutoPlayNext) {
            playFrom(episodePosition)
        }
        // Both flags are cleared on every path, so the next start compares only against the next
        // setExtras.
        seasonChanged = false
        episodeChanged = false

        return this
    }


    /**
     * Precondition: season and episode are non-null, because every access uses !!.
     * applyPlayerParams checks this before calling. Writes season-wide values under string keys,
     * then fills the current episode's resolve params.
     */
    protected open fun putSeasonExtras(paramsAccessor: ParamsBundle, playerParams: PlayerParams) {
        //播放记录信息
        val breakpoint = extras.getParcelable<Parcelable>("bundle_key_breakpoint_last_progress")
        paramsAccessor.putParcelable("bundle_key_breakpoint_last_progress", breakpoint)
        //season部分信息
        paramsAccessor.putSerializable("bundle_key_player_params_play_count", season!!.stat?.views ?: 0L)
        paramsAccessor.putSerializable("bundle_key_promotion_badge", BangumiSeasonHelper.getVipPromotionBadge(season))
        paramsAccessor.putSerializable("bundle_key_season_type", season!!.seasonType)
        paramsAccessor.putSerializable("bundle_key_player_params_title", season!!.title)
        paramsAccessor.putSerializable("bundle_key_player_params_cover", season!!.cover)
        paramsAccessor.putSerializable("bundle_key_season_title", season!!.seasonTitle)
        paramsAccessor.putSerializable("bundle_key_bangumi_follow_num", BangumiSeasonHelper.getFavoritesText(season))
        paramsAccessor.putSerializable("bundle_key_bangumi_play_num", BangumiSeasonHelper.getViewsText(season))
        paramsAccessor.putSerializable("bundle_key_season_share_desc", BangumiSeasonHelper.getEpisodeTitle(season, episode))
        //player share
        paramsAccessor.putSerializable("bundle_key_player_params_share_content_id", season!!.seasonId)
        paramsAccessor.putSerializable("bundle_key_player_params_share_content_url", BangumiSeasonHelper.getShareUrl(season, episode))
        paramsAccessor.putSerializable("bundle_key_player_params_share_short_url", BangumiSeasonHelper.getShortLink(season, episode))
        //扩展参数
        paramsAccessor.putSerializable("bundle_key_bangumi_contracted", if (BangumiSeasonHelper.isSponsored(season)) "1" else "0")
        paramsAccessor.putSerializable("bundle_key_bangumi_buy_status", if (BangumiSeasonHelper.isPaid(season)) "1" else "0")
        paramsAccessor.putSerializable("bundle_key_bangumi_can_contracted", if (BangumiSeasonHelper.isAllowBp(season)) "1" else "0")
        paramsAccessor.putSerializable("bundle_key_bangumi_can_buy", if (BangumiSeasonHelper.isPublishStarted(season)) "1" else "0")
        paramsAccessor.putSerializable("bundle_key_player_params_favorite_follow", BangumiSeasonHelper.isFollowed(season))
        paramsAccessor.putSerializable("bundle_key_player_params_favorite_follow_view", BangumiFollowHelper.getFollowStatusText(context, season))
        paramsAccessor.putSerializable("bundle_key_player_params_favorite_follow_icon", BangumiFollowHelper.getFollowIcon(season))
        paramsAccessor.putSerializable("bundle_key_bangumi_cover", season!!.squareCover)
        paramsAccessor.putSerializable("bundle_key_season_pay_pack_title", BangumiSeasonHelper.getPayTipTitle(season))
        paramsAccessor.putSerializable("bundle_key_season_pay_pack_url", BangumiSeasonHelper.getPayTipUrl(season))
        paramsAccessor.putSerializable("bundle_key_season_pay_pack_paid", if (BangumiSeasonHelper.isPaid(season)) "1" else "0")
        paramsAccessor.putSerializable("bundle_key_season_vip_only", if (BangumiSeasonHelper.isSeasonSuspended(season)) "1" else "0")
        paramsAccessor.putSerializable("bundle_key_status_none_first", if (BangumiSeasonHelper.isSeasonRestricted(season)) "1" else "0")
        paramsAccessor.putSerializable("bundle_key_bangumi_is_cover_show", if (BangumiSeasonHelper.isCoverShown(season)) "1" else "0")
        //up信息
        season!!.upInfo?.let {
            paramsAccessor.putSerializable("bundle_key_bangumi_up_avatar", it.avatar)
            paramsAccessor.putSerializable("bundle_key_bangumi_up_name", it.upperName)
            paramsAccessor.putSerializable("bundle_key_bangumi_up_follow_num", it.followeCount)
            paramsAccessor.putSerializable("bundle_key_bangumi_up_verify_type", it.verifyType)
        }
        //Player seek bar icons
        season!!.playerIcon?.let {
            paramsAccessor.putSerializable("bundle_key_player_seek_bar_icon_url1", it.url1)
            paramsAccessor.putSerializable("bundle_key_player_seek_bar_icon_url2", it.url2)
            paramsAccessor.putSerializable("bundle_key_player_seek_bar_icon_ctime", it.ctime)
        }
        //付费选择对话框
        val dialog = PayDialogConverter.toPlayerPayDialog(
                BangumiSeasonHelper.getPayDialog(season),
                BangumiSeasonHelper.getVipPromotionBadge(season)
        )
        // The dialog is built from the season's pay dialog together with the same VIP badge that
        // is stored under bundle_key_promotion_badge.
        paramsAccessor.putParcelable("bundle_key_pay_dialog", dialog)
        //是否允许使用B币券
        val payType = season!!.payment?.payType
        // This is false when the season has no payment or no payType.
        val allowTicket = if (payType != null) payType.allowTicket else false
        paramsAccessor.putSerializable("bundle_key_allow_ticket", allowTicket)
        //用户信息
        val userInfo = season!!.userStatus?.deadline ?: ""
        // A missing userStatus or deadline is stored as an empty string.
        paramsAccessor.putSerializable("bundle_key_deadline", userInfo)
        //最新分集ID
        paramsAccessor.putSerializable("bundle_key_last_ep_id", BangumiSeasonHelper.getNewestEpId(season))
        //水印信息
        buildWatermark(season!!.record).let { paramsAccessor.putParcelable("bundle_key_watermark", it) }
        //当前分集的信息
        playerParams.videoParams.getResolveParams().let { p ->
            p.mExpectedQuality = resolveQuality(context)
            // These fields go into the same resolve params that putResolveParams fills again right
            // after, with identical values.
            p.mAvid = episode!!.aid
            // A null season id is stored as the text of Int.MIN_VALUE, which is "-2147483648".
            p.mSeasonId = season!!.seasonId ?: Int.MIN_VALUE.toString()
            p.mEpisodeId = episode!!.epid
            p.mSectionTitle = sectionTitle
            // This is true whenever a prevue section index is set, meaning anything other than -1.
            p.mIsPrevueSection = sectionIndex != -1
            p.mCid = episode!!.cid
            p.mPageShowIndex = BangumiSeasonHelper.getEpisodeDisplayTitle(season, episode!!)
            p.mPageIndex = episode!!.title
            p.mPageTitle = episode!!.longTitle
            val seasonType = season!!.seasonType
            val isSectionOne = BangumiSeasonHelper.isTypeOne(season!!.mode)
            p.mShareSubTitle = BangumiSeasonHelper.formatEpisodeTitle(seasonType, isSectionOne, episode!!)
            p.mReleaseDate = episode!!.releaseDate
            p.mShareUrl = episode!!.shareUrl
            p.mShortLink = episode!!.shortLink
            p.mShareCopy = BangumiSeasonHelper.getShareCopy(season, episode)
            p.mNewShareSubtitle = BangumiSeasonHelper.getSubtitle(season, episode)
            p.mExtraParams.set("has_6min_preview", BangumiSeasonHelper.isPreview(season))
            p.mExtraParams.set("newest_ep_desc", BangumiSeasonHelper.getNewestEpDesc(season))
            p.mExtraParams.set("follow_num", BangumiSeasonHelper.getFavoritesText(season))
            p.mExtraParams.set("player_num", BangumiSeasonHelper.getViewsText(season))
            p.mExtraParams.set("synthesize_play_num", BangumiSeasonHelper.getHotsText(season))
            p.mExtraParams.set("ep_status", episode!!.status)
            p.mExtraParams.set("badge", episode!!.badge)
            p.mExtraParams.set("badge_color", getBadgeColor(context, episode!!.badgeType))
            p.mExtraParams.set("season_type", season!!.seasonType)
            p.mExtraParams.set("track_path", extras.getString("track_path", ""))
            p.mEpCover = episode!!.cover
            p.mFrom = episode!!.from
            p.mVid = episode!!.vid
            p.mRawVid = episode!!.vid
            p.mFnVer = NetworkFlags.getDefaultFlags()
            p.mFnVal = NetworkFlags.getNetworkFlags()
            p.mLocalSession = playerParams.videoParams.getResolveParams().mLocalSession
            // Only a positive start position overrides mStartTimeMS; 0 or a missing key leaves it
            // unchanged. The int value is taken directly as milliseconds.
            val startPos = extras.getInt("bundle_key_start_pos", 0)
            if (startPos > 0) {
                p.mStartTimeMS = startPos.toLong()
            }
            // When the season has a paster ad, the same AdParams fields are copied from it, with
            // from fixed to "vupload" and quality to 0.
            if (BangumiSeasonHelper.hasPaster(season)) {
                val adParams = AdParams()
                adParams.aid = season!!.paster.aid
                adParams.cid = season!!.paster.cid
                adParams.type = season!!.paster.type
                adParams.duration = season!!.paster.duration
                adParams.from = "vupload"
                adParams.quality = 0
                adParams.skipable = season!!.paster.allowJump
                p.mAdParams = adParams
            }
            // This must run before mIs6MinPreview is computed, because it may change mFrom to
            // "downloaded", and that check reads mFrom.
            applyDownloadedEntry(episode!!, downloadedEntries, p)
            p.mIs6MinPreview = BangumiSeasonHelper.isPayNeeded(season, episode, context, p.mFrom == "downloaded")
        }
    }

    /**
     * Fills the current episode's resolve params with the same values as the end of
     * putSeasonExtras, again relying on season and episode being non-null. Running it after
     * putSeasonExtras means the values left in place are the ones written here.
     */
    protected open fun putResolveParams(playerParams: PlayerParams) {
        //当前分集的信息
        playerParams.videoParams.getResolveParams().let { p ->
            p.mExpectedQuality = resolveQuality(context)
            p.mAvid = episode!!.aid
            p.mSeasonId = season!!.seasonId ?: Int.MIN_VALUE.toString()
            p.mEpisodeId = episode!!.epid
            p.mSectionTitle = sectionTitle
            p.mIsPrevueSection = sectionIndex != -1
            p.mCid = episode!!.cid
            p.mPageShowIndex = BangumiSeasonHelper.getEpisodeDisplayTitle(season, episode!!)
            p.mPageIndex = episode!!.title
            p.mPageTitle = episode!!.longTitle
            val seasonType = season!!.seasonType
            val isSectionOne = BangumiSeasonHelper.isTypeOne(season!!.mode)
            p.mShareSubTitle = BangumiSeasonHelper.formatEpisodeTitle(seasonType, isSectionOne, episode!!)
            p.mReleaseDate = episode!!.releaseDate
            p.mShareUrl = episode!!.shareUrl
            p.mShortLink = episode!!.shortLink
            p.mShareCopy = BangumiSeasonHelper.getShareCopy(season, episode)
            p.mNewShareSubtitle = BangumiSeasonHelper.getSubtitle(season, episode)
            p.mExtraParams.set("has_6min_preview", BangumiSeasonHelper.isPreview(season))
            p.mExtraParams.set("newest_ep_desc", BangumiSeasonHelper.getNewestEpDesc(season))
            p.mExtraParams.set("follow_num", BangumiSeasonHelper.getFavoritesText(season))
            p.mExtraParams.set("player_num", BangumiSeasonHelper.getViewsText(season))
            p.mExtraParams.set("synthesize_play_num", BangumiSeasonHelper.getHotsText(season))
            p.mExtraParams.set("ep_status", episode!!.status)
            p.mExtraParams.set("badge", episode!!.badge)
            p.mExtraParams.set("badge_color", getBadgeColor(context, episode!!.badgeType))
            p.mExtraParams.set("season_type", season!!.seasonType)
            p.mExtraParams.set("track_path", extras.getString("track_path", ""))
            p.mEpCover = episode!!.cover
            p.mFrom = episode!!.from
            p.mVid = episode!!.vid
            p.mRawVid = episode!!.vid
            p.mFnVer = NetworkFlags.getDefaultFlags()
            p.mFnVal = NetworkFlags.getNetworkFlags()
            p.mLocalSession = playerParams.videoParams.getResolveParams().mLocalSession
            val startPos = extras.getInt("bundle_key_start_pos", 0)
            if (startPos > 0) {
                p.mStartTimeMS = startPos.toLong()
            }
            if (BangumiSeasonHelper.hasPaster(season)) {
                val adParams = AdParams()
                adParams.aid = season!!.paster.aid
                adParams.cid = season!!.paster.cid
                adParams.type = season!!.paster.type
                adParams.duration = season!!.paster.duration
                adParams.from = "vupload"
                adParams.quality = 0
                adParams.skipable = season!!.paster.allowJump
                p.mAdParams = adParams
            }
            applyDownloadedEntry(episode!!, downloadedEntries, p)
            p.mIs6MinPreview = BangumiSeasonHelper.isPayNeeded(season, episode, context, p.mFrom == "downloaded")
        }
    }


    /**
     * Resizes the resolve params array to the size of the section's episode list and fills one
     * entry per episode, with each index stored as mPage. An empty list leaves the array
     * untouched.
     */
    protected open fun putEpisodeListParams(playerParams: PlayerParams) {
        //所有分集的信息
        val episodes = BangumiSeasonHelper.getSectionEpisodes(sectionIndex, season)
        val len = episodes.size
        if (len > 0) {
            // The array returned here is the one the player uses for switching episodes, so each
            // slot is assigned in the loop below.
            val paramsArray = playerParams.videoParams.resizeResolveParams(len)
            for (i in 0 until len) {
                val p = ResolveResourceParams()
                val e = episodes[i]
                // The current episode is matched by epid and reuses the fully filled object
                // instead of a new one. For example, with epids [11, 12, 13] and current 12, slot
                // 1 gets the existing object with mPage = 1, and slots 0 and 2 are built fresh.
                if (e.epid == playerParams.videoParams.getResolveParams().mEpisodeId) {
                    playerParams.videoParams.getResolveParams().mPage = i
                    paramsArray[i] = playerParams.videoParams.getResolveParams()
                    continue
                }
                // The other episodes inherit season id, expected quality and local session from
                // the current entry, so putResolveParams must have run first.
                p.mSeasonId = playerParams.videoParams.getResolveParams().mSeasonId
                p.mAvid = e.aid
                p.mEpisodeId = e.epid
                p.mEpCover = e.cover
                p.mPageShowIndex = BangumiSeasonHelper.getEpisodeDisplayTitle(season, e)
                p.mPageIndex = e.title
                p.mPageTitle = e.longTitle
                val seasonType = season!!.seasonType
                p.mShareSubTitle = BangumiSeasonHelper.formatEpisodeTitle(seasonType, BangumiSeasonHelper.isTypeOne(season!!.mode), e)
                p.mShareUrl = e.shareUrl
                p.mReleaseDate = e.releaseDate
                p.mShortLink = e.shortLink
                p.mShareCopy = BangumiSeasonHelper.getShareCopy(season, e)
                p.mNewShareSubtitle = BangumiSeasonHelper.getSubtitle(season, e)
                p.mExtraParams.set("ep_status", e.status)
                p.mExtraParams.set("badge", e.badge)
                p.mExtraParams.set("badge_color", getBadgeColor(context, e.badgeType))
                p.mCid = e.cid
                p.mPage = i
                p.mExpectedQuality = playerParams.videoParams.getResolveParams().mExpectedQuality
                p.mFrom = e.from
                p.mVid = e.vid
                p.mRawVid = e.vid
                p.mExtraParams.set("has_6min_preview", BangumiSeasonHelper.isPreview(season))
                p.mExtraParams.set("newest_ep_desc", BangumiSeasonHelper.getNewestEpDesc(season))
                p.mExtraParams.set("follow_num", BangumiSeasonHelper.getFavoritesText(season))
                p.mExtraParams.set("player_num", BangumiSeasonHelper.getViewsText(season))
                p.mExtraParams.set("synthesize_play_num", BangumiSeasonHelper.getHotsText(season))
                p.mExtraParams.set("season_type", season!!.seasonType)
                // As for the current episode, the downloaded check runs before the preview check,
                // because the preview check reads mFrom. Entries built here get no track_path,
                // start time or release-time-dependent quality of their own.
                applyDownloadedEntry(e, downloadedEntries, p)
                p.mIs6MinPreview = BangumiSeasonHelper.isPayNeeded(season, e, context, p.mFrom == "downloaded")
                if (BangumiSeasonHelper.hasPaster(season)) {
                    val adParams = AdParams()
                    adParams.aid = season!!.paster.aid
                    adParams.cid = season!!.paster.cid
                    adParams.type = season!!.paster.type
                    adParams.duration = season!!.paster.duration
                    adParams.from = "vupload"
                    adParams.quality = 0
                    adParams.skipable = season!!.paster.allowJump
                    p.mAdParams = adParams
                }
                p.mFnVer = NetworkFlags.getDefaultFlags()
                p.mFnVal = NetworkFlags.getNetworkFlags()
                p.mLocalSession = playerParams.videoParams.getResolveParams().mLocalSession
                p.mSectionTitle = sectionTitle
                p.mIsPrevueSection = sectionIndex != -1
                paramsArray[i] = p
            }
        }
    }

    //填充点播详情相关的设置参数
    protected fun applyPlayerParams(playerParams: PlayerParams) {
        // If either season or episode is missing, none of the three steps runs, and the params
        // keep only what createParams put in.
        if (season != null && episode != null) {
            val paramsAccessor = ParamsBundle.fromParams(playerParams)
            // The order matters: putEpisodeListParams reads the current episode's epid, season id,
            // quality and local session from the resolve params written by the two calls before
            // it.
            putSeasonExtras(paramsAccessor, playerParams)
            putResolveParams(playerParams)
            putEpisodeListParams(playerParams)
        }
    }

    /**
     * Builds fresh PlayerParams, copies the launch options from extras into the ParamsBundle and
     * sets the danmaku options, then adds the season and episode data through applyPlayerParams.
     */
    override fun createParams(): PlayerParams {
        // Guarantees a non-null map, so later downloaded-entry checks see an empty map instead of
        // null.
        if (downloadedEntries == null) {
            downloadedEntries = HashMap()
        }

        val playerParams = PlayerParamsHelper3.createPlayerParams(context)
        val paramsAccessor = ParamsBundle.fromParams(playerParams)
        //关键字弹幕屏蔽
        val neededEnableKeywords = paramsAccessor.getValue("bundle_key_player_params_controller_enable_keywords_block", true) as Boolean
        if (neededEnableKeywords) {
            playerParams.danmakuParams.setFilter(DanmakuKeywordsFilter())
        }

        // The page mode defaults to 2 when the extras lack it. The int extras below default to 0.
        paramsAccessor.putSerializable("bundle_key_page_mode", extras.getInt("bundle_key_page_mode", 2))
        paramsAccessor.putSerializable("bundle_key_player_params_jump_from_spmid", extras.getString("bundle_key_player_params_jump_from_spmid"))
        paramsAccessor.putSerializable("bundle_key_player_params_jump_spmid", extras.getString("bundle_key_player_params_jump_spmid"))
        paramsAccessor.putSerializable("bundle_key_player_params_ext_video_width", extras.getInt("bundle_key_player_params_ext_video_width"))
        paramsAccessor.putSerializable("bundle_key_player_params_ext_video_height", extras.getInt("bundle_key_player_params_ext_video_height"))
        paramsAccessor.putSerializable("bundle_key_player_params_ext_video_rotate", extras.getInt("bundle_key_player_params_ext_video_rotate"))

        val KEY_TRIGGER = "bundle_key_player_params_controller_avoid_danmaku_on_sub_trigger"
        // The trigger is stored as true and read back with a default of false. Avoiding danmaku
        // over subtitles is then on only when both the trigger and the saved preference are true,
        // and the preference defaults to true.
        paramsAccessor.putSerializable(KEY_TRIGGER, true)
        val switchValue = SharedPrefsStore.getInstance().getBoolean(context, "pref_key_player_avoid_danmaku_on_sub", true)
        val showBorderTrigger = paramsAccessor.getValue(KEY_TRIGGER, false) as Boolean
        playerParams.danmakuParams.setAvoidDanmakuOnSubtitle(if (switchValue) showBorderTrigger else false)

        // track_path is parsed into an int through the helper's safe parse; a missing value
        // arrives as "".
        paramsAccessor.putSerializable("bundle_key_player_params_jump_from", BangumiHelper.parseIntSafe(extras.getString("track_path", "")))
        paramsAccessor.putSerializable("bundle_key_directly_seek", extras.getBoolean("bundle_key_directly_seek", false))
        //填充点播的主要播放信息
        applyPlayerParams(playerParams)
        return playerParams
    }

    /**
     * Picks a quality number in three stages. First, an expected value: the metered default,
     * raised to 32 on Wi-Fi or free data. Second, a chosen value: 32 when the media source is set
     * to auto-switch, the saved source when it is positive, otherwise the expected value. Third, a
     * cap for logged-out users when a positive forced value exists. Example: Wi-Fi, no
     * auto-switch, saved source 0 gives 32; logged out with a forced value of 16 gives min(16, 32)
     * = 16.
     */
    private fun resolveQuality(context: Context): Int {
        var targetQuality: Int
        val network = NetworkMonitor.getInstance()
        val isWifi = network.isWifi
        val isFreeDataPlayable = FreeDataPlayerUtils.isFreeDataPlayable(context)
        var expectQn = PlayerRouting.PlayerConfig.getDefaultQnMetered()
        if (isWifi || isFreeDataPlayable) {
            expectQn = 32
        }
        val mediaSource = PlayerSettings.PlaybackSettings.getMediaSource(context)
        if (PlayerSettings.PlaybackSettings.isMediaSourceAutoSwitch(context)) {
            targetQuality = 32
        } else if (mediaSource > 0) {
            targetQuality = mediaSource
        } else {
            targetQuality = expectQn
        }

        val account = BiliAccount.get(context)
        val isLogin = account.isLoggedIn
        val forceQn = PlayerRouting.PlayerConfig.getForceLoginQn()
        if (!isLogin && forceQn > 0) {
            targetQuality = Math.min(forceQn, targetQuality)
        }
        return targetQuality
    }

    /**
     * Switches an episode to local playback only when the map holds a finished entry under its
     * epid. It then sets mFrom to "downloaded" and resolves mLink from a bundle carrying that
     * entry. With a null or empty map, or an unfinished entry, the params are unchanged.
     */
    private fun applyDownloadedEntry(episode: BangumiUniformEpisode, downloadedEntries: HashMap<Long/*EpisodeId*/, VideoDownloadEntry<*>>?, params: ResolveResourceParams) {
        // parse downloaded
        if (downloadedEntries != null && downloadedEntries.size > 0) {
            val entry = downloadedEntries[episode.epid]
            if (entry != null && entry.isFinished) {
                params.mFrom = "downloaded"
                val extras = Bundle()
                extras.putParcelable("downloader_params_entry", entry)
                params.mLink = PlayerRouting.DownloaderRouter.resolveDownloadPath(context, extras)
            }
        }
    }


    //角标背景颜色
    protected fun getBadgeColor(context: Context, badgeType: Int): Int {
        if (badgeType == 1) {
            return ContextCompat.getColor(context, R.color.daynight_color_web_link)
        } else if (badgeType == 2) {
            return ContextCompat.getColor(context, R.color.daynight_color_charge_dark)
        } else {
            return ContextCompat.getColor(context, R.color.theme_color_secondary)
        }
    }

    @AnimRes
    /** Whether the player's fragment and core are there to take events. */
    fun isPlayerReady(): Boolean = playerFragment?.playerCore != null

    /**
     * This does nothing when either the fragment or its player core is absent.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        playerFragment?.playerCore?.onWindowFocusChanged(hasFocus)
    }

    /** Sends the text typed below the player as a danmaku (the danmaku adapter posts it). */
    fun sendDanmaku(content: String) {
        dispatchEvent("BasePlayerEventSendDanmu", content)
    }

    /**
     * Returns 0 in place of an animation resource id.
     */
    override fun getEnterAnimation(): Int {
        return 0
    }

    /**
     * Skips the base detach while a FragmentActivity host is finishing or, on API 17 and above,
     * already destroyed. Hosts that are not a FragmentActivity always detach.
     */
    override fun detachFragment() {
        val activity = context
        if (activity is FragmentActivity) {
            if (activity.isFinishing ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed) {
                return
            }
        }
        super.detachFragment()
    }

    /**
     * Uses the basic adapter when the device flag allows it. Otherwise it uses the full adapter,
     * which receives the detail page's scroll state only when the host is a BangumiDetailActivity
     * and null for any other host.
     */
    override fun createAdapter(activity: Activity): PlayerDelegateHolder.Delegate {
        if (DeviceCompat.isPlayerEnabled) {
            return BangumiDemandPlayerBasic(activity)
        } else {
            if (activity is BangumiDetailActivity) {
                return BangumiDemandPlayerFull(activity, activity.applyScrollState())
            } else {
                return BangumiDemandPlayerFull(activity, null)
            }
        }
    }

    companion object {
        /**
         * This is the log tag used by setExtras when reading downloaded entries fails.
         */
        private var TAG: String = "BangumiPlayer"
        private val KEY_DOWNLOADED_ENTRY = "key_downloaded_entry_key"

        /**
         * Returns null for an empty record, so the watermark key is then stored as null. Otherwise
         * it builds an ICP watermark showing the record text at bottom center, with showStart 0
         * and showEnd 2000.
         */
        private fun buildWatermark(record: String): WatermarkParams? =
                if (TextUtils.isEmpty(record)) {
                    null
                } else {
                    ICPParams().apply {
                        text = record
                        showStart = 0
                        showEnd = 2000
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                }
    }
}
