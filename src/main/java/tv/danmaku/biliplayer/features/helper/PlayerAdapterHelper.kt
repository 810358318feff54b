/*
 * Reads and adjusts the player state that a PlayerAdapter reaches through its params holder: the
 * PlayerParams, their video params, the resolve params, and the MediaResource with its play-index
 * list. Most lookups chain through getParamsHolder, getPlayerParams and getMediaResource. A null
 * adapter or any null link therefore yields null, -1, false or an empty string instead of
 * throwing. The quality helpers search the play-index list by quality code, gate codes by login,
 * VIP status, ownership and codec support, and pick or switch the resolved index. The remaining
 * helpers compute screen-mode offsets, convert dp, parse descriptions, post toasts through the
 * adapter, and show a speed reminder dialog that pauses playback.
 */
package tv.danmaku.biliplayer.features.helper

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import app.player.AppResources14
import app.player.CodecSupport
import app.player.DensityUtils8
import app.player.PlayerRouting.PlayerConfig
import app.player.PlayerParamsHelper3
import app.player.StatusBarUtils
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.media.resource.MediaResource
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.basic.context.PageSelector
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams
import tv.danmaku.biliplayer.features.report.ReportHelper
import tv.danmaku.biliplayer.features.toast2.PlayerToast
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory

object PlayerAdapterHelper {

    @JvmStatic
    fun getParamsHolder(b: PlayerAdapter?): PageSelector? {
        // The safe call keeps a null adapter from throwing, and every getter below builds on this
        // chain.
        return b?.playerParamsHolder
    }

    @JvmStatic
    fun getPlayerParams(b: PlayerAdapter?): PlayerParams? {
        return getParamsHolder(b)?.params
    }

    /** Whether the adapter plays an episode (a PGC video) rather than an upload. */
    @JvmStatic
    fun isPgcPlayer(b: PlayerAdapter?): Boolean = getPlayerParams(b)?.isEpisode() == true

    @JvmStatic
    fun getMediaResource(b: PlayerAdapter?): MediaResource? {
        val params = getPlayerParams(b)
        return params?.videoParams?.mediaResource
    }

    @JvmStatic
    fun getQualityId(adapter: PlayerAdapter): Int {
        // Returns -1 when the chain yields no current play index.
        return findQualityId(adapter) ?: -1
    }

    @JvmStatic
    fun findQualityId(adapter: PlayerAdapter): Int? {
        return getCurrentPlayIndex(adapter)?.quality
    }

    @JvmStatic
    fun getCurrentPlayIndex(b: PlayerAdapter?): com.bilibili.lib.media.resource.PlayIndex? {
        return getMediaResource(b)?.playIndex
    }

    @JvmStatic
    fun getResolveParams(b: PlayerAdapter?): ResolveResourceParams? {
        val params = getPlayerParams(b)
        return params?.videoParams?.resolveParams
    }

    @JvmStatic
    fun getPlayIndexList(adapter: PlayerAdapter): List<com.bilibili.lib.media.resource.PlayIndex>? {
        val resource = getMediaResource(adapter)
        return resource?.vodIndex?.videoList
    }

    @JvmStatic
    fun getPlayIndexAt(adapter: PlayerAdapter, index: Int): com.bilibili.lib.media.resource.PlayIndex? {
        val indexes = getPlayIndexList(adapter)
        // Bounds check: for a list of 3, indexes 0 to 2 return an entry, while -1 or 3 return
        // null.
        if (indexes.isNullOrEmpty() || index < 0 || index > indexes.size - 1) {
            return null
        }
        return indexes[index]
    }

    @JvmStatic
    fun findPlayIndexByQuality(adapter: PlayerAdapter, quality: Int): com.bilibili.lib.media.resource.PlayIndex? {
        val list = getPlayIndexList(adapter)
        if (list.isNullOrEmpty()) return null
        // A linear scan returns the first entry with that quality, so later duplicates are never
        // reached.
        for (i in list) {
            if (quality == i.quality) {
                return i
            }
        }
        return null
    }

    @JvmStatic
    fun getQualityDescription(adapter: PlayerAdapter, quality: Int): String? {
        return findPlayIndexByQuality(adapter, quality)?.description
    }

