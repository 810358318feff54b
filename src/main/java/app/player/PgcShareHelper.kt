/*
 * Builds the share payload for a season or episode page and reacts to the share outcome. The share
 * framework calls getShareContent with a channel name. Channels that ShareSupportChecker accepts
 * get an extended bundle; every other channel gets its own title, description, URL, image and
 * content type. After a share, onSuccess notifies the listener, shows a toast and reports
 * completion through shareClient. onFailure notifies the listener and shows a toast only for
 * unsupported channels. shareClient is created in init from the callback property, whose toasts
 * and availability check depend on activity.
 */
package app.player

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.ShareSupportChecker
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder
import java.io.File
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * episode is a var, so getShareContent and onSuccess read whichever episode is set at the moment
 * they run.
 */
class PgcShareHelper(
    val activity: FragmentActivity?,
    private val shareFrom: String?,
    private val season: BangumiUniformSeason?,
    var episode: BangumiUniformEpisode?,
    private val listener: ShareListener?
) : ShareCallbacks.ShareCallbackAdapter() {
    /**
     * Only the SINA branch uses this suffix, appending it after the tracking URL inside the
     * description text.
     */
    private val shareSuffix =
        "(ExampleApp客户端下载 http://download.example/download_app.html?bsource=share_weibo )"

    /**
     * 获取分享相关内容
     * @param target 分享渠道，如 QQ / WEIXIN / SINA
     */
    override fun getShareContent(target: String?): Bundle? {
        var title = season?.title
        val episodeTitle = BangumiSeasonHelper.getEpisodeTitle(season, episode)

        val shareUrl = BangumiSeasonHelper.getShareUrl(season, episode)
        val shortShareUrl = BangumiSeasonHelper.getShortLink(season, episode)
        // The tracking parameters depend on target. This value is later cleared for SINA, which
        // makes the builder fall back to the text content type.
        var shareUrlWithParams: String? =
            ShareUrlHelper.appendTrackingParams(target, shareUrl)
        var shareContent: String? = BangumiSeasonHelper.getShareCopy(season, episode)
        val subtitle = BangumiSeasonHelper.getSubtitle(season, episode)
        var shareDesc: String? = episodeTitle
        // The episode cover is used first; a missing episode or a null episode cover falls back to
        // the season cover.
        var shareImageUrl = episode?.cover ?: season?.cover
        var userName: String? = null
        var path: String? = null
        // This is true only when config wxshare_pgc is 1 and the episode has a non-zero epid. A
        // missing episode or epid counts as 0, which makes it false.
        val useMiniProgram =
            ConfigReader.getInt("wxshare_pgc", 0) == 1 && (episode?.epid
                ?: 0L) != 0L
        // only the WEIXIN channel is actually shared as a mini program
        var shareAsMiniProgram = false
        val content: Bundle
        // Both checks must pass to use the extended bundle. When they do, the per-channel
        // branches, the image lookup and the mini-program settings below are all skipped.
        if (ShareSupportChecker.supportsPage(target)
            && ShareSupportChecker.isSupported(target)
        ) {
            // The bundle carries the season title and evaluation, the epid (0 if absent), the
            // mapped season type and the episode share URL (empty if absent). The topic wraps the
            // title in hash signs, so a title X gives #X#.
            var extraShareContent = ShareExtraBuilder() //扩展参数
                .setTitle(season?.title)
                .setDescription(season?.evaluate)
                .setContentId(episode?.epid ?: 0L)
                .setContentType(
                    mapSeasonType(
                        season?.seasonType
                    )
                )
                .setContentUrl(episode?.shareUrl ?: "")
                .setCoverUrl(episode?.cover)
                .setTopic(String.format("#%s#", season?.title))
                .setEditable(false)
                .setFrom("pgc_detail")
                .build()
            content = extraShareContent
        } else {
            // Channels not listed here keep the defaults: season title, episode title as
            // description, cover image and tracking URL.
            when (target) {
                "WEIXIN" -> {
                    if (useMiniProgram) {
                        // The path, user name and flag are set together here and applied to the
                        // builder only at the end.
                        path = "pages/pgcvideo/pgcvideo?epid=" + episode?.epid
                        shareAsMiniProgram = true
                        userName = "gh_placeholder"
                    }
                    if (shareContent.isNullOrEmpty()) {
                        shareContent = title + " " + episodeTitle
                    }
                    // A non-empty subtitle wins; otherwise the description is a formatted string
                    // holding the season's views text.
                    shareDesc = if (subtitle.isNullOrEmpty()) {
                        activity?.getString(
                            R.string.bangumi_detail_share_qq_wx_content,
                            BangumiSeasonHelper.getViewsText(season)
                        )
                    } else {
                        subtitle
                    }
                    title = shareContent
                }
                "WEIXIN_MONMENT" -> {
                    // With no share copy, season type 2 uses the season title alone, and other
                    // types append the episode title after a space.
                    title = if (shareContent.isNullOrEmpty()) {
                        if (season != null && season.seasonType == 2) {
                            title
                        } else {
                            title + " " + episodeTitle
                        }
                    } else {
                        shareContent
                    }
                    // Without a subtitle, an empty episode title turns the description into a
                    // single space; a non-empty one stays as the description.
                    if (subtitle.isNullOrEmpty()) {
                        if (episodeTitle.isEmpty()) {
                            shareDesc = " "
                        }
                    } else {
                        shareDesc = subtitle
                    }
                }
                "QZONE" -> {
                    title = if (shareContent.isNullOrEmpty()) {
                        if (season != null && season.seasonType == 2) {
                            title
                        } else {
                            title + " " + episodeTitle
                        }
                    } else {
                        shareContent
                    }
                    // Unlike the QQ and WEIXIN branches, this branch passes the views text through
                    // CountFormatter2 before formatting it.
                    shareDesc = if (subtitle.isNullOrEmpty()) {
                        activity?.getString(
                            R.string.bangumi_detail_share_qq_wx_content,
                            CountFormatter2.formatCount(
                                BangumiSeasonHelper.getViewsText(season)
                            )
                        )
                    } else {
                        subtitle
                    }
                }
                "QQ" -> {
                    if (shareContent.isNullOrEmpty()) {
                        shareContent = title + " " + episodeTitle
                    }
                    shareDesc = if (subtitle.isNullOrEmpty()) {
                        activity?.getString(
                            R.string.bangumi_detail_share_qq_wx_content,
                            BangumiSeasonHelper.getViewsText(season)
                        )
                    } else {
                        subtitle
                    }
                    title = shareContent
                }
                "SINA" -> {
                    // SINA gets no image; the tracking URL and suffix are written into the
                    // description text instead.
                    shareImageUrl = null
                    // With no share copy and season type 2, the text is the title, a newline, the
                    // hashtag, the URL and the suffix. Other types insert the episode title after
                    // the title, joined by a full-width colon.
                    shareDesc = if (shareContent.isNullOrEmpty()) {
                        if (season?.seasonType == 2) {
                            String.format(
                                Locale.US,
                                "%s\n#ExampleApp# " + shareUrlWithParams + " " + shareSuffix,
                                title
                            )
                        } else String.format(
                            Locale.US,
                            "%s：%s\n#ExampleApp# " + shareUrlWithParams + " " + shareSuffix,
                            title,
                            episodeTitle
                        )
                    } else {
                        String.format(
                            Locale.US,
                            "%s\n#ExampleApp# " + shareUrlWithParams + " " + shareSuffix,
                            shareContent
                        )
                    }
                    // Clearing the URL after it is embedded makes the builder below choose
                    // type_text.
                    shareUrlWithParams = null
                }
                "COPY" -> shareDesc =
                    if (shortShareUrl.isNullOrEmpty()) shareUrlWithParams else shortShareUrl
                "GENERIC" -> shareDesc = "$title, $shareUrlWithParams"
            }
            // Lookup errors are swallowed, leaving file null, so only the image URL is sent.
            var file: File? = null
            if (!TextUtils.isEmpty(shareImageUrl)) {
                try {
                    file = ImageLoader.getInstance().getFileForUrl(
                        shareImageUrl
                    )
                } catch (e: Exception) {
                }
            }
            val contentBuilder = ShareContentBuilder()
            val builder = contentBuilder
                .setTitle(title)
                .setDescription(shareDesc)

            // An empty URL, which always happens for SINA, gives a text share. Otherwise the
            // mini-program flag picks between the program type and the web type.
            if (TextUtils.isEmpty(shareUrlWithParams)) {
                builder.setContentType("type_text")
            } else if (shareAsMiniProgram) {
                builder.setTargetUrl(shareUrlWithParams)
                builder.setContentType("type_min_program")
            } else {
                builder.setTargetUrl(shareUrlWithParams)
                builder.setContentType("type_web")
            }
            builder.setImageUrl(shareImageUrl)
                .setImagePath(
                if (file != null && file.exists()) {
                    file.absolutePath
                } else null
            )
            // The user name and program path are set only when the WEIXIN branch enabled
            // mini-program sharing.
            if (shareAsMiniProgram) {
                contentBuilder.setUserName(userName).setProgramPath(path)
            }
            content = contentBuilder.build()
        }
        return content
    }


    /**
     * Null channel and source become empty strings. A null epid reaches reportComplete as its
     * toString text.
     */
    override fun onSuccess(shareChannel: String?, shareResult: ShareResult?) {
        super.onSuccess(shareChannel, shareResult)
        listener?.onShareSuccess(shareChannel, shareResult)
        ToastHelper.showLong(activity, R.string.bangumi_review_share_success)
        val seasonId =
            season?.seasonId
        shareClient.reportComplete(
            shareChannel ?: "",
            shareFrom ?: "",
            seasonId,
            episode?.epid.toString()
        )
    }

    override fun onFailure(shareChannel: String?, shareResult: ShareResult?) {
        super.onFailure(shareChannel, shareResult)
        // Supported channels get no toast here, but the listener is notified in every case.
        if (!ShareSupportChecker.isSupported(shareChannel)) {
            ToastHelper.showLong(activity, R.string.bangumi_review_share_fail)
        }
        listener?.onShareFailure(shareChannel, shareResult)
    }

    /**
     * This initializer runs before the init block below, which hands the callback to
     * PgcShareRequester. Kotlin runs property initializers and init blocks in declaration order.
     */
    private val callback: PgcShareRequester.DefaultShareCallback =
        object : PgcShareRequester.DefaultShareCallback() {
            // A toast appears only when the flag is true; false does nothing.
            override fun setLoading(isLoading: Boolean) {
                if (isLoading) {
                    ToastHelper.showLong(
                        activity,
                        R.string.bangumi_review_share_success
                    )
                }
            }

            override fun setError(isError: Boolean) {
                if (isError) {
                    ToastHelper.showLong(activity, R.string.bangumi_review_share_fail)
                }
            }

            // The callback counts as unavailable once the activity is null or finishing.
            override val isAvailable: Boolean
                get() = activity != null && !activity.isFinishing
        }

    val shareClient: PgcShareRequester

    init {
        shareClient = PgcShareRequester(callback)
    }

    companion object {
        /**
         * Maps a season type to the type code used in the extended share content.
         */
        @JvmStatic
        fun mapSeasonType(seasonType: Int?): Int {
            // For example, 1 gives 7 and 2 gives 14, while null and any unlisted type give 15.
            when (seasonType) {
                1 -> return 7
                4 -> return 9
                2 -> return 14
                3 -> return 16
            }
            return 15
        }
    }
}
