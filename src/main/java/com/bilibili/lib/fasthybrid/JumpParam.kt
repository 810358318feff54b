/*
 * Carries the parsed parameters of one small-app or game page jump so they can be passed around
 * the module and across processes as a Parcelable. JumpParamCreator.parse turns a launch URI into
 * an instance, and the init block then derives the app id parts and the `_bili*` query values from
 * the id and original URL. The getters re-read the original URL's query on every access rather
 * than caching it. resolvePath and stripQuery swap the placeholder home path for the first page
 * declared in SAConfig, so a caller needs a loaded config before asking for the launch URL or
 * path.
 */
package com.bilibili.lib.fasthybrid

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.fasthybrid.packages.SAConfig
import com.bilibili.lib.fasthybrid.runtime.bridge.ReferrerInfo
import com.bilibili.lib.fasthybrid.utils.getQuery
import com.bilibili.lib.fasthybrid.utils.stripQuery
import tv.danmaku.android.log.BLog

/**
 * 页面跳转的参数载体，主要为解析过的应用参数等，方便模块内传递参数
 */
data class JumpParam(
    val id: String,
    val pageUrl: String,
    val originalUrl : String,
    val msource: String?,
    val createTime: Long,
    val isGame: Boolean,
    val demoDownloadUrl: String?
) : Parcelable {
    /**
     * Not a constructor property, so writeToParcel sends it separately and the Parcel constructor
     * restores it after the primary constructor has run.
     */
    var prepared = false
    val appId: String
    val refererTag: String
    val refererScene: String
    val refererId: String

    val from: String
    val sessionId: String
    val storageId: Int?
    init {
        // Splits `id` into four parts, whose order must match the destructuring order of
        // HybridEnv.ClientIdObj.
        val (clientAppId, vAppId, appIdWithoutBuild, buildType) = HybridEnv.AppIdUtils.parseClientId(id)
        appId = clientAppId
        refererTag = appIdWithoutBuild
        refererScene = buildType
        refererId = vAppId
        val uri = Uri.parse(originalUrl)
        // A missing `_biliFrom` or `_biliSessionId` gives "", while a missing or non-integer
        // `_biliStorageId` gives null.
        from = uri.getQueryParameter("_biliFrom") ?: ""
        sessionId = uri.getQueryParameter("_biliSessionId") ?: ""
        storageId = uri.getQueryParameter("_biliStorageId")?.toIntOrNull()
    }

    val isValidAppId get() = HybridEnv.AppIdUtils.isInternalAppId(appId)

    /**
     * Internal app ids win over the game flag, so an internal game reports 2, an external game 1
     * and anything else 0.
     */
    val appType get() = when {
        isValidAppId -> {
            2
        }
        isGame -> {
            1
        }
        else -> {
            0
        }
    }

    /**
     * 去掉参数的原始地址
     */
    val pagePath: String
        get() = pageUrl.stripQuery() ?: pageUrl

    /**
     * Recomputed on each access; a null parse result and any parse exception both give a new empty
     * object.
     */
    val extraData: JSONObject
        get() = try {
            JSONObject.parseObject(Uri.parse(originalUrl).getQueryParameter("__extraData"))
                ?: JSONObject()
        } catch (e: Exception) {
            BLog.d("fastHybrid", "jump url have not extra data")
            JSONObject()
        }

    fun parseReferer() : HybridEnv.ClientIdObj {
        return  try {
            // A missing `__refererId` makes `!!` throw, and the catch below turns that into a
            // ClientIdObj with four empty strings.
            val refererId = Uri.parse(originalUrl).getQueryParameter("__refererId")!!
            HybridEnv.AppIdUtils.parseClientId(refererId)
        } catch(e: Exception){
            // 参数可能解析错误；解析错误也可以直接不带入信息
            BLog.d("fastHybrid", "jump url have not referer id")
            HybridEnv.ClientIdObj("","","","")
        }
    }

    val referrerInfo: ReferrerInfo get() {
        val refererExtra = extraData
        val (refererAppId, vAppId, appIdWithoutBuild, buildType) = parseReferer()
        return ReferrerInfo(buildType, appIdWithoutBuild, vAppId, refererExtra)
    }

    fun getLaunchUrl(saConfig: SAConfig): String {
        return CREATOR.resolvePath(saConfig, pageUrl)
    }

    fun getLaunchPath(saConfig: SAConfig): String {
        return CREATOR.stripQuery(saConfig, pageUrl)
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * corrupts the data; `isGame` and `prepared` travel as one byte each.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    ) {
        prepared = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(pageUrl)
        parcel.writeString(originalUrl)
        parcel.writeString(msource)
        parcel.writeLong(createTime)
        parcel.writeByte(if (isGame) 1 else 0)
        parcel.writeString(demoDownloadUrl)
        parcel.writeByte(if (prepared) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class JumpParamCreator : Parcelable.Creator<JumpParam> {
        override fun createFromParcel(parcel: Parcel): JumpParam {
            return JumpParam(parcel)
        }

        override fun newArray(size: Int): Array<JumpParam?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns null unless the path has 2 to 5 segments. Any path starting with the segment
         * "game" counts as a game.
         */
        fun parse(uriString: String): JumpParam? {
            val uri = Uri.parse(uriString)
            val pathSegments = uri.pathSegments
            when (pathSegments.size) {
                // For example `/game/abc?x=1` gives id "abc", isGame true and pageUrl
                // "/fake_home_page_path?x=1", which resolvePath later points at pages[0].
                2, 3 -> {
                    // {type}/{id}，三段时 id 位于第三段
                    val rawIndex = if (pathSegments.size == 3) 2 else 1
                    val id = pathSegments[rawIndex]
                    if (TextUtils.isEmpty(id)) return null
                    val isGame = pathSegments[0] == "game"
                    val pageUrl = uri.encodedQuery?.let { query ->
                        "/fake_home_page_path?$query"
                    } ?: "/fake_home_page_path"
                    val msource = uri.getQueryParameter("msource")
                    // Monotonic time since boot, so it can be compared with other elapsedRealtime
                    // values but not with wall-clock time.
                    val createTime = SystemClock.elapsedRealtime()
                    val demoDownloadUrl = uri.getQueryParameter("url")
                    val originalUrl = uriString
                    return JumpParam(
                        id,
                        pageUrl,
                        originalUrl,
                        msource,
                        createTime,
                        isGame,
                        demoDownloadUrl
                    )
                }

                4, 5 -> {
                    // {type}/{id}/pages/{path}，五段时各段后移一位
                    var offset = if (pathSegments.size == 5) 1 else 0
                    if (pathSegments[2 + offset] != "pages") return null
                    val isGame = pathSegments[0] == "game"
                    val id = pathSegments[1 + offset]
                    // Cut from the raw string rather than rebuilt from the decoded segments, so
                    // the encoding and query of the page path are kept as given.
                    val pageUrl =
                        uriString.substring(segmentStart(uriString, uri, 2 + offset))
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pageUrl)) return null
                    val msource = uri.getQueryParameter("msource")
                    val createTime = SystemClock.elapsedRealtime()
                    val demoDownloadUrl = uri.getQueryParameter("url")
                    val originalUrl = uriString
                    return JumpParam(
                        id,
                        pageUrl,
                        originalUrl,
                        msource,
                        createTime,
                        isGame,
                        demoDownloadUrl
                    )
                }
            }
            return null
        }

        /**
         * Returns the offset in `uriString` of the '/' that opens segment `index` (0-based) of the
         * encoded path. The search starts after the `//authority` part, so a host containing the
         * path text is not matched.
         */
        private fun segmentStart(uriString: String, uri: Uri, index: Int): Int {
            val path = uri.encodedPath ?: ""
            val from = uri.encodedAuthority?.let { uriString.indexOf("//$it") + it.length + 2 } ?: 0
            val pathStart = uriString.indexOf(path, from)
            // A leading '/' does not open a segment, so the count starts at -1. For
            // `/app/abc/pages/x` the slashes before app, abc and pages raise it to 0, 1 and 2, so
            // index 2 returns the slash before "pages".
            var count = if (path.startsWith("/")) -1 else 0
            for (i in path.indices) {
                // Thanks to short-circuit evaluation, `count` only grows on a single '/' followed
                // by a character, so a doubled or trailing slash does not count.
                if (path[i] == '/' && i + 1 < path.length && path[i + 1] != '/' && ++count == index) {
                    return pathStart + i
                }
            }
            return -1
        }

        fun resolvePath(saConfig: SAConfig, pageUrl: String): String {
            var path = pageUrl
            if (pageUrl.startsWith("/fake_home_page_path")) {
                // 默认的首页页面，此处根据 pages[0] 指代的主页path进行拼接
                val query = pageUrl.getQuery()
                // For example "/fake_home_page_path?a=1" with pages[0].path "pages/index" becomes
                // "pages/index?a=1". Other URLs are returned unchanged.
                path = if (query == null) {
                    saConfig.pages[0].path
                } else {
                    "${saConfig.pages[0].path}?${query}"
                }
            }
            return path
        }

        fun stripQuery(saConfig: SAConfig, pageUrl: String): String {
            var path = pageUrl
            if (path.startsWith("/fake_home_page_path")) {
                // 默认的首页页面，取 pages[0] 指代的主页path
                path = saConfig.pages[0].path
            }
            // Cuts at the first '?', so "pages/index?a=1" becomes "pages/index".
            val idx = path.indexOf("?")
            return if (idx == -1) path else path.substring(0, idx)
        }
    }

    companion object {
        @JvmField
        val CREATOR = JumpParamCreator()
    }
}
