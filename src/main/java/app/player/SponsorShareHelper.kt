/*
 * Builds share content for sponsoring a season and shows a toast with the result. getShareContent
 * returns null when there is no season. Otherwise it picks title and summary text per channel,
 * looks up a cached cover file and builds a web-type bundle aimed at the season's share URL.
 * onSuccess and onFailure each show a toast after calling the superclass, whatever the channel.
 */
package app.player

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import java.io.File
import java.util.Locale

class SponsorShareHelper(
    private val context: Context,
    private val season: BangumiUniformSeason?
): ShareCallbacks.ShareCallbackAdapter() {
    override fun getShareContent(target: String?): Bundle? {
        var content: Bundle? = null
        // Without a season, the framework receives a null bundle and nothing else is built.
        if (season == null) {
            return content
        }
        val title = season.title
        var shareSummary: String?
        var shareTitle: String? = String.format(Locale.US, "我承包了《%s》", title)
        val shareUrl = season.shareUrl
        var sinaImageUrl = season.cover
        // Unlisted channels get the same summary as WEIXIN and QQ, together with the default title
        // and cover.
        when (target) {
            "WEIXIN", "QQ" -> shareSummary =
                "因为喜爱所以承包~"
            "WEIXIN_MONMENT", "QZONE" -> {
                // The moment and QZONE channels carry the whole message in the title, leaving a
                // single space as the summary.
                shareTitle = String.format(Locale.US, "我承包了《%s》，因为喜爱所以承包~", title)
                shareSummary = " "
            }
            "SINA" -> {
                // SINA moves the hashtag message into the summary and uses the bare season title
                // as the title.
                shareSummary =
                    String.format(Locale.US, "我承包了《%s》，因为喜爱所以承包~\n#ExampleApp# ", title)
                shareTitle = title
                // Clearing the URL also skips the file lookup below, so SINA sends neither an
                // image path nor an image URL.
                sinaImageUrl = null
            }
            "GENERIC" -> shareSummary = "因为喜爱所以承包~, $shareUrl"
            "COPY" -> shareSummary = shareUrl
            else -> shareSummary = "因为喜爱所以承包~"
        }
        var file: File? = null
        // Lookup errors are swallowed, and a path is set only if the cached file exists.
        if (!TextUtils.isEmpty(sinaImageUrl)) {
            try {
                file = ImageLoader.getInstance().getFileForUrl(sinaImageUrl!!)
            } catch (e: Exception) {
            }
        }
        // The target URL is the season share URL for every channel, and the content type is always
        // type_web.
        content = ShareContentBuilder()
            .setTitle(shareTitle)
            .setDescription(shareSummary)
            .setTargetUrl(shareUrl)
            .setImagePath(
                if (file != null && file.exists()) {
                    file.absolutePath
                } else null
            )
            .setImageUrl(sinaImageUrl)
            .setContentType("type_web")
            .build()
        return content
    }

    override fun onSuccess(shareChannel: String?, shareResult: ShareResult?) {
        super.onSuccess(shareChannel, shareResult)
        ToastHelper.showLong(context, R.string.bangumi_review_share_success)
    }

    override fun onFailure(shareChannel: String?, shareResult: ShareResult?) {
        super.onFailure(shareChannel, shareResult)
        // Unlike PgcShareHelper, this helper shows the failure toast for every channel.
        ToastHelper.showLong(context, R.string.bangumi_review_share_fail)
    }

}