    @JvmStatic
    fun indexOfQuality(adapter: PlayerAdapter, quality: Int, defaultIndex: Int): Int {
        // defaultIndex comes back unchanged when the list is null or empty or has no match.
        // Callers pass 0 or -1 to choose whether a miss falls back to the first entry or signals
        // absence.
        var index = defaultIndex
        val list = getPlayIndexList(adapter)
        if (list.isNullOrEmpty()) return index
        for (i in list.indices) {
            if (quality == list[i].quality) {
                index = i
                break
            }
        }
        return index
    }

    @JvmStatic
    fun getExpectedQuality(b: PlayerAdapter?): Int {
        if (b != null) {
            val params = getResolveParams(b)
            if (params != null) {
                // A stored value of zero or below counts as unset and defers to
                // PlayerParamsHelper3 for the adapter's context. For example, mExpectedQuality 0
                // defers, while 80 returns 80. Missing resolve params give -1.
                return if (params.mExpectedQuality <= 0) {
                    PlayerParamsHelper3.getExpectedQuality(b.context)
                } else {
                    params.mExpectedQuality
                }
            }
        }
        return -1
    }

    @JvmStatic
    fun setExpectedQuality(adapter: PlayerAdapter, quality: Int) {
        val params = getResolveParams(adapter)
        // Does nothing when the resolve params are missing.
        params?.mExpectedQuality = quality
    }

    @JvmStatic
    fun isQualityAllowed(adapter: PlayerAdapter, params: PlayerParams?, quality: Int): Boolean {
        val context = adapter.context
        // A null context denies every quality.
        context?.let {
            if (BiliAccount.get(context).isLoggedIn) {
                // Compares the author mid in the params bundle (default 0L) with the logged-in
                // account's mid; missing account info means not the owner.
                var isOwner: Boolean = BiliAccount.get(context).accountInfo2?.run {
                    ParamsBundle.fromParams(params).getValue("bundle_key_player_params_author_mid", 0L) == mid
                } ?: false
                // A logged-in user is refused only when they are neither the owner nor VIP and the
                // codec check fails for this quality.
                if ((!isOwner && !BiliAccount.get(context).isVip)
                        && !CodecSupport.isSupportedByQuality(context, quality)) {
                    return false
                }
            } else {
                // Guests may use any code up to the force-login threshold. With a threshold of 32,
                // 16 passes and 64 fails.
                return quality <= PlayerConfig.getForceLoginQn()
            }
            return true
        }
        return false
    }

    @JvmStatic
    fun isQualityAccessible(adapter: PlayerAdapter, quality: Int): Boolean {
        val context = adapter.context
        context?.let {
            // Same gate as isQualityAllowed but without the owner and VIP exemptions: a logged-in
            // user only needs codec support.
            if (BiliAccount.get(context).isLoggedIn) {
                if (!CodecSupport.isSupportedByQuality(context, quality)) {
                    return false
                }
            } else {
                return quality <= PlayerConfig.getForceLoginQn()
            }
            return true
        }
        return false
    }

