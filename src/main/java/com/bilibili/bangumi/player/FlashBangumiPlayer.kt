/*
 * Extends the bangumi player delegate to play from a media string that comes in the launch Bundle.
 * parseFlashData reads that JSON string and related extras into fields. getParams then runs
 * applyResourceParams, which fills the resolve params from those fields and attaches the string as
 * an extra, and applyFnParams overrides the fn values last. updateData merges a new Bundle into
 * mData, parses it again, reapplies params if they already exist, and emits a video update event.
 */
package com.bilibili.bangumi.player

import android.os.Bundle
import android.text.TextUtils
import app.player.NetworkFlags
import app.player.PlayerLaunchBuilder
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.videodownloader.model.VideoDownloadEntry
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams

/**
 * 番剧视频播放器
 */

class FlashBangumiPlayer : BangumiPlayerDelegate() {
    private var aid: Int = 0
    private var cid: Int = 0
    private var quality: Int = 0
    private var fnval: Int = NetworkFlags.DEFAULT_FN_VALUE
    private var fnver: Int = NetworkFlags.DEFAULT_FN_VALUE
    private var seasonId2: Long = 0
    private var seasonType: Int = 1
    private var indexTitle: String = ""
    private var longTitle: String = ""
    private var flashStr: String? = null

    override fun setExtras(extras: Bundle): PlayerLaunchBuilder? {
        return parseFlashData(extras)
    }

    protected fun applyResourceParams(params: PlayerParams) {
        // Without the media string, the params are returned as the delegate built them.
        if (TextUtils.isEmpty(flashStr)) {
            return
        }
        val paramsBundle = ParamsBundle.fromParams(params)
        paramsBundle.putSerializable("bundle_key_season_type", seasonType)

        val resolveParams = params.mVideoParams.obtainResolveParams()
        // The resolve params are filled only when no cid is set yet; an existing cid keeps all of
        // its values.
        if (resolveParams.mCid <= 0) {
            resolveParams.mCid = cid.toLong()
            resolveParams.mAvid = aid.toLong()
            // fnVer gets defaultFlags and fnVal gets networkFlags here; applyFnParams at the end
            // replaces either with the parsed value when it differs from DEFAULT_FN_VALUE.
            resolveParams.mFnVer = NetworkFlags.defaultFlags()
            resolveParams.mFnVal = NetworkFlags.networkFlags()
            resolveParams.mExpectedQuality = quality
            resolveParams.mLocalSession = params.mVideoParams.sessionParams.mLocalSession
            resolveParams.mPageIndex = indexTitle
            resolveParams.mPageTitle = longTitle
            resolveParams.mEpisodeId = mData.getLong("flash_bangumi_key_episode_id")
            if (seasonId2 != 0L) {
                resolveParams.mSeasonId = seasonId2.toString()
            }
            resolveParams.mPage = -1
            // The source is "downloaded" only when the episode id has a finished download entry; a
            // missing map, a missing entry or an unfinished download gives "bangumi".
            resolveParams.mFrom = if (downloadedEntries != null && downloadedEntries!![resolveParams.mEpisodeId] != null
                    && downloadedEntries!![resolveParams.mEpisodeId]!!.isFinished)
                "downloaded"
            else
                "bangumi"
        }

        // The string is attached only when the resolve cid equals the parsed cid, so a preset cid
        // of 100 with a parsed cid of 200 gets no extra.
        if (resolveParams.mCid == cid.toLong()) {
            resolveParams.mExtraParams["flash_media_resource"] = flashStr
            resolveParams.mExtraParams["is_flash_media_resource"] = true
        }

        applyFnParams(resolveParams)
    }

    private fun applyFnParams(params: ResolveResourceParams) {
        // The fields start at DEFAULT_FN_VALUE, so nothing is overridden until parsing stores
        // another value; a missing or non-numeric field parses to 0, which overrides unless 0
        // equals DEFAULT_FN_VALUE.
        if (fnval != NetworkFlags.DEFAULT_FN_VALUE) {
            params.mFnVal = fnval
        }
        if (fnver != NetworkFlags.DEFAULT_FN_VALUE) {
            params.mFnVer = fnver
        }
    }

    fun updateData(extras: Bundle) {
        if (mData != null) {
            // putAll merges, so keys absent from the new Bundle keep their old values, including
            // an earlier flash string.
            mData.putAll(extras)
        } else {
            mData = extras
        }
        parseFlashData(mData)
        if (mParams != null) {
            applyPlayerParams(mParams)
            seasonChanged = false
            episodeChanged = false
            // Reapplies the parsed fn overrides to the existing resolve params; the cid-dependent
            // filling in applyResourceParams is not rerun by this method.
            applyFnParams(mParams.mVideoParams.obtainResolveParams())
        }
        sendEvent("BasePlayerEventOnVideoUpdate")
    }

    override fun getParams(): PlayerParams {
        val params = super.getParams()
        this.applyResourceParams(params)
        return params
    }

    fun parseFlashData(extras: Bundle): FlashBangumiPlayer {
        // The delegate processes the Bundle first; this method then returns the player itself,
        // which is why setExtras can return it as a builder.
        super.setExtras(extras)
        flashStr = extras.getString("flash_bangumi_key_flash_str")
        if (!TextUtils.isEmpty(flashStr)) {
            val obj = JSON.parse(flashStr)
            if (obj is JSONObject) {
                val _fnval = obj.getString("fnval")
                // Each JSON field is read as a string and then parsed, so a missing or non-numeric
                // value such as "abc" becomes 0.
                fnval = _fnval?.toIntOrNull() ?: 0
                val _fnver = obj.getString("fnver")
                fnver = _fnver?.toIntOrNull() ?: 0
                val _quality = obj.getString("quality")
                quality = _quality?.toIntOrNull() ?: 0
                val _cid = obj.getString("cid")
                cid = _cid?.toIntOrNull() ?: 0
            }
            // aid defaults to 1 and the season id to 0; a 0 season id leaves mSeasonId unset in
            // applyResourceParams.
            aid = extras.getInt("aid", 1)
            seasonType = extras.getInt("season_type", 1)
            seasonId2 = extras.getLong("season_id", 0)
            indexTitle = extras.getString("index_title")
            longTitle = extras.getString("long_title")
            try {
                // A value of another type becomes null through as?, and an exception while reading
                // is logged rather than thrown.
                downloadedEntries = extras.getSerializable("key_downloaded_entries") as? HashMap<Long, VideoDownloadEntry>
            } catch (e: Exception) {
                BLog.e(TAG3, "Download entries error -> $e")
            }

        }
        return this
    }

    companion object {
        private val TAG3 = "FlashBangumiPlayer"
    }
}
