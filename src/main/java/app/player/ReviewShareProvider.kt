/*
 * Builds the share payload for a review media page and shows a toast for the share result. The
 * share library calls getShareContent with a target channel name. The method returns null when no
 * media was given. Otherwise it takes the title, description and image from the media, shapes them
 * for each channel, and packs them into a web-type Bundle. If the image loader already has a copy
 * of the cover on disk, its local path is attached as well. onSuccess and onShareFailure first run
 * the adapter's default handling, then show a long toast.
 */
package app.player

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import java.io.File

class ReviewShareProvider(
    private val context: Context,
    private val media: ReviewMediaDetail?
) : ShareCallbacks.ShareCallbackAdapter() {

    /**
     * Lets callers check before they offer sharing, since getShareContent returns null when there
     * is no media.
     */
    val hasMedia: Boolean
        get() = media != null

    /**
     * target is a channel name. The known channels get text built for them; any other value uses
     * the jump URL as the description.
     */
    override fun getShareContent(target: String): Bundle? {
        if (media == null) {
            return null
        }

        var title = media.title
        var desc: String
        var imgUrl = media.coverUrl
        val jumpUrl = media.shareUrl
        val rating = media.rating
        // A missing rating counts as score 0, which selects the no-score text. For example, a
        // rating of 8.5 gives the formatted score text, and a null rating gives the no-score text.
        val mediaScore = if (rating != null) rating.mediaScore else 0f
        val scoreText = if (mediaScore > 0) {
            context.getString(ResourceIds2.Strings.bangumi_review_share_score, mediaScore)
        } else {
            context.getString(ResourceIds2.Strings.bangumi_review_share_score_non)
        }

        when (target) {
            "WEIXIN_MONMENT" -> {
                desc = " " //微信朋友圈,这个地方没有摘要,标题就是摘要
                title = context.getString(
                    ResourceIds2.Strings.bangumi_review_share_recommend,
                    title,
                    scoreText
                )
            }
            "SINA" -> {//weibo
                desc = context.getString(
                    ResourceIds2.Strings.bangumi_review_share_recommend,
                    title,
                    scoreText
                )
                // Appends a newline and the #bilibili# tag to the description. The title becomes a
                // single blank and imgUrl becomes null, so neither an image URL nor a cached file
                // is attached below.
                desc = String.format("%s\n#bilibili# ", desc)
                title = " "
                imgUrl = null
            }
            "QZONE" -> {
                // QZONE keeps the original title and uses the recommendation text, built from the
                // title and the score, as the description.
                desc = context.getString(
                    ResourceIds2.Strings.bangumi_review_share_recommend,
                    title,
                    scoreText
                )
            }
            "WEIXIN", "QQ" -> {
                // The description starts with the score text and then adds the release date, the
                // episode status and the tags, each joined with " | " and each added only when
                // present.
                val sb = StringBuilder(scoreText)
                run {
                    if (media.publish != null) {
                        if (hasText(media.publish?.pubDateShow)) {//上映日期
                            sb.append(" | ").append(media.publish?.pubDateShow)
                        }
                        // The episode status is added only when both publish and episodeIndex
                        // exist.
                        if (media.episodeIndex != null) {
                            // For example, isStart and isFinish both true show the total episode
                            // count; isStart true with isFinish false shows the formatted current
                            // index; isStart false shows the not-in-air text.
                            if (media.publish!!.isStart && media.publish!!.isFinish) {
                                sb.append(" | ")
                                    .append(
                                        context.getString(
                                            ResourceIds2.Strings.bangumi_review_share_total_ep,
                                            media.publish?.totalEps
                                        )
                                    )
                            } else if (media.publish!!.isStart) {
                                sb.append(" | ")
                                    .append(BangumiHelper.formatIndexText(media.episodeIndex?.index))
                            } else {
                                sb.append(" | ")
                                    .append(context.getString(ResourceIds2.Strings.bangumi_review_not_in_air))
                            }
                        }
                    }

                    //标签列表
                    val tagString = media.formatTags(" ")
                    // formatTags is given a space separator, and its result is appended only when
                    // it is non-empty.
                    if (hasText(tagString)) {
                        sb.append(" | ").append(tagString)
                    }
                }
                desc = sb.toString()

            }
            else -> desc = jumpUrl
        }

        // Any exception from the image lookup is caught, so a missing cached file does not stop
        // the share; the payload then carries only the image URL.
        var file: File? = null
        // The lookup is skipped when imgUrl is null or empty, which is always the case on Weibo.
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                file = ImageLoader.getInstance().getFileForUrl(imgUrl)
            } catch (e: Exception) {
            }

        }

        // The local image path is set only if the file exists on disk. The title, content, target
        // URL and image URL come from the per-channel values set above.
        return ShareContentBuilder()
            .setTitle(title)
            .setContent(desc)
            .setTargetUrl(jumpUrl)
            .setImageUrl(imgUrl)
            .setImagePath(if (file != null && file.exists()) file.absolutePath else null)
            .setContentType("type_web")
            .build()
    }

    /**
     * The adapter's handling runs first, then a long success toast is shown with the stored
     * context.
     */
    override fun onSuccess(channelId: String?, shareResult: ShareResult?) {
        super.onSuccess(channelId, shareResult)
        ToastUtils.showLong(context, ResourceIds2.Strings.bangumi_review_share_success)
    }

    override fun onShareFailure(channelId: String?, shareResult: ShareResult?) {
        super.onShareFailure(channelId, shareResult)
        ToastUtils.showLong(context, ResourceIds2.Strings.bangumi_review_share_fail)
    }

    private fun hasText(text: String?): Boolean {
        return !TextUtils.isEmpty(text)
    }
}
