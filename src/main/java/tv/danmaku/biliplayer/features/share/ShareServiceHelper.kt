package tv.danmaku.biliplayer.features.share

/**
 * The share channels as the player's reports name them.
 */
object ShareServiceHelper {

    private val channels = mapOf(
        "SINA" to "weibo",
        "WEIXIN" to "weixin",
        "WEIXIN_MONMENT" to "weixin_moments",
        "QQ" to "qq",
        "QZONE" to "qzone",
        "COPY" to "copy_link",
        "biliDynamic" to "bili_dynamic",
        "biliIm" to "bili_message",
        "GENERIC" to "more"
    )

    /** The report name of a share medium (SocializeMedia's name); "default" for none or another. */
    @JvmStatic
    fun media2Channel(media: String?): String = channels[media] ?: "default"
}
