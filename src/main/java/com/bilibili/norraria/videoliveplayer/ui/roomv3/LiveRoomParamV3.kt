/*
 * Turns a launching Intent into one LiveRoomParamV3 record for the live room. fromIntent first
 * tries a deep-link URI whose last path segment is a positive room id, then falls back to the
 * Intent extras, and returns an all-default record when neither applies. Each path reads raw
 * values through small private readers that catch parse failures, log them when
 * LiveLog.isLevelEnabled(1) allows, and return a default instead. Quality lists, the play URL and
 * the network state each have a bundle reader and a URI reader with matching fallback rules, so a
 * change to one usually belongs in its twin. The readers share no state, except that jumpFrom must
 * be read before the values that branch on it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import app.player.LiveLog
import app.player.PlayerConfig2
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo
import tv.danmaku.android.log.BLog

/**
 * Holds everything the room needs at launch; the defaults are what a field keeps when fromIntent's
 * chosen source lacks it, and the URI path leaves many of them at these defaults, such as cover,
 * guard purchase fields, clickId and sessionId. Because it is a data class, equality and copy
 * cover every constructor field, including the var ones that can be changed after construction.
 */
data class LiveRoomParamV3(
    @JvmField var roomId: Long = 0,
    @JvmField val jumpFrom: Int = 0,
    @JvmField val dataSourceId: String = "",
    @JvmField val livePlayUrl: String = "",
    @JvmField val dataBehaviorId: String = "",
    @JvmField val liveCover: String = "",
    @JvmField val currentQuality: Int = 0,
    @JvmField val acceptQuality: ArrayList<String>? = null,
    @JvmField val currentQn: Int = 0,
    @JvmField val qualityDescription: ArrayList<LivePlayerInfo.QualityDescription>? = null,
    @JvmField val noticePanelType: Int = 0,
    @JvmField var liveOrientation: Int = 0,
    @JvmField val liveBuyGuardLevel: Int = 0,
    @JvmField val showFloatLiveOnExit: Boolean = false,
    @JvmField val guardProductId: String = "",
    @JvmField val guardPurchaseLevel: Int = 0,
    @JvmField val guardPurchaseMonth: Int = 0,
    @JvmField val clickId: String = "",
    @JvmField val netWorkState: Int = -1,
    @JvmField val shareSource: String = "",
    @JvmField var trackCode: Int = 0,
    @JvmField var sessionId: String = "",
    @JvmField var isH265: Boolean = false,
    /** The entry's report ids that a gift send carries (none unless an entry sets them). */
    @JvmField val spmId: String = "",
    @JvmField val trackId: String = ""
) {
    companion object LiveRoomParamParser {

        /**
         * Returns 0 for a segment that is empty, holds any non-digit such as a minus sign or a
         * letter, or is too large for a Long; for example a 20-digit segment passes isDigitsOnly
         * but makes Long.valueOf throw, which is caught and logged. fromIntent treats that 0 as
         * not a room link and moves on to the extras.
         */
        private fun readRoomIdFromUri(uri: Uri): Long {
            val lastPathSegment = uri.lastPathSegment
            if (TextUtils.isEmpty(lastPathSegment))
                return 0
            // Uri 类似 bilibili://live/46128
            return if (TextUtils.isDigitsOnly(lastPathSegment)) {
                try {
                    java.lang.Long.valueOf(lastPathSegment)
                } catch (e: NumberFormatException) {
                    if (LiveLog.isLevelEnabled(1))
                        BLog.e("LiveRoomParamV3", "parse uri roomId error: $lastPathSegment", e)
                    0
                }
            } else {
                0
            }
        }

        /**
         * Bundle.getLong returns the default when the extra was stored as an Int, so a zero result
         * is retried with getInt; a room id put as Int 123 therefore still yields 123L. A missing
         * key gives 0 from both reads.
         */
        private fun readRoomIdFromBundle(bundle: Bundle): Long {
            var roomId = bundle.getLong("extra_room_id", 0)
            if (roomId == 0L) {
                roomId = bundle.getInt("extra_room_id", 0).toLong()
            }
            return roomId
        }

        /**
         * Only plain unsigned digit strings are accepted: "-1" fails isDigitsOnly and "3000000000"
         * overflows Integer and is caught, so both return defaultValue, as does a missing or empty
         * parameter.
         */
        private fun readIntParam(uri: Uri, key: String, defaultValue: Int): Int {
            var value: Int = defaultValue
            val valueStr = uri.getQueryParameter(key)
            if (!TextUtils.isEmpty(valueStr)) {
                if (TextUtils.isDigitsOnly(valueStr)) {
                    try {
                        value = java.lang.Integer.valueOf(valueStr)
                    } catch (e: NumberFormatException) {
                        if (LiveLog.isLevelEnabled(1))
                            BLog.e("LiveRoomParamV3", "parse uri Int value error", e)
                    }
                }
            }
            return value
        }

        /**
         * An explicit non-zero extra_jump_from always wins; url_from_h5 is consulted only when
         * that extra is absent or 0, and any value other than 1 leaves jumpFrom at 0.
         */
        private fun readJumpFrom(bundle: Bundle): Int {
            var jumpFrom = bundle.getInt("extra_jump_from", 0)
            if (jumpFrom == 0) {
                val fromH5 = bundle.getInt("url_from_h5", 0)
                if (fromH5 == 1)
                    jumpFrom = 27005
            }
            return jumpFrom
        }

        /**
         * jumpFrom 29000 or 29001 replaces whatever the bundle carried with the fixed string "AI";
         * for any other jumpFrom the extra is used as is, or "" when absent.
         */
        private fun readDataSourceId(bundle: Bundle, jumpFrom: Int): String {
            var dataSourceId = bundle.getString("bundle_extra_key_live_data_source_id", "")
            if (jumpFrom == 29000 || jumpFrom == 29001) {
                dataSourceId = "AI"
            }
            return dataSourceId
        }


        /**
         * A query parameter that is missing and one that is present but empty both fall back to
         * default, so "?share_source=" reads the same as no share_source at all.
         */
        private fun readStringParam(uri: Uri, paramName: String, default: String): String {
            return uri.getQueryParameter(paramName).takeUnless { it.isNullOrEmpty() }
                ?: default
        }

        /**
         * Drops the first and last characters without checking what they are and splits the rest
         * on commas, keeping any whitespace: "[10000,400]" gives ["10000", "400"], while "[1, 2]"
         * gives ["1", " 2"]. Both callers only pass strings longer than 2, so "[]" never reaches
         * here and cannot produce a list holding one empty string.
         */
        private fun parseAcceptQuality(str: String): ArrayList<String> {
            val strList = str.substring(1, str.length - 1).split(",")
            val accept_quality = ArrayList<String>()
            accept_quality.addAll(strList)
            return accept_quality
        }

        /**
         * An Int network_status other than -1 is used directly; otherwise the string extra is
         * mapped case-sensitively, so "wifi" gives 1, "4G" gives 0, and "WIFI", "5G" or a missing
         * value give -1.
         */
        private fun readNetworkStatus(bundle: Bundle): Int {
            var netWorkState = bundle.getInt("network_status", -1)
            if (netWorkState == -1) {
                netWorkState = when (bundle.getString("platform_network_status", "")) {
                    "wifi" -> 1
                    "4G" -> 0
                    else -> -1
                }
            }
            return netWorkState
        }

        /**
         * The same accept_quality key is read as a bracketed string when jumpFrom is 30000 and as
         * a string ArrayList otherwise; if the extra holds the other type, Bundle's typed getter
         * yields its default and the result ends up null.
         */
        private fun readAcceptQuality(bundle: Bundle, jumpFrom: Int): ArrayList<String>? {
            var accept_quality: ArrayList<String>? = null
            if (jumpFrom == 30000) {
                accept_quality = parseAcceptQualityFromBundle(bundle)
            } else {
                val accept_quality_arr = bundle.getStringArrayList("accept_quality")
                if (accept_quality_arr != null) {
                    accept_quality = accept_quality_arr
                }
            }
            return accept_quality
        }

        /**
         * Returns null when the string is missing, 2 characters or shorter, or parsing throws; the
         * length check keeps the substring in parseAcceptQuality from going out of range on inputs
         * like "" or "[".
         */
        private fun parseAcceptQualityFromBundle(bundle: Bundle): ArrayList<String>? {
            val accept_quality_str = bundle.getString("accept_quality", "")

            var accept_quality: ArrayList<String>? = null
            if (accept_quality_str != null) {
                try {
                    if (accept_quality_str.length > 2) {
                        accept_quality = parseAcceptQuality(accept_quality_str)
                    }
                } catch (e: Exception) {
                    if (LiveLog.isLevelEnabled(1))
                        BLog.e("LiveRoomParamV3", "parse accept quality from dynamic avatar error!", e)
                }
            }
            return accept_quality
        }

        /**
         * Mirrors the bundle version for URI query parameters, with the same length rule and null
         * on failure; a missing parameter is turned into "" first and so also yields null.
         */
        private fun parseAcceptQualityFromUri(uri: Uri): ArrayList<String>? {
            val accept_quality_str = uri.getQueryParameter("accept_quality") ?: ""
            var accept_quality: ArrayList<String>? = null
            if (accept_quality_str != null) {
                try {
                    if (accept_quality_str.length > 2) {
                        accept_quality = parseAcceptQuality(accept_quality_str)
                    }
                } catch (e: Exception) {
                    if (LiveLog.isLevelEnabled(1))
                        BLog.e("LiveRoomParamV3", "parse accept quality from tianma error!", e)
                }
            }
            return accept_quality
        }

        /**
         * Parses a JSON array of LivePlayerInfo.QualityDescription objects with fastjson's
         * JSON.parseArray; any exception from parsing or from the ArrayList cast is caught and
         * logged, and the result is then null.
         */
        private fun parseQualityDescription(str: String?): ArrayList<LivePlayerInfo.QualityDescription>? {
            var qualityDescription: ArrayList<LivePlayerInfo.QualityDescription>? =
                null
            if (str != null && str.length >= 0) {
                try {
                    qualityDescription = JSON.parseArray(str, LivePlayerInfo.QualityDescription::class.java)
                            as ArrayList<LivePlayerInfo.QualityDescription>
                } catch (e: Exception) {
                    if (LiveLog.isLevelEnabled(1))
                        BLog.e("LiveRoomParamV3", "parse quality description from tianma error!", e)
                }
            }
            return qualityDescription
        }

        /**
         * A missing quality_description extra yields a null string, which parseQualityDescription
         * returns as null without parsing.
         */
        private fun parseQualityDescriptionFromBundle(bundle: Bundle): ArrayList<LivePlayerInfo.QualityDescription>? {
            val qualityDescription_str = bundle.getString("quality_description")
            return parseQualityDescription(qualityDescription_str)
        }

        /**
         * Unlike the bundle version, a missing parameter is passed on as "" rather than null, so
         * the parser is always called.
         */
        private fun parseQualityDescriptionFromUri(uri: Uri): ArrayList<LivePlayerInfo.QualityDescription>? {
            val qualityDescription_str = uri.getQueryParameter("quality_description") ?: ""
            return parseQualityDescription(qualityDescription_str)
        }


        /**
         * The H.265 URL is chosen only when an application object is available,
         * PlayerConfig2.isHevcEnabled reports true for it, and playurl_h265 is non-empty;
         * otherwise the H.264 URL is returned, possibly "". The Boolean records which one was
         * picked and becomes isH265, e.g. HEVC enabled with an empty H.265 extra gives (h264 URL,
         * false).
         */
        private fun readPlayUrl(bundle: Bundle): Pair<String, Boolean> {
            val h264 = bundle.getString("playurl_h264", "")
            var h265 = false
            val playurl = if (BiliContext.getApplication() != null && PlayerConfig2.isHevcEnabled(BiliContext.getApplication())) {
                val h265Url = bundle.getString("playurl_h265", "")
                if (h265Url.isNotEmpty()) {
                    h265 = true
                    h265Url
                } else {
                    h264
                }
            } else {
                h264
            }
            return Pair(playurl, h265)
        }

        /**
         * Same selection rule as readPlayUrl, reading both URLs from query parameters where a
         * missing one counts as "".
         */
        private fun readPlayUrlFromUri(uri: Uri): Pair<String, Boolean> {
            val h264 = uri.getQueryParameter("playurl_h264") ?: ""
            var h265 = false
            val playurl = if (BiliContext.getApplication() != null && PlayerConfig2.isHevcEnabled(BiliContext.getApplication())) {
                val h265Url = uri.getQueryParameter("playurl_h265") ?: ""
                if (h265Url.isNotEmpty()) {
                    h265 = true
                    h265Url
                } else {
                    h264
                }
            } else {
                h264
            }
            return Pair(playurl, h265)
        }

        /**
         * Unlike readNetworkStatus, the URI path has no numeric network_status parameter; only the
         * string is mapped, and a missing one gives -1.
         */
        private fun readNetworkStatusFromUri(uri: Uri): Int {
            val netWork = when (uri.getQueryParameter("platform_network_status")) {
                "wifi" -> 1
                "4G" -> 0
                else -> -1
            }
            return netWork
        }


        /**
         * Order matters: a URI whose scheme and host match, compared ignoring case, is used only
         * when it yields a room id above 0; otherwise control falls through, so an Intent with
         * both an unusable link and extras still opens from the extras.
         */
        @JvmStatic
        fun fromIntent(intent: Intent): LiveRoomParamV3 {
            val data: Uri? = intent.data
            if (data != null && "bilibili".equals(data.scheme, true)
                && "live".equals(data.host, true)
            ) {
                val roomId = readRoomIdFromUri(data)
                if (roomId > 0) {
                    val jumpFrom = readIntParam(data, "extra_jump_from", 0)
                    val noticePanelType: Int = readIntParam(data, "live_lottery_type", 0)
                    val currentQn = readIntParam(data, "current_qn", 0)
                    val broadcastType = readIntParam(data, "broadcast_type", -1)
                    val currentQuality: Int = readIntParam(data, "current_quality", 0)
                    val shareSource = readStringParam(data, "share_source", "")
                    val qualityDescription: ArrayList<LivePlayerInfo.QualityDescription>? =
                        parseQualityDescriptionFromUri(data)
                    val acceptQuality: ArrayList<String>? = parseAcceptQualityFromUri(data)
                    val netWorkState = readNetworkStatusFromUri(data)
                    val playUrlPair = readPlayUrlFromUri(data)
                    return LiveRoomParamV3(
                        roomId = roomId,
                        jumpFrom = jumpFrom,
                        livePlayUrl = playUrlPair.first,
                        currentQn = currentQn,
                        qualityDescription = qualityDescription,
                        acceptQuality = acceptQuality,
                        currentQuality = currentQuality,
                        noticePanelType = noticePanelType,
                        liveOrientation = broadcastType,
                        netWorkState = netWorkState,
                        shareSource = shareSource,
                        isH265 = playUrlPair.second
                    )
                }
            }

            // The bundle path accepts roomId 0 when neither form of extra_room_id is present,
            // unlike the URI path, which requires a positive id before returning.
            val bundle: Bundle? = intent.extras
            if (bundle != null) {
                val roomId = readRoomIdFromBundle(bundle)
                val jumpFrom = readJumpFrom(bundle) // jumpFrom=0 且 url_from_h5=1 时视为 27005
                // Must follow readJumpFrom, since both the data source id and readAcceptQuality
                // branch on the final jumpFrom, including the 27005 substitution.
                val dataSourceId = readDataSourceId(bundle, jumpFrom)

                val dataBehaviorId = bundle.getString("bundle_extra_key_live_dat_behavior_id", "")
                val liveCover = bundle.getString("bundle_extra_key_live_cover", "")
                val currentQn = bundle.getInt("current_qn", 0)
                val currentQuality = bundle.getInt("current_quality", 0)
                val qualityDescription: ArrayList<LivePlayerInfo.QualityDescription>? =
                    parseQualityDescriptionFromBundle(bundle)
                val acceptQuality: ArrayList<String>? = readAcceptQuality(bundle, jumpFrom)
                val playUrlPair = readPlayUrl(bundle)

                val noticePanelType: Int = bundle.getInt("live_lottery_type", 0)
                // An absent broadcast_type gives -1 here as on the URI path, so both paths store
                // liveOrientation -1 when the source omits it, whereas the all-default record has
                // 0.
                val broadcastType = bundle.getInt("broadcast_type", -1)
                val liveBuyGuardLevel: Int = bundle.getInt("buy_guard_level", 0)

                val shouldFloatLiveWhenExit = bundle.getBoolean("bundle_extra_show_float_live", false)

                val guardProductId = bundle.getString("guard_product_id", "")
                val guardPurchaseLevel = bundle.getInt("guard_purchase_level", 0)
                val guardPurchaseMonth = bundle.getInt("guard_purchase_number", 0)
                val clickId = bundle.getString("bundle_extra_click_id", "")
                val netWorkState = readNetworkStatus(bundle)
                val shareSource = bundle.getString("share_source", "")
                val sessionId = bundle.getString("session_id", "")

                return LiveRoomParamV3(
                    roomId = roomId,
                    jumpFrom = jumpFrom,
                    dataSourceId = dataSourceId,
                    livePlayUrl = playUrlPair.first,
                    dataBehaviorId = dataBehaviorId,
                    liveCover = liveCover,
                    acceptQuality = acceptQuality,
                    currentQuality = currentQuality,
                    currentQn = currentQn,
                    qualityDescription = qualityDescription,
                    noticePanelType = noticePanelType,
                    liveOrientation = broadcastType,
                    liveBuyGuardLevel = liveBuyGuardLevel,
                    showFloatLiveOnExit = shouldFloatLiveWhenExit,
                    guardProductId = guardProductId,
                    guardPurchaseLevel = guardPurchaseLevel,
                    guardPurchaseMonth = guardPurchaseMonth,
                    clickId = clickId,
                    netWorkState = netWorkState,
                    shareSource = shareSource,
                    sessionId = sessionId,
                    isH265 = playUrlPair.second
                )
            }

            // Reached only when no URI gave a positive room id and the Intent carries no extras at
            // all; every field, roomId included, then keeps its declared default.
            return LiveRoomParamV3()
        }
    }
}
