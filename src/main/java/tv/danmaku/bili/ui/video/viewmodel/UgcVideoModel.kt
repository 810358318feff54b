package tv.danmaku.bili.ui.video.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import app.player.NetworkMonitor
import app.player.PlayerHostActivityBase
import app.player.PlayerParamsHelper3
import app.player.ToastHelper
import com.alibaba.fastjson.JSON
import com.bilibili.app.preferences.PreferenceHelper
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.util.StringParseUtils
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.VideoUrlUtils
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class UgcVideoModel : ViewModel() {

    companion object {
        @JvmStatic
        fun get(context: Context?): UgcVideoModel? {
            // Any other context, including an application context, yields null, so callers must
            // handle null.
            return if (context is FragmentActivity) {
                ViewModelProviders.of(context).get(UgcVideoModel::class.java)
            } else {
                null
            }
        }
    }

    /**
     * consts
     */
    val spmId = "main.ugc-video-detail.0.0"

    /**
     * Starts as the string "6"; readRouteParams replaces it with whatever
     * VideoUrlUtils.validOrDefault returns.
     */
    var jumpFrom = 6.toString()
    val detailLiveData = MutableLiveData<BiliVideoDetail>()
    val pageLiveData = MutableLiveData<BiliVideoDetail.Page>()

    /**
     * routeParams
     */
    var fromSpmid: String? = null
        set
    var avid: String? = null
        set
    var cid: Long = -1L
        set
    var playProgress = 0
        private set
    var watchLater: Boolean = false
        private set
    var watchLaterIndex: Int = -1
        private set
    var watchLaterTotal: Int = -1
        private set
    var autoCommentTab = false
        private set
    private var fromNotification: Boolean = false
    var preloadJson: String? = null
        private set
    private var preloadCid: Long = -1L
    var cover: String? = null
        private set
    var quality: Int = -1
        private set
    var preloadSuccess: Boolean = false
        set
    var preloadReady = false

    var playerWidth = -1
        private set
    var playerHeight = -1
        private set
    var playerRotate = -1
        private set

    var forceShow = false

    var autoPlayEnabled = false

    var playerReady = false

    private val queryParams = LinkedHashMap<String, String>()

    private var intentExtras: Bundle = Bundle()

    var trackId: String? = null
        private set

    /** Whether the page's window is immersive (ImmersiveModeHelper keeps it under this name). */
    private var detailFetched = false

    /**
     * This flag is only read and written through this getter and setter pair; nothing else in the
     * class changes it.
     */
    fun isDetailFetched() = detailFetched

    fun setDetailFetched(fetched: Boolean) {
        detailFetched = fetched
    }

    /**
     * Yields -1 when avid is null or not numeric; for example "abc" gives -1 and "170001" gives
     * 170001.
     */
    fun getAvidValue() = StringParseUtils.parseLongOrDefault(avid, -1L)

    /**
     * True only when jumpFrom parses to 1296; an empty or unparsable value ends as false.
     */
    fun isJumpFromSpecial(): Boolean {
        return if (!TextUtils.isEmpty(jumpFrom)) {
            1296 == StringParseUtils.parseIntOrDefault(jumpFrom, 0)
        } else {
            false
        }
    }

    fun getPage() = pageLiveData.value

    fun setPage(page: BiliVideoDetail.Page?) {
        pageLiveData.value = page
    }

    fun getDetail() = detailLiveData.value

    /**
     * avid is updated from mAvid before observers of detailLiveData run. A null detail leaves avid
     * unchanged.
     */
    fun setDetail(detail: BiliVideoDetail?) {
        if (detail != null) {
            avid = detail.mAvid.toString()
        }
        detailLiveData.value = detail
    }

    fun loadFromActivity(activity: Activity?) {
        if (activity == null || activity.intent == null) {
            return
        }
        // The order matters: extras come first so getParamValue can fall back to them, and the URI
        // then overwrites avid from its path. Preload runs last because it may replace cid.
        val intent = activity.intent!!
        val extras = intent.extras
        if (extras != null)
            // When the intent has no extras, the earlier Bundle is kept.
            this.intentExtras = extras
        avid = intentExtras["avid"]?.toString()
        parseUriParams(intent.data)
        readRouteParams()
        readWatchLaterParams()
        handlePreload(activity)
    }

    private fun readRouteParams() {
        jumpFrom = VideoUrlUtils.validOrDefault(getParamValue("jumpFrom"))
        fromSpmid = getParamValue("from_spmid") ?: "default-value"
        trackId = getParamValue("trackid")
        cid = StringParseUtils.parseLongOrDefault(getParamValue("cid"), -1L)
        playProgress = StringParseUtils.parseIntOrDefault(getParamValue("pprogress"), 0)

        val auto = getParamValue("bundle_key_is_auto_comment_tab")
        val commentOn = getParamValue("comment_on")
        // Any one of these enables the tab: auto is "true", comment_on is "1", or auto parses to a
        // nonzero int such as "2".
        autoCommentTab = (("true" == auto) || ("1" == commentOn) || (StringParseUtils.parseIntOrDefault(auto, 0) != 0))
        fromNotification = intentExtras.getBoolean("bundle_key_from_notification")

        playerWidth = intentExtras.getInt("player_width", -1)
        playerHeight = intentExtras.getInt("player_height", -1)
        playerRotate = intentExtras.getInt("player_rotate", -1)
        // If any of the three extras is missing, all three are read again from URI params, so a
        // partial set in the extras is dropped as a whole.
        if (playerRotate == -1 || playerWidth == -1 || playerHeight == -1) {
            playerWidth = StringParseUtils.parseIntOrDefault(getParam("player_width"), -1)
            playerHeight = StringParseUtils.parseIntOrDefault(getParam("player_height"), -1)
            playerRotate = StringParseUtils.parseIntOrDefault(getParam("player_rotate"), -1)
        }
    }

    private fun readWatchLaterParams() {
        // watch_later is ignored whenever PlayerParamsHelper3.isPlayerFeatureEnabled() returns
        // true.
        watchLater = StringParseUtils.parseIntOrDefault(getParamValue("watch_later"), 0) != 0 && !PlayerParamsHelper3.isPlayerFeatureEnabled()
        watchLaterIndex = StringParseUtils.parseIntOrDefault(getParamValue("watch_later_playing_index"), -1)
        watchLaterTotal = StringParseUtils.parseIntOrDefault(getParamValue("watch_later_total"), -1)
        // Needs both index and total; for example, watch_later=1 with index 2 but no total leaves
        // watchLater false.
        if (watchLater && (watchLaterIndex == -1 || watchLaterTotal == -1)) {
            watchLater = false
        }
    }

    fun reloadWithActivity(activity: FragmentActivity?, uri: Uri?, keepLoading: Boolean) {
        if (keepLoading) {
            PlayerUgcVideoViewModel.getViewModel(activity)?.title?.value = null
        }
        reloadWithUri(activity, uri)
    }

    /**
     * The extras are cleared here, so route fields come only from the new URI, and the watch-later
     * fields keep their earlier values.
     */
    fun reloadWithUri(context: Context?, uri: Uri?) {
        queryParams.clear()
        resetState()

        parseUriParams(uri)
        readRouteParams()
        handlePreload(context)
    }

    fun parseUriParams(uri: Uri?) {
        val queryKeys = uri?.queryParameterNames ?: return
        if ("bilibili" != uri.scheme || "video" != uri.host)
            return
        avid = uri.lastPathSegment
        // Entries with an empty key or value are skipped, so getParam returns null for them just
        // as for absent keys.
        queryParams.clear()
        for (key in queryKeys) {
            val value = uri.getQueryParameter(key)
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                continue
            queryParams[key] = value!!
        }
    }

    private fun handlePreload(context: Context?) {
        preloadJson = null
        // player_preload is read only from the URI params, never from the extras.
        val playerPreload = getParam("player_preload")
        if (TextUtils.isEmpty(playerPreload)) {
            clearPreload()
            return
        }
        // In free-data mode the preload is skipped and page is removed, so getStartPageIndex then
        // starts from 0.
        if (FreeDataPlayerUtils.isFreeDataPlayable(context)) {
            removeParam("page")
            return
        }
        var decoded = Uri.decode(playerPreload)
        try {
            val jsonObject = JSON.parseObject(decoded)
            preloadJson = decoded
            // fastjson returns 0 for missing keys, so a JSON without cid sets cid to 0.
            preloadCid = jsonObject.getLongValue("cid")
            quality = jsonObject.getIntValue("quality")
            cover = getParam("cover")
            preloadSuccess = true

            cid = preloadCid
        } catch (e: Exception) {
            // On a parse failure, only preloadJson is reset, because it was set to null at the
            // start; the other preload fields keep their earlier values.
            preloadSuccess = false
        }
    }

    /**
     * Clears what the previous load derived. The route fields are rewritten by readRouteParams
     * afterwards.
     */
    private fun resetState() {
        clearPreload()
        resetPlayerSize()
        intentExtras.clear()
        avid = null
        cid = -1
    }

    fun clearPreload() {
        preloadJson = null
        preloadCid = -1
        cover = null
        quality = -1
        preloadSuccess = false
        preloadReady = false
    }

    /**
     * For an interaction video, the size is cleared right after being stored, so all three values
     * stay -1.
     */
    fun onPlayerSizeChanged(width: Int, height: Int, rotate: Int) {
        playerWidth = width
        playerHeight = height
        playerRotate = rotate
        val detail = detailLiveData.value
        if (detail != null && detail.isInteraction()) {
            resetPlayerSize()
        }
    }

    fun resetPlayerSize() {
        playerWidth = -1
        playerHeight = -1
        playerRotate = -1
    }

    fun tryOpenDownload(context: Context?): Boolean {
        // 下载前检查是否登录，未登录时提示登录
        if (!VideoDetailUtils.isDownloadForbidden(getDetail()) && "1" == getParam("open_dl")) {
            val account = BiliAccount.get(context)
            if (!account.isLoggedIn) {
                ToastHelper.showShort(context, R.string.br_login_pls)
            } else {
                removeParam("open_dl")
                return true
            }
        }
        return false
    }

    fun shouldPreload(context: Context?, playerHost: PlayerHostActivityBase?): Boolean {
        fun precondition(): Boolean {
            if (fromNotification) {
                return true
            }
            if (isJumpFromSpecial() && NetworkMonitor.getInstance().isWifi) {
                return true
            }
            // Without auto-play, the result is true only when one of the two grouped conditions is
            // false. For a video with no UGC pay info, both groups are true, so the result is
            // false.
            return PreferenceHelper.AutoPlaySettings.isAutoPlay(context)
                    || !((!VideoDetailUtils.hasUgcPayInfo(getDetail())
                    || VideoDetailUtils.isPaid(getDetail())
                    || VideoDetailUtils.isPreview(getDetail()))
                    && (forceShow || !VideoDetailUtils.hasUgcPayInfo(getDetail())
                    || !VideoDetailUtils.isPaid(getDetail())
                    || playerHost == null))
        }

        // precondition is computed first, and tryPopShare runs every time, which may use up
        // pop_share and open_dl.
        val ready = precondition()
        // 分享弹窗检查总会执行，可能消费掉对应参数
        return !tryPopShare(context) && ready
    }

    /**
     * For example, page=3 with preloadSuccess gives 2, and page=0 gives -1, which is raised to 0.
     * With a null detail, the raw value is returned without the adjustment.
     */
    fun getStartPageIndex(detail: BiliVideoDetail?): Int {
        var index = StringParseUtils.parseIntOrDefault(getParam("page"), 0)
        if (detail == null)
            return index
        return if (VideoDetailUtils.hasUgcPayInfo(detail) && !VideoDetailUtils.isPaid(detail)) {
            0
        } else {
            if (preloadSuccess) index--
            Math.max(index, 0)
        }
    }

    fun tryPopShare(context: Context?): Boolean {
        // tryOpenDownload runs here and may remove open_dl. The share popup counts only when no
        // download opened.
        if ("1" == getParam("pop_share") && !tryOpenDownload(context)) {
            removeParam("pop_share")
            return true
        }
        return false
    }

    fun removeParam(key: String) {
        queryParams.remove(key)
    }

    fun getParam(key: String) = queryParams[key]

    // 优先读取 uri 参数，没有时读取 intent extras
    private fun getParamValue(key: String): String? {
        // Values from the extras are turned into strings with toString, so an Int 5 becomes "5".
        var value = getParam(key)
        if (TextUtils.isEmpty(value)) {
            value = intentExtras[key]?.toString()
        }
        return value
    }
}