    @JvmStatic
    fun getScreenModeOffset(adapter: PlayerAdapter, mode: PlayerScreenMode?): Int {
        // A null mode falls back to the adapter's current screen mode. Density comes from the
        // application context, not the adapter's context.
        val screenMode = mode ?: adapter?.currentScreenMode
        val context = BiliContext.application
        context ?: return 0
        return when (screenMode) {
            PlayerScreenMode.VERTICAL_THUMB -> {
                DensityUtils8.scaleByDensity(context, 20F).toInt()
            }
            PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                // When a navigation bar exists, its height is added on top of the scaled 218
                // value.
                if (StatusBarUtils.hasNavigationBar(context)) {
                    DensityUtils8.scaleByDensity(context, 218F).toInt() + StatusBarUtils.getNavigationBarHeight(context)
                } else {
                    DensityUtils8.scaleByDensity(context, 218F).toInt()
                }
            }
            PlayerScreenMode.LANDSCAPE -> {
                DensityUtils8.scaleByDensity(context, 60F).toInt()
            }
            else -> 0
        }
    }

    fun getPageIndex(adapter: PlayerAdapter): Int {
        // mPage is treated as 1-based, so page 1 maps to index 0. Missing resolve params or a null
        // page give -1.
        return getResolveParams(adapter)?.mPage?.minus(1) ?: -1
    }

    @JvmStatic
    fun isQualityDownloaded(index: com.bilibili.lib.media.resource.PlayIndex?): Boolean {
        val context = BiliContext.application
        // False when there is no application context or the index is null; otherwise the local
        // codec check for the index's quality decides.
        return context != null && index?.run {
            CodecSupport.isLocalSupportedByQuality(context, quality)
        } ?: false
    }

    @JvmStatic
    fun isQualityOffline(index: com.bilibili.lib.media.resource.PlayIndex?): Boolean {
        val context = BiliContext.application
        // Same shape as isQualityDownloaded, but the remote codec check decides.
        return context != null && index?.run {
            CodecSupport.isRemoteSupportedByQuality(context, quality)
        } ?: false
    }

    @JvmStatic
    fun isBangumiOrMovie(b: PlayerAdapter?): Boolean {
        b ?: return false
        val params = getPlayerParams(b)
        // Only non-episode params are examined, so an episode always yields false here.
        if (params != null && !params.isEpisode()) {
            // A null mFrom skips the run block and falls through to false.
            params.videoParams.resolveParams?.mFrom?.run {
                return "bangumi" == this || "movie" == this
            }
        }
        return false
    }

    @JvmStatic
    fun hasEpisodeId(adapter: PlayerAdapter): Boolean {
        return getPlayerParams(adapter)?.run {
            // Episode ids of zero or below count as absent.
            videoParams.resolveParams.mEpisodeId > 0L
        } ?: false
    }

    @JvmStatic
    fun isFourK(index: com.bilibili.lib.media.resource.PlayIndex?): Boolean {
        // A null index yields false, because null never equals 120.
        return 120 == index?.quality
    }

    @JvmStatic
    fun isExpectedFourK(adapter: PlayerAdapter?): Boolean {
        // getExpectedQuality returns -1 for a null adapter or missing resolve params, so the
        // result is false then.
        return 120 == getExpectedQuality(adapter)
    }

    @JvmStatic
    fun isCurrentFourK(adapter: PlayerAdapter?): Boolean {
        return isFourK(getCurrentPlayIndex(adapter))
    }

    @JvmStatic
    fun hasFourKQuality(b: PlayerAdapter?): Boolean {
        b ?: return false
        val list = getPlayIndexList(b)
        if (list.isNullOrEmpty()) return false
        // True as soon as any entry carries quality 120.
        return list.any {
            120 == it.quality
        }
    }

    @JvmStatic
    fun isThirdPartySource(b: PlayerAdapter?): Boolean {
        b ?: return false
        val index = getCurrentPlayIndex(b)
        // A missing index or from value defaults to vupload, so it counts as one of the listed
        // sources.
        var from = index?.from ?: "vupload"
        // Only these four from values count as not third-party; any other string makes this true.
        return !("vupload" == from
                || "bangumi" == from
                || "movie" == from
                || "bili" == from)
    }

    @JvmStatic
    fun supportsDashSwitch(b: PlayerAdapter?, quality: Int): Boolean {
        b ?: return false
        // Adapters without a controller, and third-party sources, never support the switch.
        if (b.playerController == null) return false
        if (isThirdPartySource(b)) return false
        var supportDashStreamInfo: Boolean
        b.playerController!!.run {
            // Reads the dash stream info bundle from the controller options, or null when absent.
            val dashInfo = getOrDefault("GetDashStreamInfo", null) as Bundle?
            if (quality <= 0) {
                supportDashStreamInfo = dashInfo != null
            } else {
                // Otherwise the quality must appear in the bundle's video id array. For example,
                // [16, 32, 64] with quality 32 gives true, 80 gives false, and a missing array
                // gives false.
                val videoList = dashInfo?.getIntArray("video_id_array")
                supportDashStreamInfo = false
                if (videoList != null) {
                    for (i in videoList.indices) {
                        if (videoList[i] == quality) {
                            supportDashStreamInfo = true
                            break
                        }
                    }
                }
                BLog.i("QualitySwitchablePlayerAdapter", "support dash switch:$supportDashStreamInfo")
            }
        }
        return supportDashStreamInfo
    }

    @JvmStatic
    fun isAppBackground(adapter: PlayerAdapter): Boolean {
        // The adapter argument is not consulted; the visibility of the app as a whole decides.
        return !BiliContext.isVisible()
    }

    private fun isAudioPlayMode(b: PlayerAdapter?): Boolean {
        // A missing controller, a null result or a non-Boolean result all count as not audio mode.
        val audioMode = b?.playerController?.invokePlayerOption("IsAudioPlayMode")
        audioMode?.run {
            return audioMode as? Boolean ?: false
        }
        return false
    }

    @JvmStatic
    fun hasInteractionEdges(adapter: PlayerAdapter): Boolean {
        adapter.playerParams?.run {
            // True only when video params exist and the interaction node has edges that are
            // non-null and not equal to "".
            if (hasVideo()) {
                videoParams.interactNode?.run {
                    if (edges != null && "" != edges) {
                        return true
                    }
                }
            }
        }
        return false
    }

    @JvmStatic
    fun getAppString(@StringRes strRes: Int): String {
        val context = BiliContext.application
        // Without an application context, "" is returned instead of throwing.
        return context?.run {
            getString(strRes)
        } ?: ""
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds positive values to the nearest integer: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        val px = (dp * scale + 0.5f).toInt()
        return px
    }

    @JvmStatic
    fun dipToPx(dip: Int): Int {
        // Uses system display metrics rather than a passed context, and truncates instead of
        // rounding: 10 dip at density 2.75 gives 27.
        return android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                dip.toFloat(),
                android.content.res.Resources.getSystem().displayMetrics).toInt()
    }

    @JvmStatic
    fun getDescription(index: com.bilibili.lib.media.resource.PlayIndex?): String {
        // A null index gives "".
        return index?.run {
            pickDescription(description)
        } ?: ""
    }

    @JvmStatic
    fun pickDescription(desc: String): String {
        if (!TextUtils.isEmpty(desc)) {
            // Splits on single spaces and drops trailing empty tokens, then returns the second
            // token if it is non-blank. For example, "1080P High" gives "High", "720P" is returned
            // whole, and "A  B" gives an empty second token, so the whole string comes back.
            val tmp = desc.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tmp.size > 1) {
                if (!TextUtils.isEmpty(tmp[1].trim { it <= ' ' })) {
                    return tmp[1]
                }
            }
        }
        return desc
    }

    @JvmStatic
    fun switchQuality(adapter: PlayerAdapter, quality: Int) {
        var playParams = getPlayerParams(adapter)
        var playSource = getMediaResource(adapter)
        val resolveParams = getResolveParams(adapter)
        if (playParams != null && playSource != null && resolveParams != null) {
            // Takes the position of the requested quality, or 0 when it is absent, and stores that
            // entry's quality as the expected quality. An unknown quality therefore switches to
            // the first entry.
            var curIndex = indexOfQuality(adapter, quality, 0)
            var tmpIndex = playSource.vodIndex.videoList[curIndex]
            resolveParams.mExpectedQuality = tmpIndex.quality

            // Rescans for the chosen quality; among duplicate qualities, the last matching
            // position wins.
            playSource.vodIndex.videoList.forEachIndexed { index, playIndex ->
                if (playSource.vodIndex.videoList[index].quality == tmpIndex.quality) {
                    curIndex = index
                }
            }
            // Marks the chosen position as resolved, writes the entry back at that position, and
            // reassigns the resource to the video params.
            playSource?.setResolvedIndex(curIndex)
            playSource.vodIndex.videoList[curIndex] = tmpIndex
            playParams.videoParams.mediaResource = playSource
        }

    }

    // 优先 32 画质；未登录时取首个无需登录的画质，否则回退到 15 画质
    @JvmStatic
    fun getDefaultQualityIndex(adapter: PlayerAdapter): Int {
        val list = getPlayIndexList(adapter)
        if (list.isNullOrEmpty()) return -1
        val forceLoginQn = PlayerConfig.getForceLoginQn()
        val isLogin = BiliAccount.get(adapter.context).isLoggedIn
        // The fallback branch runs when quality 32 is absent, or when a guest faces a threshold
        // below 32.
        var index = indexOfQuality(adapter, 32, -1)
        if (index < 0 || !isLogin && 32 > forceLoginQn) {
            if (!isLogin) {
                // Guests take the first entry within the threshold. For example, [80, 64, 32, 16]
                // with threshold 32 returns 2.
                for (i in list.indices) {
                    if (list[i].quality <= forceLoginQn) {
                        return i
                    }
                }
            }
            // If nothing qualifies, or the user is logged in, the position of 15 is used, clamped
            // to 0 when absent. For example, a logged-in user with [80, 64, 16] gets 0.
            index = indexOfQuality(adapter, 15, -1)
            if (index <= 0) {
                index = 0
            }
        }
        return index
    }

    @JvmStatic
    fun showToast(b: PlayerAdapter?, s: String?): PlayerToast? {
        // Builds a left-side toast and returns whatever postShow gives back for this adapter.
        return PlayerToastFactory.postShow(b, PlayerToastFactory.createLeftToast(s))
    }

    @JvmStatic
    fun showToastRes(adapter: PlayerAdapter?, @StringRes res: Int): PlayerToast? {
        return showToast(adapter, getAppString(res))
    }

    @JvmStatic
    fun postToast(adapter: PlayerAdapter?, res: String?) {
        // Defers the toast through adapter.post; a null adapter drops it.
        adapter?.post(Runnable {
            PlayerAdapterHelper.showToast(adapter, res)
        })
    }

    @JvmStatic
    fun postSwitchQuality(adapter: PlayerAdapter?, @StringRes res: Int) {
        // Only shows the string resource as a deferred toast; no quality is changed here.
        adapter?.post(Runnable {
            PlayerAdapterHelper.showToastRes(adapter, res)
        })
    }

    /**
     * 展示 4k 倍速提醒框
     *
     * @param adapter  [PlayerAdapter]
     * @param listener 知悉后，点击事件
     */
    @JvmStatic
    fun showSpeedFourKDialog(adapter: PlayerAdapter?, currentSpeed: Float,
                             listener: DialogInterface.OnClickListener?): Boolean {
        // Delegates with no left-button listener.
        return showSpeedFourKDialogWithCallbacks(adapter, currentSpeed, listener, null)
    }

    /**
     * 展示 4k 倍速提醒框
     *
     * @param adapter  [PlayerAdapter]
     * @param currentSpeed 当前播放速度　
     * @param botRightClickListener 知悉后，点击事件
     * @param botLeftClickListener 取消倍速点击事件
     */
    @JvmStatic
    fun showSpeedFourKDialogWithCallbacks(adapter: PlayerAdapter?, currentSpeed: Float, botRightClickListener: DialogInterface.OnClickListener?, botLeftClickListener: DialogInterface.OnClickListener?): Boolean {
        // Each guard returns false without showing anything: a missing adapter, activity or pref
        // accessor, a guest user, or audio play mode.
        adapter ?: return false
        val activity = adapter.activity
        activity ?: return false
        val configReader = adapter.prefAccessor
        configReader ?: return false
        if (!BiliAccount.get(activity).isLoggedIn) {
            return false
        }
        if (isAudioPlayMode(adapter)) {
            return false
        }
        // Shows only when the stored flag is false and the speed is at least 1.5. For example,
        // 1.25 never triggers, while 1.5 and 2.0 do.
        if (!configReader.getBoolean(BiliContext.application, "Player_Option_Panel_Play_Sleep_Speed_4k_Dialog", false) && currentSpeed >= 1.5f) {
            ReportHelper.PlayerEventReporter.reportSpeedRemindShow(adapter)
            val dialog = AlertDialog.Builder(activity)
                    .setTitle(AppResources14.Strings.speed_4k_dialog_title)
                    .setMessage(AppResources14.Strings.speed_4k_dialog_content)
                    .setNegativeButton(AppResources14.Strings.speed_4k_dialog_btn_left) { dialog, which ->
                        configReader.hasBoolean(BiliContext.application, "Player_Option_Panel_Play_Sleep_Speed_4k_Dialog", true)
                        // Each button calls hasBoolean on the same key with true, reports the
                        // click with a flag saying which button it was, resumes playback, and then
                        // forwards to the caller's listener.
                        ReportHelper.PlayerEventReporter.reportSpeedRemindClick(adapter, false)
                        adapter.resume()
                        botLeftClickListener?.onClick(dialog, which)
                    }
                    .setPositiveButton(AppResources14.Strings.speed_4k_dialog_btn_right) { dialog, which ->
                        configReader.hasBoolean(BiliContext.application, "Player_Option_Panel_Play_Sleep_Speed_4k_Dialog", true)
                        ReportHelper.PlayerEventReporter.reportSpeedRemindClick(adapter, true)
                        adapter.resume()
                        botRightClickListener?.onClick(dialog, which)
                    }
                    .create()
            // The dialog cannot be cancelled by back or an outside touch, so only the two buttons
            // close it, and both resume playback.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.show()
            // Other popups are dismissed and playback is paused while the dialog is up; returning
            // true tells the caller it was shown.
            adapter.postEvent("DemandPlayerEventDismissAllPopupWindow")
            if (adapter.isPlaying) {
                adapter.pause()
            }
            return true
        }
        return false
    }

}
